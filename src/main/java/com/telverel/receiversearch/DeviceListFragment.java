/*
 * The view is built from the shared WPSClientAdapter's status. When connected, it shows the
 * receiver's host name and Disconnect; when disconnected, it shows an address field and Connect.
 * Login and logout run on worker threads. Success goes through done, which tells the listener and
 * closes the dialog; a failed login shows a warning and leaves the dialog open.
 */
package com.telverel.receiversearch;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.MainApplication;
import com.telverel.wpstool.WPSClientAdapter;
import com.telverel.wpstool.WPSManager;
import com.casio.c_mirroring.R;

/**
 * The receiver dialog: the connected receiver with Disconnect, or an address (host, or host:port,
 * the port defaulting to MOPGlobal.AWIND_KEY_SERVER_PORT) with Connect. No network search: the
 * address is typed.
 */
public class DeviceListFragment extends DialogFragment implements View.OnClickListener {
    public interface DeviceListListener {
        void updateConnectDevice();
    }

    private DeviceListListener mListener = null;
    private WPSClientAdapter mWpsClient = null;
    private EditText mAddress = null;

    public void setDeviceListListener(DeviceListListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.STR_SETTING_DEVICE);
        mWpsClient = WPSClientAdapter.getInstance(getActivity());
        // Any status other than STATUS_DISCONNECTED counts as connected.
        boolean connected = mWpsClient.getStatus() != WPSManager.STATUS.STATUS_DISCONNECTED;
        View v = inflater.inflate(R.layout.dialog_device_list, container, false);
        ((TextView) v.findViewById(R.id.device_name)).setText(connected ? mWpsClient.deviceHostname : "");
        mAddress = (EditText) v.findViewById(R.id.device_address);
        mAddress.setVisibility(connected ? View.GONE : View.VISIBLE);
        Button button = (Button) v.findViewById(R.id.btn_connect);
        button.setText(connected ? R.string.STR_IDX_DISCONNECT : R.string.STR_IDX_CONNECT);
        button.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        // The status is read again at click time, so the button acts on the current state rather
        // than the state when the view was built.
        if (mWpsClient.getStatus() != WPSManager.STATUS.STATUS_DISCONNECTED) {
            new Thread("DeviceListFragment-logout") {
                @Override
                public void run() {
                    mWpsClient.Logout();
                    done(activity);
                }
            }.start();
            return;
        }
        final String address = mAddress.getText().toString().trim();
        if (address.isEmpty()) {
            MOPGlobal.MessageBox(activity, getString(R.string.STR_IDX_WARNING), getString(R.string.STR_IDX_EMPTY_ADDRESS), 0, true, null, false);
            return;
        }
        // Splitting at the last colon gives, for example: "tv:8000" as host tv and port 8000; "tv"
        // as host tv with the default port; and "tv:" or "tv:ab" as a parse failure.
        int colon = address.lastIndexOf(':');
        final String host = colon < 0 ? address : address.substring(0, colon);
        int port = MOPGlobal.AWIND_KEY_SERVER_PORT;
        try {
            if (colon >= 0)
                port = Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException e) {
            // -1 marks an unusable port, as does any number above 65535. The login thread then
            // shows the failure message without attempting a login.
            port = -1;
        }
        final int loginPort = port;
        // These strings are read before the thread starts, because getString needs the fragment to
        // be attached, and that may no longer be true when the login ends.
        final String userName = MainApplication.getSettings().getString(getString(R.string.PREF_IDX_RECEIVER_LOGIN_NAME), Build.MODEL);
        final String failed = getString(R.string.STR_IDX_CONNECT_FAILED, address);
        final String warning = getString(R.string.STR_IDX_WARNING);
        new Thread("DeviceListFragment-login") {
            @Override
            public void run() {
                // Only a Login result of 0 counts as success. Any other result shows the failure
                // message with the typed address.
                if (loginPort >= 0 && loginPort <= 65535 && mWpsClient.Login(host, loginPort, userName) == 0)
                    done(activity);
                else
                    MOPGlobal.MessageBox(activity, warning, failed, 0, true, null, false);
            }
        }.start();
    }

    /**
     * Uses the activity captured at click time, so it still works after the fragment has been
     * detached. The isAdded check keeps dismiss from running on a fragment that has already been
     * removed.
     */
    private void done(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.updateConnectDevice();
                if (isAdded())
                    dismissAllowingStateLoss();
            }
        });
    }
}
