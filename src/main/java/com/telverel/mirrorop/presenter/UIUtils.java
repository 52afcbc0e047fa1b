/*
 * Returns the running system's API level as an int.
 */
package com.telverel.mirrorop.presenter;

import android.os.Build;

public class UIUtils {
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
