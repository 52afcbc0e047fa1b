package com.telverel.mirrorop.presenter;

import android.widget.ListView;

import com.telverel.TestSupport;
import com.telverel.setting.SettingFragment;
import com.casio.c_mirroring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheHomeScreenAndOpensSettings() throws Exception {
        MainActivity activity = TestSupport.launch();
        ListView home = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("ScreenMirroring", "Photo", "Browser", "Setting"), TestSupport.rowTexts(home, R.id.tv_function_item_title));

        TestSupport.clickRow(home, 3);
        assertEquals(8, activity.getCurrentFragmentID());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.detailLayout) instanceof SettingFragment);
    }
}
