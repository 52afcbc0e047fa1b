package com.telverel.util;

import android.content.Context;

import com.telverel.mirrorop.presenter.MOPGlobal;

/**
 * Reached only outside the isCasioApp() build. No licence server can be reached here, so the
 * answer is always NOT_LICENSED.
 */
public class LicenseTypeTool {
    public static int getLicenseType(Context context, String key, int defValue) {
        return MOPGlobal.NOT_LICENSED;
    }
}
