package com.telverel.setting;

import android.content.Context;

import com.telverel.mirrorop.presenter.MainApplication;
import com.casio.c_mirroring.R;

/**
 * Edits the browser's address the same way as the user name.
 */
public class SettingBrowserDialog extends SettingUsernameDialog {
    public interface SettingBrowserDialogCallBack {
        void SettingBrowserDialogCallBackFun();
    }

    private final SettingBrowserDialogCallBack mBrowserCallBack;

    public SettingBrowserDialog(Context context, SettingBrowserDialogCallBack callBack) {
        super(context, R.string.STR_SETTING_BROWSER, R.string.PREF_SETTING_BROWSER,
                MainApplication.getSettings().getString(context.getString(R.string.PREF_SETTING_BROWSER), "www.google.com"), null);
        mBrowserCallBack = callBack;
    }

    /**
     * Must be overridden because the base callback is null here; runs after the commit.
     */
    @Override
    void saved() {
        mBrowserCallBack.SettingBrowserDialogCallBackFun();
    }
}
