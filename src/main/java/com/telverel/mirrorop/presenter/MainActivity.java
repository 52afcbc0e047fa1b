/*
 * Hosts the app's screens and lets other classes reach the running instance through a static
 * field. On first creation it adds the home screen, tagged with its id; after a recreation the
 * fragment manager restores what was shown. It also passes on the receiver's capability and
 * property from WPSClientAdapter, shows warnings through MOPGlobal, and owns at most one
 * OrientationManager.
 */
package com.telverel.mirrorop.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.telverel.functionlist.HomeFragment;
import com.telverel.mirrorop2sdk.util.BaseStationCapability;
import com.telverel.mirrorop2sdk.util.BaseStationProperty;
import com.telverel.screenmirroring.mvvm.ScreenMirroringFragment;
import com.telverel.screenmirroring.wps.OnOrientationChangedListener;
import com.telverel.screenmirroring.wps.OrientationManager;
import com.telverel.service.NotificationService;
import com.telverel.wpstool.WPSClientAdapter;
import com.casio.c_mirroring.R;

/**
 * Hosts the screens in R.id.detailLayout, starting on the home screen. While the app is in the
 * background NotificationService shows its "tap to return" notification.
 */
public class MainActivity extends Activity {
    private static MainActivity sActivity = null;
    public boolean mPlayImageDone = false;
    public boolean mStopImageDone = false;
    private PresenterManager mPresenterManager = null;
    private OrientationManager mOrientationManager = null;

    public static MainActivity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        setContentView(R.layout.activity_main);
        mPresenterManager = PresenterManager.getInstance(this);
        MOPGlobal.prepareFolder(this);
        // A saved state means the fragment manager restores the screens itself, and adding home
        // again would put a second copy on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.detailLayout, new HomeFragment(), String.valueOf(PresenterManager.ID_HOME))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopService(new Intent(this, NotificationService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipping the service during a configuration change, such as a rotation, keeps the
        // notification from appearing while the activity is only being recreated.
        if (!isChangingConfigurations())
            startService(new Intent(this, NotificationService.class));
    }

    @Override
    protected void onDestroy() {
        // Disables any orientation listener that is still registered, so it stops reporting to
        // this activity.
        unregisterOrientationChangedEvent(null);
        // Clears the static reference only if it still points here, because a newer instance may
        // already have replaced it.
        if (sActivity == this)
            sActivity = null;
        super.onDestroy();
    }

    public PresenterManager getPresenterManager() {
        return mPresenterManager;
    }

    /**
     * The id of the screen shown in R.id.detailLayout, or -1 when none is.
     */
    public int getCurrentFragmentID() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.detailLayout);
        // Relies on every screen's tag being its numeric id, as onCreate and PresenterManager set
        // them. Any other tag would make parseInt throw.
        return fragment == null ? -1 : Integer.parseInt(fragment.getTag());
    }

    /**
     * May be called from any thread; the screen is refreshed on the UI thread.
     */
    public void refreshUI(final int fragmentId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getFragmentManager().findFragmentById(R.id.detailLayout);
                // Refreshes only when the mirroring screen is shown and is the screen that was
                // asked for; otherwise the call does nothing.
                if (fragment instanceof ScreenMirroringFragment && fragmentId == getCurrentFragmentID())
                    ((ScreenMirroringFragment) fragment).refreshUI();
            }
        });
    }

    public BaseStationCapability getBaseStationCapability() {
        return WPSClientAdapter.getInstance(this).getBaseStationCapability();
    }

    public BaseStationProperty getBaseStationProperty() {
        return WPSClientAdapter.getInstance(this).getBaseStationProperty();
    }

    public void displayWarningDialog(int error) {
        // The error number is placed into the failed-mirroring message.
        MOPGlobal.MessageBox(this, getString(R.string.STR_IDX_WARNING), getString(R.string.STR_IDX_MIRRORING_FAILED, error), 0, true, null, false);
    }

    /**
     * One listener at a time: registering replaces the one before.
     */
    public void registerOrientationChangedEvent(OnOrientationChangedListener listener) {
        // Disables the previous manager first, so two managers never report at the same time.
        unregisterOrientationChangedEvent(null);
        mOrientationManager = new OrientationManager(this, listener);
        mOrientationManager.enable();
    }

    public void unregisterOrientationChangedEvent(OnOrientationChangedListener listener) {
        if (mOrientationManager != null) {
            mOrientationManager.disable();
            mOrientationManager = null;
        }
    }

    public void checkBTPermission() {
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 201);
    }

    public void permissionMsgBox(String message) {
        MOPGlobal.MessageBox(this, getString(R.string.STR_IDX_WARNING), message, 0, true, null, false);
    }
}
