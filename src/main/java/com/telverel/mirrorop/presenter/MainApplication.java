/*
 * Stores itself in a static field on creation, which gives getSettings the context it needs for
 * the default shared preferences. It also copies the package's version name and code into
 * MOPGlobal.
 */
package com.telverel.mirrorop.presenter;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * The manifest's application. It must be set before anything touches MOPGlobal, whose static
 * fields read it when the class loads.
 */
public class MainApplication extends Application {
    private static MainApplication sInstance = null;

    public static MainApplication getInstance() {
        return sInstance;
    }

    public static SharedPreferences getSettings() {
        // Before onCreate has run, sInstance is null and there is no context to read the
        // preferences from.
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            MOPGlobal.VERSION_NAME = info.versionName;
            MOPGlobal.VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(MOPGlobal.szLogTag, "MainApplication::onCreate " + e);
        }
    }
}
