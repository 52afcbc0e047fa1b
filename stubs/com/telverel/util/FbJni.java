/*
 * Stand-in for the frame-buffer JNI wrapper, whose native library can't be had here: the frame
 * buffer is the VirtualFBSurfaceView's picture.
 */
package com.telverel.util;

public class FbJni {
    private static VirtualFBSurfaceView sView = null;

    public static void initCameraFb(float scale, VirtualFBSurfaceView view) {
        sView = view;
    }

    /** The bits per pixel of the frame buffer, or 0 when none is set up. */
    public static int getFbBpp() {
        return sView == null ? 0 : VirtualFBSurfaceView.FB_BPP;
    }

    public static void cleanUpFb() {
        sView = null;
    }
}
