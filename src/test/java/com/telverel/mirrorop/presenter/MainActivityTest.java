/*
 * Launches the main activity and checks the home list, the Setting and Browser entries, the
 * folders and fonts that start-up prepares, and the notification service that runs while the
 * activity is stopped.
 */
package com.telverel.mirrorop.presenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.telverel.TestSupport;
import com.telverel.service.NotificationService;
import com.telverel.setting.SettingFragment;
import com.casio.c_mirroring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheHomeScreenAndOpensSettings() throws Exception {
        MainActivity activity = TestSupport.launch();
        ListView home = (ListView) activity.findViewById(android.R.id.list);
        // The home list shows all four functions in this order after a fresh start.
        assertEquals(Arrays.asList("ScreenMirroring", "Photo", "Browser", "Setting"), TestSupport.rowTexts(home, R.id.tv_function_item_title));

        TestSupport.clickRow(home, 3);
        // Clicking Setting puts a SettingFragment in detailLayout, and the activity then reports
        // id 8.
        assertEquals(8, activity.getCurrentFragmentID());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.detailLayout) instanceof SettingFragment);
    }

    @Test
    public void theBrowserEntryOpensTheBrowserAddress() throws Exception {
        MainActivity activity = TestSupport.launch();
        MainApplication.getSettings().edit().putString("PREF_SETTING_BROWSER", "intranet.example/start").commit();
        TestSupport.clickRow((ListView) activity.findViewById(android.R.id.list), 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://intranet.example/start", intent.getDataString());
    }

    @Test
    public void startPreparesTheFoldersAndFonts() throws Exception {
        // MOPGlobal's paths were fixed when the class loaded, maybe under an earlier test's storage
        new File(MOPGlobal.AWINDFolder).getParentFile().mkdirs();
        TestSupport.launch();
        // Each working folder must exist as a directory after launch.
        for (String folder : new String[]{MOPGlobal.AWINDWiFiDocFolder, MOPGlobal.OfficeThumbFolder, MOPGlobal.OfficePlayFolder, MOPGlobal.OfficePlayFolder_Big})
            assertTrue(folder, new File(folder).isDirectory());
        List<String> fonts = Arrays.asList(new File(MOPGlobal.OfficeFontFolder).list());
        // The font folder holds exactly these three entries, and ipam.ttf must have content rather
        // than be an empty file.
        assertEquals(3, fonts.size());
        assertTrue(fonts.containsAll(Arrays.asList("thonburi.ttf", "ipam.ttf", "map")));
        assertTrue(new File(MOPGlobal.OfficeFontFolder, "ipam.ttf").length() > 0);
    }

    @Test
    public void theBackgroundNotificationShowsWhileTheAppIsAway() throws Exception {
        TestSupport.resetSingletons();
        // The activity is built by hand instead of through launch, so the controller can drive
        // pause, stop and restart.
        ActivityController<WP_MainActivity> controller = Robolectric.buildActivity(WP_MainActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // Going to the background must start NotificationService. Because Robolectric only records
        // service starts, the service is then created and started by hand with the recorded
        // intent.
        controller.pause().stop();
        Intent started = app.getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Tapping the posted notification must lead back to WP_MainActivity.
        assertEquals(WP_MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Coming back to the foreground stops the service, and destroying the service removes its
        // notification.
        controller.restart().resume();
        assertEquals(NotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
