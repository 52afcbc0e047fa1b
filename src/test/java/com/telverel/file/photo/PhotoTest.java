/*
 * Tests the photo browsing path against a media provider that addPhotos seeds before every test.
 * That seeding writes five real 4x4 image files under external storage and registers each one with
 * MediaStore. The tests then check, through PhotoFileGetter, the launched activity and
 * DialogPhotoListFragment, that the folder list leaves out dot folders, nameless folders and
 * folders without photos, that a folder's photos come newest first, and that a photo opens in the
 * viewer. They also check that id lookups close their cursors, that folder thumbnails resolve, and
 * what the photo dialog shows for its edge cases.
 */
package com.telverel.file.photo;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telverel.TestSupport;
import com.telverel.file.FileInfoList;
import com.telverel.file.FolderInfoList;
import com.telverel.file.GalleryViewerFragment;
import com.telverel.media.MediaProviderStandIn;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.MainApplication;
import com.casio.c_mirroring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private File mExternal;

    /**
     * Writes a real image file so its path exists on disk, then inserts a MediaStore row that
     * points at it. The returned id is the last segment of the inserted row's URI, so a URI ending
     * in /5 yields 5.
     */
    private long addImage(String path, String mime, long modified) throws Exception {
        File file = new File(mExternal, path);
        file.getParentFile().mkdirs();
        // The ImageIO format follows the MIME type only for image/png. Any other MIME type,
        // image/gif included, is written as JPEG, so only the mime_type column tells such an entry
        // apart.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), mime.equals("image/png") ? "png" : "jpg", file);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("mime_type", mime);
        // date_modified drives the newest-first order checked later, so Camera shows b (300), then
        // c (200), then a (100).
        values.put("date_modified", modified);
        return Long.parseLong(MainApplication.getInstance().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    @Before
    public void addPhotos() throws Exception {
        Robolectric.setupContentProvider(MediaProviderStandIn.class, MediaStore.AUTHORITY);
        // Grants the media read permission, so the code under test sees it as held.
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        mExternal = Environment.getExternalStoragePublicDirectory("");
        addImage("DCIM/Camera/a.jpg", "image/jpeg", 100);
        addImage("DCIM/Camera/b.jpg", "image/jpeg", 300);
        addImage("DCIM/Camera/c.png", "image/png", 200);
        addImage("Pictures/Trip/d.jpg", "image/jpeg", 50);
        // e.jpg has the newest date of all but sits in a dot folder, so it must appear in no
        // folder list. That leaves Camera with three photos and Trip with one.
        addImage("Pictures/.hidden/e.jpg", "image/jpeg", 400);
    }

    /**
     * Collects each grid item's file name in adapter order, which is the display order that is
     * checked against the dates.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((FileInfoList) grid.getAdapter().getItem(i)).name);
        return names;
    }

    /**
     * Clicks a folder row, which shows DialogPhotoListFragment, and then waits, because the grid
     * fills on the looper after the click. The count of 3 fits only the Camera folder.
     */
    private static GridView openFolder(MainActivity activity, ListView folders, int position) throws Exception {
        TestSupport.clickRow(folders, position);
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogPhotoListFragment");
        final GridView grid = (GridView) fragment.getDialog().findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
        return grid;
    }

    @Test
    public void foldersOpenTheirPhotosNewestFirstAndAPhotoOpensInTheViewer() throws Exception {
        MainActivity activity = TestSupport.launch();
        // Home row 1 is Photo in the home order ScreenMirroring, Photo, Browser, Setting, and
        // clicking it opens the folder list.
        TestSupport.clickRow((ListView) activity.findViewById(android.R.id.list), 1);
        assertEquals(6, activity.getCurrentFragmentID());
        ListView folders = (ListView) activity.findViewById(android.R.id.list);
        // Only Camera and Trip are listed: .hidden is left out even though it holds the newest
        // image.
        assertEquals(Arrays.asList("Camera", "Trip"), TestSupport.rowTexts(folders, R.id.folder_name));
        assertEquals(Arrays.asList("3", "1"), TestSupport.rowTexts(folders, R.id.folder_count));

        GridView grid = openFolder(activity, folders, 0);
        // Newest first by date_modified: b at 300, c at 200, a at 100.
        assertEquals(Arrays.asList("b.jpg", "c.png", "a.jpg"), names(grid));
        // The dialog's back button is reached through the grid's root view. Closing the dialog
        // must remove the fragment and leave the folder list showing.
        grid.getRootView().findViewById(R.id.back).performClick();
        TestSupport.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("DialogPhotoListFragment"));
        assertEquals(6, activity.getCurrentFragmentID());

        grid = openFolder(activity, folders, 0);
        // Position 1 is c.png. The viewer must receive that position and all three photos of the
        // folder, and its content description names the shown file.
        grid.performItemClick(null, 1, 0);
        TestSupport.idle();
        assertEquals(1, activity.getCurrentFragmentID());
        GalleryViewerFragment viewer = (GalleryViewerFragment) activity.getFragmentManager().findFragmentById(R.id.detailLayout);
        assertEquals(1, viewer.getArguments().getInt(GalleryViewerFragment.PHOTOS_POSITION));
        assertEquals(3, viewer.getArguments().getParcelableArrayList(GalleryViewerFragment.PHOTOS).size());
        assertEquals("c.png", viewer.getView().getContentDescription());
    }

    @Test
    public void foldersWithoutANameOrAPhotoAndDotFoldersAreLeftOut() throws Exception {
        // Anim holds only a GIF, which the folder list does not count as a photo, so Anim must not
        // appear.
        addImage("Pictures/Anim/f.gif", "image/gif", 10);
        ContentValues unnamed = new ContentValues();
        unnamed.put("_data", new File(mExternal, "Download/g.jpg").getPath());
        unnamed.put("mime_type", "image/jpeg");
        // This row has a bucket id but a null display name, so its folder has no name and must be
        // left out. Its file is never written to disk.
        unnamed.put("bucket_id", "77");
        unnamed.putNull("bucket_display_name");
        MainApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, unnamed);

        List<String> names = new ArrayList<String>();
        for (FolderInfoList folder : PhotoFileGetter.getPhotoFolderList(MainApplication.getInstance()))
            names.add(folder.folder_name + " " + folder.folder_count + " " + new File(folder.folder_path).getName());
        // The last word of each entry is the file name in folder_path, which for Camera is b.jpg,
        // its newest image, and for Trip is d.jpg, its only image.
        assertEquals(Arrays.asList("Camera 3 b.jpg", "Trip 1 d.jpg"), names);
    }

    /** Keeps each cursor that it hands out. */
    public static class CursorKeepingProvider extends MediaProviderStandIn {
        /**
         * Static so the test can read the cursors made by the provider instance that Robolectric
         * creates. It may still hold cursors from an earlier test in this class.
         */
        static final List<Cursor> sCursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            sCursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void aPathLookupByIdClosesItsCursorFoundOrNot() throws Exception {
        // Swaps the cursor-keeping provider in for the media authority, so every query
        // PhotoFileGetter makes from here on is recorded.
        Robolectric.setupContentProvider(CursorKeepingProvider.class, MediaStore.AUTHORITY);
        CursorKeepingProvider.sCursors.clear();
        long id = addImage("DCIM/Camera/a.jpg", "image/jpeg", 100);
        assertEquals(new File(mExternal, "DCIM/Camera/a.jpg").getPath(), PhotoFileGetter.getFilePathWithID(MainApplication.getInstance(), String.valueOf(id), false));
        // An id with no row makes the lookup return null, but that lookup still opened a cursor
        // that must be closed. This gives two cursors in all, both checked below.
        assertNull(PhotoFileGetter.getFilePathWithID(MainApplication.getInstance(), String.valueOf(id + 1), false));
        assertEquals(2, CursorKeepingProvider.sCursors.size());
        for (Cursor cursor : CursorKeepingProvider.sCursors)
            assertTrue(cursor.isClosed());
    }

    @Test
    public void aFolderThumbnailIsItsFirstImagesAndNoneWithoutImages() throws Exception {
        long a = 1; // the first image added
        ContentValues thumbnail = new ContentValues();
        thumbnail.put("_data", "/thumbs/a.jpg");
        // Ties a MINI_KIND thumbnail row to image a. Its _data path is what the getter must hand
        // back.
        thumbnail.put("image_id", a);
        thumbnail.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
        MainApplication.getInstance().getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnail);

        // Camera's thumbnail resolves to the row above, returned as a file URI.
        assertEquals("file:///thumbs/a.jpg", PhotoFileGetter.getThumbnailPath(MainApplication.getInstance(), new File(mExternal, "DCIM/Camera").getPath()));
        File empty = new File(mExternal, "DCIM/Empty");
        empty.mkdirs();
        // A folder that exists on disk but has no MediaStore images yields null.
        assertNull(PhotoFileGetter.getThumbnailPath(MainApplication.getInstance(), empty.getPath()));
    }

    @Test
    public void aFolderRightUnderExternalStorageShowsAsDeviceStorageAndNoFolderShowsNoPhotos() throws Exception {
        MainActivity activity = TestSupport.launch();
        FolderInfoList folder = new FolderInfoList();
        folder.id = "1";
        folder.folder_name = "0";
        folder.folder_count = "1";
        folder.thumbnailID = "1";
        // folder_path is an image right under the external storage root, so the dialog's title is
        // the string checked below rather than the folder_name "0".
        folder.folder_path = new File(Environment.getExternalStorageDirectory(), "x.jpg").getPath();
        Bundle args = new Bundle();
        args.putParcelable(DialogPhotoListFragment.BUNDLE_FOLDER, folder);
        DialogPhotoListFragment dialog = new DialogPhotoListFragment();
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "dialog");
        TestSupport.idle();
        assertEquals("Device storage", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());

        DialogPhotoListFragment noFolder = new DialogPhotoListFragment();
        // With arguments that lack BUNDLE_FOLDER, the dialog still shows, but its grid is empty.
        noFolder.setArguments(new Bundle());
        noFolder.show(activity.getFragmentManager(), "noFolder");
        TestSupport.idle();
        assertEquals(0, ((GridView) noFolder.getDialog().findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
