/*
 * Drives a settings screen built from a preference XML resource. onCreate loads the preferences,
 * looks up each entry by key, attaches click or change listeners and fills summaries from shared
 * preferences and the WPS client's connection state. Clicks open dialogs, detail screens through
 * PresenterManager, or browser intents; the two dialogs call back so their summaries are refreshed
 * on the UI thread. The fragment registers as a WPSListener in onCreate and removes itself in
 * onDestroy, and every connection event funnels into updateConnectDevice, which repaints the
 * device summary. A problem-log entry checks storage permission, dumps logcat to a file through a
 * shell process and hands it to a mail chooser.
 */
package com.telverel.setting;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telverel.bluetooth.BLECentral2;
import com.telverel.bluetooth.BLEScanService;
import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.PresenterManager;
import com.telverel.receiversearch.DeviceListFragment;
import com.telverel.util.LicenseTypeTool;
import com.telverel.wpstool.WPSClientAdapter;
import com.telverel.wpstool.WPSListener;
import com.telverel.wpstool.WPSManager;
import com.casio.c_mirroring.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The single instance is passed as the callback to both dialogs, to DeviceListFragment and to
 * WPSClientAdapter, so all their events land on the methods below.
 */
public class SettingFragment extends PreferenceFragment
    implements SettingBrowserDialog.SettingBrowserDialogCallBack,
    SettingUsernameDialog.SettingUsernameDialogCallBack,
    DeviceListFragment.DeviceListListener,
    WPSListener {

    /**
     * These keys are passed to findPreference in onCreate and must match the keys in the
     * preference XML; a missing key yields null and the listener setup there throws.
     */
    private String KEY_screen_mirroring = "screen_mirroring";
    private String KEY_functions = "functions";
    private String KEY_cloud = "cloud";
    private String KEY_start_guide = "start_guide";
    private String KEY_send_problem_log = "send_problem_log";
    private String KEY_about = "about";
    private String KEY_eula = "eula";
    private String KEY_get_help = "get_help";
    private String KEY_privacy_policy = "privacy_policy";
    private PresenterManager mPresenterManager = null;

    private WPSClientAdapter mWpsClient = null;
    private SharedPreferences mSettings = null;
    /**
     * One editor is shared by every write in this class, and each write is followed by commit(),
     * which writes synchronously before returning.
     */
    private SharedPreferences.Editor mEditor = null;

    private Preference mPrefUserName = null;
    private Preference mPrefDevice = null;
    private Preference mPrefCloud = null;
    private Preference mPrefScreenMirroring = null;
    private Preference mPrefOpenStartGuide = null;
    private Preference mPrefSendProblemLog = null;

    private Preference mPrefAbout = null;
    private Preference mPrefFunctions = null;
    private Preference mPrefBrowser = null;

    private Preference mPrefEULA = null;
    private Preference mPrefGetHelp = null;
    private Preference mPrefPolicy = null;

    private CheckBoxPreference mPrefPresentSense = null;
    private CheckBoxPreference mPrefSharetobrowser = null;
    private CheckBoxPreference mPrefShortCut = null;

    Preference.OnPreferenceClickListener mUserNameClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The dialog is seeded with the current name from getUsername, which may first store
            // the model name if the saved value is empty.
            SettingUsernameDialog dialog = new SettingUsernameDialog(getActivity(), SettingFragment.this, getUsername());
            dialog.show();
            // Clearing these two window flags after show() lets the dialog window take focus and
            // bring up the soft keyboard for text entry.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            return false;
        }
    };

    Preference.OnPreferenceClickListener mDeviceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Bluetooth state is only queried and logged when the app is configured to use
            // Bluetooth.
            if (MOPGlobal.useBluetooth()){
                Log.d("AWSENDER", "SettingFragment::Ble Device = " + (MOPGlobal.mBleDevice == null ? "null" : MOPGlobal.mBleDevice.ipAddress) + ", Bluetooth is " + (BLECentral2.isEnableBluetooth() ? "enable" : "disable"));
            }else {
                Log.d("AWSENDER", "SettingFragment::Ble Device = " + (MOPGlobal.mBleDevice == null ? "null" : MOPGlobal.mBleDevice.ipAddress));
            }

            DeviceListFragment dialog = new DeviceListFragment();
            // The listener is attached before show() so device selections from the list reach this
            // fragment.
            dialog.setDeviceListListener(SettingFragment.this);
            dialog.show(getActivity().getFragmentManager(), String.valueOf(20));
            return false;
        }
    };

    Preference.OnPreferenceClickListener mScreenMirroringClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The second argument 8 is the same value onResume passes to refreshUI; 21 is the
            // detail screen this entry opens.
            mPresenterManager.showDetailFragment(21, 8, null);
            return false;
        }
    };

    Preference.OnPreferenceClickListener mStartGuideClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            mPresenterManager.showStartGuide(getActivity());
            // Unlike the other click handlers, this one returns true and so reports the click as
            // handled.
            return true;
        }
    };

    Preference.OnPreferenceClickListener mSendProblemLogClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // From API 23 the storage permission is granted at runtime; on older versions it is
            // granted at install and the log is sent at once.
            if (Build.VERSION.SDK_INT >= 23) {
                if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // When the system says a rationale should be shown, only the warning box
                    // appears and no request is made; otherwise request code 112 is used, which
                    // onRequestPermissionsResult matches to resume sending.
                    if( ActivityCompat.shouldShowRequestPermissionRationale( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                    {
                        MainActivity.getActivity().permissionMsgBox(getString(R.string.PERMISSION_WARNING_WRITE_STORAGE));
                    }
                    else{
                        requestPermissions(new String []{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                    }
                    // The log is not sent on this path; with permission granted it is sent from
                    // onRequestPermissionsResult instead.
                    return false;
                }
            }
            sendProblemLog();
            return false;
        }
    };

    Preference.OnPreferenceClickListener mFunctionClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            mPresenterManager.showDetailFragment(5, 8, null);
            return false;
        }
    };

    Preference.OnPreferenceClickListener mBrowserClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            SettingBrowserDialog dialog = new SettingBrowserDialog(getActivity(), SettingFragment.this);
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            return false;
        }
    };

    Preference.OnPreferenceClickListener mCloudClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            mPresenterManager.showDetailFragment(22, 8, null);
            return false;
        }
    };

    Preference.OnPreferenceChangeListener mPresentSenseListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean bSwitchOn = (boolean)newValue;

            // Turning the switch on only hands off to MainActivity.checkBTPermission; nothing is
            // written to preferences on this branch.
            if ( bSwitchOn )
            {
                ((MainActivity)getActivity()).checkBTPermission();
            }
            else {
                // The scan service is stopped only if one was started, and the shared intent is
                // cleared so a second switch-off does not stop it again.
                if (MOPGlobal.mBleIntent != null) {
                    getActivity().stopService(MOPGlobal.mBleIntent);
                    MOPGlobal.mBleIntent = null;
                }
                mEditor.putBoolean(getString(R.string.PREF_SETTING_PRESENT_SENSE), bSwitchOn);
                mEditor.commit();
            }
            return true;
        }
    };

    Preference.OnPreferenceChangeListener mShare2BrowserListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Boolean bSwitchOn = (Boolean)newValue;
            // The new checkbox state is forwarded as is; returning true accepts the change so the
            // checkbox shows it.
            mPresenterManager.openORCloseBS(getActivity(), bSwitchOn,false);
            return true;
        }
    };

    Preference.OnPreferenceClickListener mEULAListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The EULA address comes from a string resource, while the help and privacy addresses
            // below are fixed in code.
            String url = getString(R.string.STR_IDX_EULA_URL);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return false;
        }
    };

    Preference.OnPreferenceClickListener mGetHelpListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String url = "https://www.vendor.example/support/docs/R5900075";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return false;
        }
    };

    Preference.OnPreferenceClickListener mPrivacyPolicyListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The privacy link depends on which build MOPGlobal reports.
            String url = MOPGlobal.isCasioApp() ? "https://world.brand.example/privacy/" : "https://www.vendor.example/en/support/docs/TDE9730";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return false;
        }
    };

    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Long presses are only logged, and returning false leaves them unconsumed.
            if ( !MOPGlobal.isCasioApp() )
            {
                Log.d("AWSENDER", "PreferenceFragment LongClick position=" + i);
            }
            return false;
        }
    };

    private BroadcastReceiver mBLEReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The state is read from the default adapter rather than from the intent's extras.
            final BluetoothAdapter mBLEAdapter = BluetoothAdapter.getDefaultAdapter();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                final int state = mBLEAdapter.getState();

                // Turning off is only logged; the preference changes once the adapter reports
                // STATE_OFF.
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    Log.d("AWSENDER","PreferenceFragment mBLEAdapter: STATE_TURNING_OFF");
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Log.d("AWSENDER","PreferenceFragment mBLEAdapter: STATE_OFF");
                    // Errors here, for example getString failing when the fragment is no longer
                    // attached, are printed instead of escaping the receiver.
                    try{
                        // this preference is not shown in the Casio build
                        if ( !MOPGlobal.isCasioApp() ) {
                            // setChecked does not invoke mPresentSenseListener, so the stored flag
                            // is written explicitly below and the scan service is not stopped
                            // here.
                            mPrefPresentSense.setChecked(false);
                            mEditor.putBoolean(getString(R.string.PREF_SETTING_PRESENT_SENSE), false);
                            mEditor.commit();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("AWSENDER", "SettingFragment::onCreate()");

        super.onCreate(savedInstanceState);
        // The cast assumes the host activity is MainActivity; the same holds in onResume and the
        // other casts below.
        mPresenterManager = ((MainActivity)getActivity()).getPresenterManager();
        mWpsClient = WPSClientAdapter.getInstance(getActivity());
        // Matched by removeListener in onDestroy; the client then calls the WPSListener methods at
        // the end of this class.
        mWpsClient.addListener(this);
        // The preferences must be inflated before any findPreference call below.
        addPreferencesFromResource(R.xml.setting_vitali);
        mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mEditor = mSettings.edit();
        mPrefUserName = findPreference(getString(R.string.PREF_IDX_RECEIVER_LOGIN_NAME));
        mPrefDevice = findPreference(getString(R.string.PREF_SETTING_DEVICE));
        mPrefScreenMirroring = findPreference(KEY_screen_mirroring);
        mPrefSendProblemLog = findPreference(KEY_send_problem_log);
        mPrefAbout = findPreference(KEY_about);
        mPrefOpenStartGuide = findPreference(KEY_start_guide);

        mPrefFunctions = findPreference(KEY_functions);
        mPrefBrowser = findPreference(getString(R.string.PREF_SETTING_BROWSER));

        mPrefCloud = findPreference(KEY_cloud);
        mPrefEULA = findPreference(KEY_eula);

        mPrefGetHelp = findPreference(KEY_get_help);
        mPrefPolicy = findPreference(KEY_privacy_policy);
        mPrefPresentSense = (CheckBoxPreference)findPreference(getString(R.string.PREF_SETTING_PRESENT_SENSE));
        mPrefSharetobrowser = (CheckBoxPreference)findPreference(getString(R.string.PREF_IDX_WEB_SLIDE));
        mPrefShortCut = (CheckBoxPreference)findPreference(getString(R.string.PREF_SETTING_SHORTCUT));
        // None of the looked-up preferences is checked for null, so every key above must exist in
        // the XML.
        mPrefUserName.setOnPreferenceClickListener(mUserNameClickListener);
        mPrefDevice.setOnPreferenceClickListener(mDeviceClickListener);
        mPrefScreenMirroring.setOnPreferenceClickListener(mScreenMirroringClickListener);
        mPrefSendProblemLog.setOnPreferenceClickListener(mSendProblemLogClickListener);
        mPrefOpenStartGuide.setOnPreferenceClickListener(mStartGuideClickListener);

        mPrefFunctions.setOnPreferenceClickListener(mFunctionClickListener);
        mPrefBrowser.setOnPreferenceClickListener(mBrowserClickListener);

        mPrefCloud.setOnPreferenceClickListener(mCloudClickListener);
        mPrefPresentSense.setOnPreferenceChangeListener(mPresentSenseListener);
        mPrefSharetobrowser.setOnPreferenceChangeListener(mShare2BrowserListener);
        mPrefEULA.setOnPreferenceClickListener(mEULAListener);
        mPrefGetHelp.setOnPreferenceClickListener(mGetHelpListener);
        mPrefPolicy.setOnPreferenceClickListener(mPrivacyPolicyListener);
        // Summaries are filled once here; the username and browser ones are refreshed later only
        // through the dialog callbacks.
        mPrefUserName.setSummary(getUsername());
        mPrefDevice.setSummary(getDeviceHostname());
        mPrefBrowser.setSummary(getBrowser());
        setAbout();

        // hide the entries the Casio build does not offer
        if(MOPGlobal.isCasioApp())
        {
            // The removed preferences keep their non-null references and listeners, so code that
            // touches them later, such as onResume and the Bluetooth receiver, checks the same
            // build flag.
            getPreferenceScreen().removePreference(mPrefPresentSense);
            getPreferenceScreen().removePreference(mPrefSharetobrowser);
            getPreferenceScreen().removePreference(mPrefCloud);
            getPreferenceScreen().removePreference(mPrefOpenStartGuide);
            getPreferenceScreen().removePreference(mPrefSendProblemLog);
            getPreferenceScreen().removePreference(mPrefGetHelp);
        }

        // The receiver is registered on the activity, and it is set to null otherwise so onDestroy
        // can tell whether to unregister it.
        if ( MOPGlobal.useBluetooth() )
        {
            //register bt broadcast referral
            getActivity().registerReceiver(mBLEReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }else {
            mBLEReceiver = null;
        }
    }

    @Override
    public void onResume() {
        Log.d("AWSENDER", "SettingFragment::onResume()");

        // The manager is fetched again on each resume, so the click handlers use the activity's
        // current instance.
        mPresenterManager = ((MainActivity)getActivity()).getPresenterManager();
        ((MainActivity)getActivity()).refreshUI(8);
        mPrefDevice.setSummary(getDeviceHostname());
        if ( !MOPGlobal.isCasioApp() ) {
            // The checkbox is reloaded from the stored flag, which the receiver, onActivityResult
            // and the switch-off path may have changed while this screen was not showing.
            boolean bShortCut = mSettings.getBoolean(getString(R.string.PREF_SETTING_PRESENT_SENSE), false);
            mPrefPresentSense.setChecked(bShortCut);
        }

        // getView is non-null here because onCreateView has already run; the list itself may still
        // be absent, hence the check.
        ListView v=(ListView)getView().findViewById(android.R.id.list);
        if ( !MOPGlobal.isCasioApp() && v!=null) {
            v.setOnItemLongClickListener(mItemLongClickListener);
        }
        // Rerunning setAbout also refreshes MOPGlobal.m_LicensedType, which it assigns as a side
        // effect.
        setAbout();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(v != null){
            // Set the padding for left and right side
            ListView listView = (ListView) v.findViewById(android.R.id.list);
            // Padding is given in raw pixels, so its visible width varies with screen density.
            listView.setPadding(30,0,30,0);
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is the Bluetooth-enable result; on success the last known BLE device is
        // cleared and the scan service's intent is kept in MOPGlobal so the present-sense switch
        // can stop it later.
        if (requestCode == 200) {
            Log.i("AWSENDER", "MainActivity::onActivityResult ble setting resultCode = " + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, start the scan service.
                MOPGlobal.mBleDevice = null;
                MOPGlobal.mBleIntent = new Intent(getActivity().getApplicationContext(), BLEScanService.class);
                getActivity().startService(MOPGlobal.mBleIntent);
            } else {
                // User did not enable Bluetooth or an error occurred
                mEditor.putBoolean(getString(R.string.PREF_SETTING_PRESENT_SENSE), false);
                mEditor.commit();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {
        Log.d("AWSENDER", "SettingFragment::onRequestPermissionsResult requestCode = " + requestCode);

        if ( requestCode == 112 ){
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial and shows the warning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // The log folder is prepared before sending because genLog writes the log file
                // into MOPGlobal.AWINDFolder.
                MOPGlobal.prepareFolder(getActivity());
                sendProblemLog();
            } else {
                MainActivity.getActivity().permissionMsgBox(getString(R.string.PERMISSION_WARNING_WRITE_STORAGE));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setAbout() {
        // The title is the app name, a version marker and MOPGlobal.VERSION_NAME; with an app name
        // "App" and version "1.2" the default build shows "App V.1.2" and the other build "App
        // Ver.1.2".
        String version = (MOPGlobal.isCasioApp() == false) ? getString(R.string.app_title_name) + " V." : getString(R.string.app_title_name) + " Ver.";
        version = version + MOPGlobal.VERSION_NAME;

        // The year is taken from a fixed instant formatted in the device's time zone, not from the
        // current date.
        String strYear = DateFormat.format("yyyy", new Date(1680144816858L)).toString();
        mPrefAbout.setTitle(version);

        if (!MOPGlobal.isCasioApp()){
            // The license type is read through LicenseTypeTool with default 0 in one build and set
            // to 8226 in the other, and is stored in a global that other code can read.
            MOPGlobal.m_LicensedType = LicenseTypeTool.getLicenseType(getActivity(),"LicenseType",0);
        }else{
            MOPGlobal.m_LicensedType = 8226;
        }

        String summary = (MOPGlobal.isCasioApp() == false) ? "Copyright \u00a9" + " " + strYear + " Vendor NV.\nAll rights reserved  "  : "\u00a9 2021 BRAND HOLDINGS INC.\nAll rights reserved.     ";
        if(!MOPGlobal.isCasioApp()){
            // Only a license type of exactly 8226 gets the licensed label; any other value,
            // including the default 0, gets the non-licensed one.
            summary += " (" + ((MOPGlobal.m_LicensedType == 8226) ? getString(R.string.STR_IDX_LICENSED_VERSION) : getString(R.string.STR_IDX_NONLICENSED_VERSION)) + ")";
        }
        mPrefAbout.setSummary(summary);
    }

    private String getUsername() {
        // Build.MODEL is the default only when the key is absent; a stored empty string is handled
        // below.
        String username = mSettings.getString(getString(R.string.PREF_IDX_RECEIVER_LOGIN_NAME), Build.MODEL);
        Log.d("AWSENDER", "SettingFragment::getUsername default = " + Build.MODEL + ", Save = " + username);

        // An empty saved name is replaced by the model name and persisted, so a model "ABC-1"
        // turns a stored "" into "ABC-1" on the next read.
        if (username != null && username.equals("")) {
            username = Build.MODEL;
            mEditor.putString(getString(R.string.PREF_IDX_RECEIVER_LOGIN_NAME), username);
            mEditor.commit();
        }

        return username;
    }

    private String getDeviceHostname() {
        // Any status other than STATUS_DISCONNECTED counts as connected and shows the client's
        // hostname; otherwise the empty string clears the summary.
        if (mWpsClient != null && mWpsClient.getStatus() != WPSManager.STATUS.STATUS_DISCONNECTED) {
            return mWpsClient.deviceHostname;
        }

        return "";
    }

    private String getBrowser() {
        // A fixed default host is shown when no browser address is stored.
        return mSettings.getString(getString(R.string.PREF_SETTING_BROWSER), "www.google.com");
    }

    private void sendProblemLog() {
        Log.v("AWSENDER", "DeviceScan:: Select Send Problem Log.");
        try {
            String appVersion = "";
            // The log file goes into the folder prepared by MOPGlobal.prepareFolder, and the same
            // path is passed to both genLog and sendMail.
            String logpath = MOPGlobal.AWINDFolder + "AWPRESENTERLog.txt";

            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            Log.v("AWSENDER", "DeviceScan:: Select LogReport.");
            // The body is a localized note followed by a block of app version, device, OS, CPU and
            // screen details.
            String body = getActivity().getString(R.string.STR_IDX_PLZ_NOTE_PROB) + "\n\n\n" +
                    "===================\n" +
                    getActivity().getString(R.string.app_title_name) + " Version: " + appVersion + "\n" +
                    "Model: " + Build.MODEL + " (" + Build.BRAND + ")\n" +
                    "OS Version: " + Build.VERSION.RELEASE + "  (" + Build.VERSION.SDK + " " + Build.ID + ")\n" +
                    "Manufacturer: " + Build.MANUFACTURER + "\n" +
                    "CPU Arch: " + System.getProperty("os.arch") + "\n" +
                    "Resolution: " + width + "x" + height;

            // genLog must finish before sendMail so the attachment exists; any exception from
            // either, or from the package lookup, is only logged and no mail is started.
            genLog("AWSENDER", logpath);
            sendMail("problem.report@support.example", "", "AWPRESENTER Problem Report", body, logpath);
        } catch (Exception e) {
            Log.e("AWSENDER", "DeviceScan:: ",e);
        }
    }

    private void genLog(String TAG, String filePath) throws IOException, InterruptedException {
        // A shell is started and fed commands on its standard input instead of running logcat
        // directly, so the output redirection to a file is done by the shell.
        Process process = Runtime.getRuntime().exec("sh");
        DataOutputStream os = new DataOutputStream(process.getOutputStream());
        // With TAG "AWSENDER" this writes "logcat -d -s AWSENDER:* > <path> ", where -d dumps the
        // current buffer and exits and -s keeps only that tag.
        os.writeBytes("logcat -d -s " + TAG + ":* > " + filePath + " \n");
        os.writeBytes("exit\n");
        os.flush();
        // Closing the stream gives the shell end of input after the exit command, so waitFor can
        // return.
        os.close();
        // The mail is composed only after logcat has written the file.
        process.waitFor();
        process.destroy();
    }

    private void sendMail(String mailTo, String mailCc, String subject, String body, String filePath) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");

        String[] tos = { mailTo };
        // With mailCc "" the CC array holds one empty string rather than being empty.
        String[] ccs = { mailCc };
        i.putExtra(Intent.EXTRA_EMAIL, tos);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(Intent.EXTRA_CC, ccs);

        if (Build.VERSION.SDK_INT >= 24){
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.casio.c_mirroring.file.provider", new File(filePath));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(i, "mail");

            // grant access to the log file to every app that can handle the chooser.
            List<ResolveInfo> resInfo = getActivity().getPackageManager(). queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : resInfo) {
                final String packageName = info.activityInfo.packageName;
                // Each app that resolves the chooser is granted read and write access to the URI.
                getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            getActivity().startActivity(chooser);
        } else{
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
            getActivity().startActivity(Intent.createChooser(i, "mail"));
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the listener registration from onCreate; the receiver is unregistered only if
        // onCreate registered it.
        mWpsClient.removeListener(this);
        if ( mBLEReceiver != null ) {
            getActivity().unregisterReceiver(mBLEReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void SettingBrowserDialogCallBackFun() {
        // The dialog callback may arrive off the UI thread, and the summary is only updated while
        // the fragment is attached because getBrowser calls getString.
        getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if ( isAdded() ) {
                        mPrefBrowser.setSummary(getBrowser());
                    }
                }
            }
        );
    }

    @Override
    public void SettingUsernameDialogCallBackFun() {
        // Same pattern as the browser callback; getUsername may also persist the model name.
        getActivity().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if ( isAdded() ) {
                        mPrefUserName.setSummary(getUsername());
                    }
                }
            });
    }

    @Override
    public void onStartPlayImage(byte imageFlag) {
        ((MainActivity)getActivity()).mPlayImageDone = true;
    }

    @Override
    public void onStopPlayImage() {
        // Stopping playback is forwarded to the WPS client.
        mWpsClient.StopPlayImage();
    }

    @Override
    public void updateConnectDevice() {
        // The log line reads the hostname on the calling thread, before any hop to the main
        // thread.
        Log.d("AWSENDER", "SettingFragment::updateConnectDevice Hostname =" + getDeviceHostname());

        // On the main thread, a worker thread takes MOPGlobal.mLockUpdateConnectDevice and posts
        // the refresh while holding it, so the main thread never waits for that lock.
        if ( Thread.currentThread().equals(Looper.getMainLooper().getThread()) )
        {
            new Thread( new Runnable() {
                @Override
                public void run() {

                    synchronized (MOPGlobal.mLockUpdateConnectDevice)
                    {
                        new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if ( isAdded() ) {
                                        mPrefDevice.setSummary(getDeviceHostname());
                                    }
                                }
                            });
                    }
                }
            }).start();
        }
        else {
            // Off the main thread, the refresh is posted directly and the lock is taken on the
            // main thread around the summary update.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (MOPGlobal.mLockUpdateConnectDevice)
                            {
                                if ( isAdded() ) {
                                    mPrefDevice.setSummary(getDeviceHostname());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Close, login and logout events all repaint the device summary through updateConnectDevice.
     */
    @Override public void onConnectClose() { updateConnectDevice(); }

    @Override
    public void onLoginDone(String ip, WPSManager.STATUS status, int result) {updateConnectDevice(); }

    @Override
    public void onLogOutDone() {updateConnectDevice(); }

    /**
     * This screen does nothing for these listener events.
     */
    @Override public void onSendIBError() { ; }
    @Override public void onResolutionChanged(int height, int width) { ; }
    @Override public void onRequestFullFrame() { ; }
    @Override public void onStartPlayImageDone(boolean bSuccess, Exception e, int req) { ; }
    @Override public void onStopPlayImageDone(boolean bSuccess, Exception e) { ; }
}
