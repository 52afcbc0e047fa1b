package com.telverel;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telverel.functionlist.FunctionListItem;
import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.PresenterManager;
import com.telverel.mirrorop.presenter.WP_MainActivity;
import com.telverel.screenmirroring.wps.OrientationManager;
import com.telverel.screenmirroring.wps.WPSGlobal;
import com.telverel.wpstool.WPSClientAdapter;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app keeps process-wide singletons; Robolectric keeps them from one test to the next in the
 * same class loader, so each test starts from fresh ones.
 */
public class TestSupport {
    public static void resetSingletons() throws Exception {
        WPSClientAdapter client = WPSClientAdapter.getInstance(null);
        client.mSenderAdapter.mSenderUtil.logout();
        setStatic(FunctionListItem.class, "sFunctionListItem");
        setStatic(PresenterManager.class, "sPresenterManager");
        setStatic(WPSClientAdapter.class, "sInstance");
        setStatic(OrientationManager.class, "sCurrentDegree", 0);
        WPSGlobal.mRotating = false;
        MOPGlobal.pDialog = null;
        MOPGlobal.mMediaProjection = null;
        MOPGlobal.mScreenIntent = null;
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        setStatic(type, name, null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the app from its launcher and lets the first screen show. */
    public static MainActivity launch() throws Exception {
        resetSingletons();
        MainActivity activity = Robolectric.buildActivity(WP_MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    /** Back, as Activity.onBackPressed does it on a device (Robolectric's only finishes). */
    public static void back(MainActivity activity) {
        activity.getFragmentManager().popBackStackImmediate();
        idle();
    }

    /** The text of view textId in each row of the list. */
    public static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        return texts;
    }

    public static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }
}
