/*
 * Drives the function sort screen with synthetic touch events. A row is grabbed by its drag
 * handle, moved, and then released or cancelled, and the resulting order is read from the list and
 * from the saved preferences. openSortList reaches the screen through the home list's Setting row
 * and the functions preference. Going back twice must carry both the new order and any unchecked
 * items to the home screen.
 */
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
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SortListFragmentTest {
    /**
     * Builds a MotionEvent stamped with the current uptime and dispatches it straight to the view,
     * so the list's own touch handling sees it. The event is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static DragListView openSortList(MainActivity activity) {
        // Home row 3 is Setting. The functions preference's listener is then invoked directly with
        // null in place of a click, and the test checks the screen id the activity reports
        // afterwards.
        TestSupport.clickRow((ListView) activity.findViewById(android.R.id.list), 3);
        SettingFragment settings = (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.detailLayout);
        settings.findPreference("functions").getOnPreferenceClickListener().onPreferenceClick(null);
        TestSupport.idle();
        assertEquals(5, activity.getCurrentFragmentID());
        return (DragListView) activity.findViewById(R.id.listview);
    }

    /** Presses the drag handle of visible row child, moves to y and ends with action. */
    private static void drag(DragListView list, int child, float y, int action) {
        View row = list.getChildAt(child);
        View handle = row.findViewById(R.id.img_function_drag_flag);
        // All three events use the horizontal centre of the handle. The press lands on the row's
        // vertical middle, and row.getTop() is relative to the list, which matches the coordinates
        // dispatched to it.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, x, y);
        // Idling between the move and the release lets work posted by the move run before the
        // drop.
        TestSupport.idle();
        touch(list, action, x, y);
        TestSupport.idle();
    }

    @Test
    public void uncheckingAndDraggingChangesTheSavedListAndTheHomeScreen() throws Exception {
        MainActivity activity = TestSupport.launch();
        DragListView list = openSortList(activity);
        assertEquals(Arrays.asList("ScreenMirroring", "Photo", "Browser", "Setting"), TestSupport.rowTexts(list, R.id.tv_function_item_title));
        // Unchecks Photo, child 1, which takes it off the home list but keeps it in the function
        // list.
        list.getChildAt(1).findViewById(R.id.imgbtn_function_item_check).performClick();

        // Drags Setting, child 3, up to y 5 at the top of the list, so it becomes first: Setting,
        // ScreenMirroring, Photo, Browser.
        drag(list, 3, 5, MotionEvent.ACTION_UP);

        // The first back leaves the sort screen for settings, and the second returns to the home
        // screen, whose rows must then reflect both saved lists.
        TestSupport.back(activity);
        TestSupport.back(activity);

        assertEquals("Setting,ScreenMirroring,Photo,Browser", MainApplication.getSettings().getString("FunctionList", null));
        assertEquals("Setting,ScreenMirroring,Browser", MainApplication.getSettings().getString("HomeList", null));
        assertEquals(0, activity.getCurrentFragmentID());
        assertEquals(Arrays.asList("Setting", "ScreenMirroring", "Browser"),
                TestSupport.rowTexts((ListView) activity.findViewById(android.R.id.list), R.id.tv_function_item_title));
    }

    @Test
    public void aCancelledDragPutsTheRowBack() throws Exception {
        DragListView list = openSortList(TestSupport.launch());
        // The same drag as the one above, but cancelled, so the default order must stay as it was.
        drag(list, 3, 5, MotionEvent.ACTION_CANCEL);
        assertEquals(Arrays.asList("ScreenMirroring", "Photo", "Browser", "Setting"), TestSupport.rowTexts(list, R.id.tv_function_item_title));
    }

    @Test
    @Config(qualifiers = "h90dp")
    public void aDropOnTheTopRowOfAScrolledListLandsThere() throws Exception {
        DragListView list = openSortList(TestSupport.launch());
        // At a height of 90dp not every row fits, so setSelection(1) really scrolls. Visible child
        // 0 is then Photo and child 1 is Browser.
        list.setSelection(1);
        TestSupport.idle();
        // Below the scroll zone (the top third), so the list stays where it is.
        drag(list, 1, list.getHeight() / 3 + 4, MotionEvent.ACTION_UP);
        // Browser lands on the top visible row at position 1, not at position 0, which is scrolled
        // out of view above it.
        assertEquals(Arrays.asList("ScreenMirroring", "Browser", "Photo", "Setting"), TestSupport.rowTexts(list, R.id.tv_function_item_title));
    }
}
