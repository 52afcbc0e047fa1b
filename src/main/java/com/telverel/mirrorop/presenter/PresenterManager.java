/*
 * Keeps one shared instance, built on the first getInstance call; the context argument is not
 * stored. Each showDetailFragment call builds a new fragment for the id, replaces what the
 * container holds, and names the back-stack entry after the screen it came from.
 */
package com.telverel.mirrorop.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.telverel.file.GalleryViewerFragment;
import com.telverel.file.photo.PhotoFolderListFragment;
import com.telverel.functionlist.HomeFragment;
import com.telverel.functionlist.SortListFragment;
import com.telverel.screenmirroring.mvvm.ScreenMirroringFragment;
import com.telverel.setting.ScreenMirroringSettingFragment;
import com.telverel.setting.SettingFragment;
import com.casio.c_mirroring.R;

/**
 * Shows the screens by id in MainActivity's R.id.detailLayout. Each screen's fragment is tagged
 * with its id, and every screen but home goes on the back stack, so back returns to the one before.
 */
public class PresenterManager {
    public static final int ID_HOME = 0;
    private static PresenterManager sPresenterManager = null;

    public static synchronized PresenterManager getInstance(Context context) {
        if (sPresenterManager == null)
            sPresenterManager = new PresenterManager();
        return sPresenterManager;
    }

    /**
     * Ids with no case, including 2, 4 and 7, return null, which showDetailFragment treats as
     * nothing to show.
     */
    private Fragment createFragment(int id) {
        switch (id) {
            case ID_HOME: return new HomeFragment();
            case 1: return new GalleryViewerFragment();
            case 3: return new ScreenMirroringFragment();
            case 5: return new SortListFragment();
            case 6: return new PhotoFolderListFragment();
            case 8: return new SettingFragment();
            case 21: return new ScreenMirroringSettingFragment();
            default: return null; // 22, the cloud, has no screen in this build
        }
    }

    public void showDetailFragment(int id, int fromId, Bundle bundle) {
        MainActivity activity = MainActivity.getActivity();
        Fragment fragment = createFragment(id);
        // Nothing is shown when there is no running activity, the id is unknown, or that screen is
        // already on display. The last case keeps a second copy of the same screen off the back
        // stack.
        if (activity == null || fragment == null || id == activity.getCurrentFragmentID()) {
            Log.w(MOPGlobal.szLogTag, "PresenterManager::showDetailFragment " + id + " from " + fromId + " not shown");
            return;
        }
        // A null bundle leaves the new fragment with no arguments.
        fragment.setArguments(bundle);
        // Example: from home, showDetailFragment(6, ID_HOME, null) puts the folder list in the
        // container with tag "6" and records a back-stack entry named "0". Pressing back then
        // restores home.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.detailLayout, fragment, String.valueOf(id))
                .addToBackStack(String.valueOf(fromId))
                .commit();
    }

    /**
     * Pops every screen off the back stack, which leaves the home screen.
     */
    public void removeAllFragments(Activity activity) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Because the pop is
        // immediate, the container already shows home when this call returns.
        activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showStartGuide(Activity activity) {
        Log.i(MOPGlobal.szLogTag, "PresenterManager::showStartGuide: this build has no start guide");
    }

    public void openORCloseBS(Activity activity, boolean open, boolean fromUser) {
        Log.i(MOPGlobal.szLogTag, "PresenterManager::openORCloseBS " + open + ": this build does not share to a browser");
    }
}
