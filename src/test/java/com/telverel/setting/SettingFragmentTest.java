/*
 * Tests the settings screen that the fourth row of MainActivity's list opens. Setup keeps the
 * SettingFragment shown in the detail pane. click() calls an entry's click listener directly and
 * idles the looper. typeAndOk() fills the latest dialog's edit field and presses OK. The tests
 * cover the order and summaries of the entries, text dialogs that save to
 * MainApplication.getSettings(), mirroring choices stored as ints, onLogOutDone after the screen
 * is left, and the EULA link.
 */
package com.telverel.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import com.telverel.TestSupport;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.MainApplication;
import com.casio.c_mirroring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private MainActivity mActivity;
    private SettingFragment mSettings;

    @Before
    public void openSettings() throws Exception {
        mActivity = TestSupport.launch();
        TestSupport.clickRow((ListView) mActivity.findViewById(android.R.id.list), 3);
        mSettings = (SettingFragment) shown();
    }

    /**
     * Returns whatever fragment is currently in the detail pane, so it also finds the sub-screen
     * after navigation.
     */
    private PreferenceFragment shown() {
        return (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(R.id.detailLayout);
    }

    private Preference click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        TestSupport.idle();
        return preference;
    }

    /**
     * The dialog is read after click() has idled the looper, so the latest dialog is the one that
     * click opened.
     */
    private void typeAndOk(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_value)).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
    }

    @Test
    public void showsTheEntriesOfThisBuildWithTheirSummaries() {
        PreferenceScreen screen = mSettings.getPreferenceScreen();
        List<String> keys = new ArrayList<String>();
        // Collects the top-level keys in order. The expected list fixes both the order and the
        // count of nine.
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            keys.add(screen.getPreference(i).getKey());
        assertEquals(Arrays.asList("PREF_IDX_RECEIVER_LOGIN_NAME", "PREF_SETTING_DEVICE", "screen_mirroring", "functions",
                "PREF_SETTING_BROWSER", "PREF_SETTING_SHORTCUT", "eula", "privacy_policy", "about"), keys);
        assertEquals(Build.MODEL, mSettings.findPreference("PREF_IDX_RECEIVER_LOGIN_NAME").getSummary());
        assertEquals("www.google.com", mSettings.findPreference("PREF_SETTING_BROWSER").getSummary());
        assertEquals("Mirror Sender Ver.1.0", mSettings.findPreference("about").getTitle());
    }

    @Test
    public void theUserNameDialogSavesTheNameAndAnEmptyOneComesBackAsTheModel() {
        Preference userName = click(mSettings, "PREF_IDX_RECEIVER_LOGIN_NAME");
        typeAndOk("Meeting room");
        assertEquals("Meeting room", MainApplication.getSettings().getString("PREF_IDX_RECEIVER_LOGIN_NAME", null));
        assertEquals("Meeting room", userName.getSummary());

        click(mSettings, "PREF_IDX_RECEIVER_LOGIN_NAME");
        // Saving an empty name makes the summary fall back to Build.MODEL. The stored value is not
        // checked.
        typeAndOk("");
        assertEquals(Build.MODEL, userName.getSummary());
    }

    @Test
    public void theBrowserDialogSavesTheAddress() {
        Preference browser = click(mSettings, "PREF_SETTING_BROWSER");
        typeAndOk("intranet.example");
        assertEquals("intranet.example", MainApplication.getSettings().getString("PREF_SETTING_BROWSER", null));
        assertEquals("intranet.example", browser.getSummary());
    }

    @Test
    public void theMirroringSettingsAreStoredAsInts() {
        click(mSettings, "screen_mirroring");
        // The mirroring sub-screen has fragment ID 21.
        assertEquals(21, mActivity.getCurrentFragmentID());
        PreferenceFragment mirroring = shown();
        String[] keys = {"PREF_SCREEN_MIRRORING_MAX_RESOLUTION", "PREF_SCREEN_MIRRORING_QUALITY", "PREF_SCREEN_MIRRORING_IMAGE_CODEC",
                "PREF_SCREEN_MIRRORING_AMGULAR_CORRECTION", "PREF_SCREEN_MIRRORING_ROTATE"};
        // Each choice is an index: the summary must equal entries[choice]. For example, max
        // resolution 3 shows entries[3].
        int[] choices = {3, 2, 1, 2, 4};
        for (int i = 0; i < keys.length; i++) {
            ListPreference preference = (ListPreference) mirroring.findPreference(keys[i]);
            // as ListPreference does with a choice: the listener, then setValue
            preference.getOnPreferenceChangeListener().onPreferenceChange(preference, String.valueOf(choices[i]));
            preference.setValue(String.valueOf(choices[i]));
            // getInt throws ClassCastException if the value was stored as a String, so this line
            // also checks the stored type.
            assertEquals(choices[i], MainApplication.getSettings().getInt(keys[i], -1));
            assertEquals(preference.getEntries()[choices[i]], preference.getSummary());
        }
    }

    @Test
    public void aConnectionEventAfterSettingsIsLeftIsIgnored() throws Exception {
        // Leaving settings first means onLogOutDone runs against a fragment that is no longer
        // shown.
        TestSupport.back(mActivity);
        final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        // Collects exceptions thrown on other threads, so a crash in the worker shows up in the
        // list instead of passing unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The event is delivered once on the test thread and once on a worker thread. The
            // sleep and idle then run anything either call posted to the main looper.
            mSettings.onLogOutDone();
            Thread worker = new Thread(() -> mSettings.onLogOutDone());
            worker.start();
            worker.join();
            Thread.sleep(300);
            TestSupport.idle();
        } finally {
            // The default handler is restored even when a call throws, so later tests are
            // unaffected.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void theEulaOpensItsAddress() {
        click(mSettings, "eula");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent's data must equal the STR_IDX_EULA_URL string resource.
        assertEquals(mActivity.getString(R.string.STR_IDX_EULA_URL), intent.getDataString());
    }
}
