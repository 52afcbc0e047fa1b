/*
 * Ties one button to a MirroringViewModel built with a ScreenCapModel and a main-looper handler.
 * That view model is registered with the shared WPSClientAdapter, so login, logout and link events
 * reach it while this screen exists. After the system grants capture, onActivityResult keeps the
 * intent in MOPGlobal. It then either starts mirroring with the adapter's current split or opens
 * the device list. The handler shows and dismisses a progress dialog kept in MOPGlobal.pDialog, so
 * at most one is up at a time across screens.
 */
package com.telverel.screenmirroring.mvvm;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.receiversearch.DeviceListFragment;
import com.telverel.wpstool.WPSClientAdapter;
import com.telverel.wpstool.WPSManager;
import com.casio.c_mirroring.R;

/**
 * Screen 3: Start asks for the screen capture and mirrors it to the connected receiver, or asks
 * for one first; Stop ends it. Leaving the screen by back stops the mirroring.
 */
public class ScreenMirroringFragment extends Fragment implements View.OnClickListener {
    /**
     * Identifies the capture request in onActivityResult.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 300;
    private MirroringViewModel mViewModel = null;
    private WPSClientAdapter mWpsClient = null;
    private Button mButton = null;

    /**
     * Uses the main looper so the dialog is touched on the UI thread; what 3 shows it, what 4
     * dismisses it, and other codes are ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = MainActivity.getActivity();
            // No dialog is shown when one is already up or no activity is available.
            if (msg.what == 3 && MOPGlobal.pDialog == null && activity != null) {
                MOPGlobal.pDialog = ProgressDialog.show(activity, null, activity.getString(R.string.STR_SETTING_SCREEN_MRRORING));
            } else if (msg.what == 4 && MOPGlobal.pDialog != null) {
                MOPGlobal.pDialog.dismiss();
                MOPGlobal.pDialog = null;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new MirroringViewModel(getActivity(), mHandler, 3, new ScreenCapModel(getActivity()), null);
        mWpsClient = WPSClientAdapter.getInstance(getActivity());
        // addListener ignores a second registration of the same view model.
        mWpsClient.addListener(mViewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mButton = new Button(getActivity());
        mButton.setOnClickListener(this);
        refreshUI();
        return mButton;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no adapter events reach the view model as it stops.
        mWpsClient.removeListener(mViewModel);
        if (mViewModel.isMirroring())
            mViewModel.stopMirroring();
        else
            mViewModel.shutDown();
        super.onDestroy();
    }

    /**
     * Shows Start or Stop as the view model is mirroring or not.
     */
    public void refreshUI() {
        // onResume may run before, or without, onCreateView having made the button.
        if (mButton != null)
            mButton.setText(mViewModel.isMirroring() ? R.string.STR_IDX_STOP : R.string.STR_IDX_START);
    }

    @Override
    public void onClick(View v) {
        // Stop needs no permission; Start always asks the system again, and mirroring only begins
        // from onActivityResult.
        if (mViewModel.isMirroring()) {
            mViewModel.stopMirroring();
        } else {
            MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled request or any other request code leaves everything as it was.
        if (requestCode != REQUEST_SCREEN_CAPTURE || resultCode != Activity.RESULT_OK)
            return;
        MOPGlobal.mScreenIntent = data;
        // the mirroring thread takes the projection once MediaProjectionAccessService is bound
        MOPGlobal.mMediaProjection = null;
        // Any status but DISCONNECTED counts as connected, including STOP and PLAY_IMAGE.
        if (mWpsClient.getStatus() != WPSManager.STATUS.STATUS_DISCONNECTED) {
            mViewModel.startMirroring(mWpsClient.getCurrentSplitArea());
        } else {
            // the login there starts the mirroring through MirroringViewModel.onLoginDone
            new DeviceListFragment().show(getFragmentManager(), String.valueOf(20));
        }
    }
}
