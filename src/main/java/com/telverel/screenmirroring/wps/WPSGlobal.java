/*
 * Process-wide flags kept as plain static fields; only bUseMediaProjection has a computed start
 * value.
 */
package com.telverel.screenmirroring.wps;

import android.os.Build;

public class WPSGlobal {
    public static boolean bGainSysMirroring = false;
    /** MediaProjection exists from API 21. */
    public static boolean bUseMediaProjection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static boolean mRotating = false;
    public static boolean bAudioProjection = false;
}
