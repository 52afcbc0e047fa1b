package com.telverel.functionlist;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telverel.TestSupport;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.MainApplication;
import com.telverel.setting.SettingFragment;
import com.casio.c_mirroring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SortListFragmentTest {
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void uncheckingAndDraggingChangesTheSavedListAndTheHomeScreen() throws Exception {
        MainActivity activity = TestSupport.launch();
        TestSupport.clickRow((ListView) activity.findViewById(android.R.id.list), 3);
        SettingFragment settings = (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.detailLayout);
        settings.findPreference("functions").getOnPreferenceClickListener().onPreferenceClick(null);
        TestSupport.idle();
        assertEquals(5, activity.getCurrentFragmentID());

        DragListView list = (DragListView) activity.findViewById(R.id.listview);
        assertEquals(Arrays.asList("ScreenMirroring", "Photo", "Browser", "Setting"), TestSupport.rowTexts(list, R.id.tv_function_item_title));
        list.getChildAt(1).findViewById(R.id.imgbtn_function_item_check).performClick();

        View setting = list.getChildAt(3);
        View handle = setting.findViewById(R.id.img_function_drag_flag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, setting.getTop() + setting.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, x, 5);
        touch(list, MotionEvent.ACTION_UP, x, 5);

        TestSupport.back(activity);
        TestSupport.back(activity);

        assertEquals("Setting,ScreenMirroring,Photo,Browser", MainApplication.getSettings().getString("FunctionList", null));
        assertEquals("Setting,ScreenMirroring,Browser", MainApplication.getSettings().getString("HomeList", null));
        assertEquals(0, activity.getCurrentFragmentID());
        assertEquals(Arrays.asList("Setting", "ScreenMirroring", "Browser"),
                TestSupport.rowTexts((ListView) activity.findViewById(android.R.id.list), R.id.tv_function_item_title));
    }
}
