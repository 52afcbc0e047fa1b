/*
 * Returns the application's label from the package manager as a String.
 */
package com.telverel.util;

import android.content.Context;

public class Utility {
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
