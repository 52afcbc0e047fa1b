/*
 * Robolectric tests that drive the settings' device entry against a ReceiverStandIn receiver on
 * the local host. Setup starts the receiver, launches MainActivity, opens the settings pane and
 * keeps its device preference. connect() opens that entry's address dialog, types an address and
 * presses connect. The tests then poll with TestSupport.waitFor for the entry's summary, the
 * dialog's visibility and the status of the WPSClientAdapter singleton. The receiver is closed
 * after each test.
 */
package com.telverel.receiversearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.telverel.TestSupport;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.receiver.ReceiverStandIn;
import com.telverel.setting.SettingFragment;
import com.telverel.wpstool.WPSClientAdapter;
import com.telverel.wpstool.WPSManager;
import com.casio.c_mirroring.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private ReceiverStandIn mReceiver;
    private MainActivity mActivity;
    private Preference mDevice;

    @Before
    public void openDevice() throws Exception {
        mReceiver = new ReceiverStandIn(0, mFolder.getRoot(), 1920, 1080, 30, "Meeting room display");
        mActivity = TestSupport.launch();
        // The fourth row of the list shows the SettingFragment in the detail pane; the cast on the
        // next line depends on that.
        TestSupport.clickRow((ListView) mActivity.findViewById(android.R.id.list), 3);
        SettingFragment settings = (SettingFragment) mActivity.getFragmentManager().findFragmentById(R.id.detailLayout);
        mDevice = settings.findPreference("PREF_SETTING_DEVICE");
    }

    @After
    public void closeReceiver() throws Exception {
        mReceiver.close();
    }

    private Dialog connect(String address) {
        // The click listener is called directly instead of clicking a view, and the looper is
        // idled so the dialog exists before getLatestDialog reads it.
        mDevice.getOnPreferenceClickListener().onPreferenceClick(mDevice);
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.device_address)).setText(address);
        dialog.findViewById(R.id.btn_connect).performClick();
        return dialog;
    }

    @Test
    public void connectsByAddressAndDisconnects() throws Exception {
        final WPSClientAdapter client = WPSClientAdapter.getInstance(mActivity);
        // The address is typed as "host:port".
        final Dialog dialog = connect("127.0.0.1:" + mReceiver.getPort());
        // Both conditions must hold: the summary shows the receiver's name, and the address dialog
        // has closed.
        TestSupport.waitFor(() -> "Meeting room display".equals(mDevice.getSummary()) && !dialog.isShowing());
        // Once connected, the client reports STATUS_STOP rather than STATUS_DISCONNECTED.
        assertEquals(WPSManager.STATUS.STATUS_STOP, client.getStatus());
        assertEquals(1920, mActivity.getBaseStationCapability().usPreferredWidth);
        assertEquals(1080, mActivity.getBaseStationCapability().usPreferredHeight);
        assertEquals(30, mActivity.getBaseStationProperty().ProtocolType);

        // While connected, the same entry and the same connect button disconnect, and the summary
        // goes back to "".
        mDevice.getOnPreferenceClickListener().onPreferenceClick(mDevice);
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect).performClick();
        TestSupport.waitFor(() -> "".equals(mDevice.getSummary()));
        assertEquals(WPSManager.STATUS.STATUS_DISCONNECTED, client.getStatus());
    }

    @Test
    public void aRefusedConnectionOrAnEmptyAddressStaysDisconnectedWithAMessage() throws Exception {
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there, so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        connect("127.0.0.1:" + closed.getLocalPort());
        // The refusal is reported in an alert dialog; the test waits for it to appear.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(WPSManager.STATUS.STATUS_DISCONNECTED, WPSClientAdapter.getInstance(mActivity).getStatus());

        // Without this reset, getLatestAlertDialog could still return the refusal message from the
        // first half.
        ShadowAlertDialog.reset();
        // A single space is treated as an empty address: the message names the empty address, and
        // the dialog stays open.
        Dialog dialog = connect(" ");
        TestSupport.idle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.STR_IDX_EMPTY_ADDRESS), shadowOf(message).getMessage());
        assertEquals(true, dialog.isShowing());
        assertEquals(WPSManager.STATUS.STATUS_DISCONNECTED, WPSClientAdapter.getInstance(mActivity).getStatus());
    }

    /**
     * Returns the ShadowAlertDialog type directly, so getMessage can be called without a cast.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
