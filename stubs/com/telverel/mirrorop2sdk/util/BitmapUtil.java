/*
 * Stand-in for the sender SDK's class of the same name, which no registry serves.
 */
package com.telverel.mirrorop2sdk.util;

import android.graphics.Rect;

import com.telverel.util.Size;

public class BitmapUtil {
    /**
     * Copies the block in src, packed rows of rect's width, into the frame dst of frameSize at
     * rect. rect's corners are inclusive.
     */
    public void CopyImageBuffer(byte[] src, byte[] dst, Rect rect, Size frameSize, int bitsPerPixel) {
        int bytesPerPixel = bitsPerPixel / 8;
        int rowBytes = (rect.width() + 1) * bytesPerPixel;
        for (int y = 0; y <= rect.height(); y++) {
            System.arraycopy(src, y * rowBytes, dst, ((rect.top + y) * frameSize.width + rect.left) * bytesPerPixel, rowBytes);
        }
    }
}
