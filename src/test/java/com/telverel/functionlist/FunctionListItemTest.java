/*
 * Tests how FunctionListItem builds the function list and the home list from the saved
 * FunctionList and HomeList preferences, and how it writes the cleaned lists back. It also tests
 * title lookup in DragListAdapter and the icon lookup in DragListItem. Every test resets the
 * singletons first, so getInstance builds a fresh list from the preferences that test sets.
 */
package com.telverel.functionlist;

import android.content.SharedPreferences;

import com.telverel.TestSupport;
import com.telverel.mirrorop.presenter.MainApplication;
import com.telverel.screenmirroring.wps.WPSGlobal;
import com.casio.c_mirroring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FunctionListItemTest {
    private SharedPreferences mSettings;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mSettings = MainApplication.getSettings();
    }

    private static List<String> titles(FunctionListItem items) {
        List<String> titles = new ArrayList<String>();
        for (DragListItem item : items.GetFunctionList())
            titles.add(item.item_title);
        return titles;
    }

    @Test
    public void theSavedOrderIsKeptUnknownKeysDroppedAndMissingOnesAppended() {
        // Foo is no known title, so it is dropped. ScreenMirroring and Setting are missing from
        // the saved order and are appended after the saved titles, and Photo is the only home
        // entry.
        mSettings.edit().putString("FunctionList", "Browser,Foo,Photo").putString("HomeList", "Photo").commit();
        FunctionListItem items = FunctionListItem.getInstance(MainApplication.getInstance());
        assertEquals(Arrays.asList("Browser", "Photo", "ScreenMirroring", "Setting"), titles(items));
        // item_status follows HomeList membership, so only Photo at index 1 is true.
        assertEquals(Arrays.asList(false, true, false, false), Arrays.asList(items.GetItemInfo(0).item_status,
                items.GetItemInfo(1).item_status, items.GetItemInfo(2).item_status, items.GetItemInfo(3).item_status));
        // The cleaned order is written back, so Foo is gone the next time the list is read.
        assertEquals("Browser,Photo,ScreenMirroring,Setting", mSettings.getString("FunctionList", null));
    }

    @Test
    public void withoutMirroringScreenMirroringIsDroppedAndSoAreHomeEntriesNoLongerAvailable() {
        mSettings.edit().putString("HomeList", "ScreenMirroring,Photo,Camera").commit();
        // With media projection off, ScreenMirroring is not offered, and Camera is no known title,
        // so Photo is the only home entry left and HomeList is rewritten to it. The flag is
        // static, so the finally block restores it for the tests that follow.
        WPSGlobal.bUseMediaProjection = false;
        try {
            FunctionListItem items = FunctionListItem.getInstance(MainApplication.getInstance());
            assertEquals(Arrays.asList("Photo", "Browser", "Setting"), titles(items));
            assertEquals(Arrays.asList("Photo"), items.GetHomeFunctionList());
            assertEquals("Photo", mSettings.getString("HomeList", null));
        } finally {
            WPSGlobal.bUseMediaProjection = true;
        }
    }

    @Test
    public void removeByTitleRemovesThatItemAndAnUnknownTitleNothing() {
        DragListAdapter adapter = new DragListAdapter(MainApplication.getInstance(), FunctionListItem.getInstance(MainApplication.getInstance()));
        // In the default order ScreenMirroring, Photo, Browser, Setting, Browser sits at index 2.
        // A title that is not in the list gives -1, and removing it changes nothing.
        assertEquals(2, adapter.getPosition("Browser"));
        assertEquals(-1, adapter.getPosition("Camera"));
        adapter.remove("Browser");
        adapter.remove("Camera");
        assertEquals(Arrays.asList("ScreenMirroring", "Photo", "Setting"), titles(adapter.getListItem()));
    }

    @Test
    public void iconsFollowTheArrayOrderIgnoringCase() {
        MainApplication app = MainApplication.getInstance();
        // Titles match the icon array regardless of case, and a title with no entry there gets
        // icon id 0.
        assertEquals(R.drawable.vitali_ico_mirroring, new DragListItem(app, "screenmirroring", true).item_icon_id);
        assertEquals(R.drawable.vitali_ico_googledrive, new DragListItem(app, "GOOGLEDRIVE", true).item_icon_id);
        assertEquals(R.drawable.vitali_ico_setting, new DragListItem(app, "Setting", true).item_icon_id);
        assertEquals(0, new DragListItem(app, "Printer", true).item_icon_id);
    }
}
