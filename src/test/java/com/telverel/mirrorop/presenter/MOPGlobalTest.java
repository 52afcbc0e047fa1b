/*
 * Checks three file helpers of MOPGlobal against real files in the app's storage: folder clearing,
 * remapping of app-folder paths, and the creation of the folders the app needs.
 */
package com.telverel.mirrorop.presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MOPGlobalTest {
    @Test
    public void delFileKeepsTheFolderAndDeletesOnlyItsChildren() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "del");
        File full = new File(folder, "full");
        full.mkdirs();
        new File(folder, "a.txt").createNewFile();
        new File(full, "b.txt").createNewFile();

        // Only the plain file a.txt is deleted. The subfolder full and its b.txt stay, so the
        // deletion does not recurse into subfolders.
        MOPGlobal.delFile(folder.getPath());

        assertTrue(folder.isDirectory());
        assertFalse(new File(folder, "a.txt").exists());
        assertArrayEquals(new String[]{"full"}, folder.list());
        assertTrue(new File(full, "b.txt").exists());
    }

    @Test
    public void replaceExternalStorageDirectoryRemapsOnlyTheAppFolder() {
        MainApplication app = MainApplication.getInstance();
        // A path under AWINDFolderV28 is moved under the app's external files directory with its
        // tail kept. Any other path comes back unchanged.
        assertEquals(app.getExternalFilesDir(null) + "/Presenter/data/a",
                MOPGlobal.ReplaceExternalStorageDirectory(app, MOPGlobal.AWINDFolderV28 + "Presenter/data/a"));
        assertEquals("/sdcard/DCIM/Camera/a.jpg", MOPGlobal.ReplaceExternalStorageDirectory(app, "/sdcard/DCIM/Camera/a.jpg"));
    }

    @Test
    public void prepareFolderReplacesAPlainFileWhereAFolderBelongs() throws Exception {
        File thumb = new File(MOPGlobal.OfficeThumbFolder);
        thumb.getParentFile().mkdirs();
        // Puts a plain file where the thumbnail folder belongs, which prepareFolder must turn into
        // a directory.
        thumb.delete();
        assertTrue(thumb.createNewFile());

        MOPGlobal.prepareFolder(MainApplication.getInstance());

        assertTrue(thumb.isDirectory());
    }
}
