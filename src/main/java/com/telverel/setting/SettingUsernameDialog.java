/*
 * Edit dialog for one string setting. The constructor fixes the title, key and starting text, and
 * onCreate fills the EditText. OK commits the text under the key and then calls saved(), and both
 * buttons close the dialog.
 */
package com.telverel.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telverel.mirrorop.presenter.MainApplication;
import com.casio.c_mirroring.R;

/**
 * Edits the user name; OK stores the text as it is and tells the callback.
 */
public class SettingUsernameDialog extends Dialog implements View.OnClickListener {
    public interface SettingUsernameDialogCallBack {
        void SettingUsernameDialogCallBackFun();
    }

    private final SettingUsernameDialogCallBack mCallBack;
    private final int mKey;
    private final String mValue;
    private EditText mEdit = null;

    public SettingUsernameDialog(Context context, SettingUsernameDialogCallBack callBack, String name) {
        this(context, R.string.STR_SETTING_USER_NAME, R.string.PREF_IDX_RECEIVER_LOGIN_NAME, name, callBack);
    }

    /**
     * Package-private so subclasses choose the title, setting key and starting text; callBack may
     * be null only when saved() is overridden.
     */
    SettingUsernameDialog(Context context, int title, int key, String value, SettingUsernameDialogCallBack callBack) {
        super(context);
        setTitle(title);
        mKey = key;
        mValue = value;
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_edit);
        mEdit = (EditText) findViewById(R.id.edit_value);
        mEdit.setText(mValue);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // commit() writes synchronously, so the value is stored before saved() runs; the text
            // is not trimmed or checked.
            MainApplication.getSettings().edit().putString(getContext().getString(mKey), mEdit.getText().toString()).commit();
            saved();
        }
        // Cancel and OK both dismiss.
        dismiss();
    }

    /**
     * Hook for subclasses; the default calls mCallBack.
     */
    void saved() {
        mCallBack.SettingUsernameDialogCallBackFun();
    }
}
