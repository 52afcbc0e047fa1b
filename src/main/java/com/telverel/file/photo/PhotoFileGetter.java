/*
 * Reads Android's MediaStore Files table to find image folders (buckets) and their images. Static
 * helpers list the buckets under a fixed set of public directories, take each bucket's newest
 * image for its id, count and path, and resolve thumbnail and file paths from content ids. Each
 * instance runs at most one AsyncTask at a time. That task lists one bucket's JPEG and PNG rows
 * newest first, from the external volume and then the internal one. It delivers them as
 * GalleryPhotoEvent posts on RxBus: intermediate batches are flagged false, and the final post
 * from onPostExecute is flagged true. startPhotoListTask cancels any earlier task before it starts
 * a new one.
 */
package com.telverel.file.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.telverel.file.FileGetter;
import com.telverel.file.FileInfoList;
import com.telverel.file.FolderInfoList;
import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.util.FileUtils;
import com.telverel.util.RxBus;
import com.telverel.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoFileGetter {
    private static final String TAG = PhotoFileGetter.class.getSimpleName();
    /**
     * Each listing queries both volumes and appends the internal results after the external ones.
     */
    private static final Uri EXTERNAL_URI = MediaStore.Files.getContentUri("external");
    private static final Uri INTERNAL_URI = MediaStore.Files.getContentUri("internal");
    /**
     * Public directories whose absolute paths become LIKE prefixes in getPhotoFolderList.
     */
    private static final String[] PHOTO_FOLDERS = {
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_PODCASTS};
    /**
     * MIME values that addImageSelection accepts as images.
     */
    private static final String[] PHOTO_MIME = {
            "image/jpeg",
            "image/png",
            "image/jpg"};
    /**
     * Used only by getFilePathWithID, which reads only the DATA column from it.
     */
    private static String[] FILE_PROJECTION = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE};
    private static final String ALBUM_SORT = "bucket_display_name ASC";
    /**
     * Newest first, so the first row of any bucket query is the most recently modified image.
     */
    private static final String PHOTO_SORT = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
    private PhotoRetrieveTask mPhotoTask;

    /**
     * Returns one FolderInfoList per bucket that has at least one matching image, external volume
     * first. The selection matches files of any type, and addToList drops the buckets without an
     * image.
     */
    public static ArrayList<FolderInfoList> getPhotoFolderList(Context context) {
        ArrayList<FolderInfoList> retList = new ArrayList<>();
        // The first projection entry is written into the SELECT list as it stands, so "DISTINCT
        // bucket_id" gives one row per bucket id and name pair. When DISTINCTisInvalid is true,
        // the plain column is used and addToList removes the repeats instead.
        String projection[] = new String[]{"DISTINCT bucket_id", "bucket_display_name"};
        if (true == MOPGlobal.DISTINCTisInvalid(context)) {
            projection[0] = "bucket_id";
        }
        String appName = Utility.getApplicationName(context);
        StringBuilder photoSelect = new StringBuilder();
        ArrayList<String> photoArgs = new ArrayList<>();
        boolean isAppended = false;
        // The app-name check only decides whether the MOPGlobal.AWINDFolder prefix is included;
        // the name itself never enters the query.
        if (appName != null && !appName.isEmpty()) {
            isAppended = true;
        }
        if (isAppended) {
            photoSelect.append(MediaStore.Files.FileColumns.DATA + " LIKE ? ");
            photoArgs.add(MOPGlobal.AWINDFolder + "%");
        }
        // isAppended makes every clause after the first start with OR. That gives 7 LIKE clauses
        // and 7 arguments with the app folder, or 6 of each without it.
        for (String folder : PHOTO_FOLDERS) {
            if (isAppended) {
                photoSelect.append(" OR ");
            } else {
                isAppended = true;
            }
            photoSelect.append(MediaStore.Files.FileColumns.DATA + " LIKE ? ");
            // A trailing "%" makes each argument a prefix match on the file's DATA path.
            photoArgs.add(Environment.getExternalStoragePublicDirectory(folder).getAbsolutePath() + "%");
        }
        Log.d(TAG, "PhotoFileGetter :: external file photoSelect = " + photoSelect.toString());
        Log.d(TAG, "PhotoFileGetter :: external file photoArgs = " + photoArgs.toString());
        Cursor cursor = context.getContentResolver().query(
                EXTERNAL_URI,
                projection,
                photoSelect.toString(),
                photoArgs.toArray(new String[photoArgs.size()]),
                ALBUM_SORT);
        Log.d(TAG, "PhotoFileGetter :: external file count = " + cursor.getCount());
        addToList(context, cursor, retList);
        cursor.close();


        // Same selection on the internal volume. Each addToList call has its own duplicate set, so
        // a bucket found on both volumes appears twice.
        cursor = context.getContentResolver().query(
                INTERNAL_URI,
                projection,
                photoSelect.toString(),
                photoArgs.toArray(new String[photoArgs.size()]),
                ALBUM_SORT);
        Log.d(TAG, "PhotoFileGetter :: internal file count = " + cursor.getCount());
        addToList(context, cursor, retList);
        cursor.close();

        return retList;
    }

    /**
     * Turns bucket rows into folders. It skips rows with a null id, repeated ids (only when
     * removeDup is set), null or dot-prefixed names, and buckets where no image is found. Each
     * bucket kept costs one extra query through getPhotoIDFromBucketID.
     */
    private static void addToList(Context context, Cursor cursor, ArrayList<FolderInfoList> retList) {
        boolean removeDup = MOPGlobal.DISTINCTisInvalid(context);
        int ID, name;
        Set<String> set = new HashSet<>();
        String idStr, nameStr;
        ID = cursor.getColumnIndex("bucket_id");
        name = cursor.getColumnIndex("bucket_display_name");
        while (cursor.moveToNext()) {
            idStr = cursor.getString(ID);
            if (null == idStr) {
                continue;
            }
            if (removeDup) {
                if (set.contains(idStr)) {
                    continue;
                }
                set.add(idStr);
            }
            FolderInfoList newFolder = new FolderInfoList();
            nameStr = cursor.getString(name);
            newFolder.folder_name = nameStr;
            if (newFolder.folder_name == null || newFolder.folder_name.startsWith(".")) continue;
            newFolder.id = idStr;
            FolderInfoList picInfo = getPhotoIDFromBucketID(context, idStr, null);
            if (picInfo != null) {
                newFolder.thumbnailID = picInfo.thumbnailID;
                newFolder.folder_count = picInfo.folder_count;
                newFolder.folder_path = picInfo.folder_path;
                if (newFolder.thumbnailID != null) {
                    retList.add(newFolder);
                }
            }
        }
        cursor.close();
    }

    /**
     * Queries the bucket's images newest first and returns the first row's id and path, plus the
     * row count as a string. For example, 3 images whose newest has id 42 give thumbnailID "42"
     * and folder_count "3". Returns null for a null id, a null cursor or no rows.
     */
    public static FolderInfoList getPhotoIDFromBucketID(Context context, String id, Cursor rowlist) {
        Cursor cursor;
        FolderInfoList result;
        if (null == id) {
            return null;
        }
        String projection[] = new String[]{MediaStore.Files.FileColumns._ID, "bucket_id", MediaStore.Files.FileColumns.DATA};
        StringBuilder photoSelect = new StringBuilder();
        ArrayList<String> photoArgs = new ArrayList<>();
        int photoindex, datapathindex;

        // Together with addImageSelection this gives "bucket_id = ? AND (mime_type = ? OR
        // mime_type = ? OR mime_type = ?)", with the bucket id followed by the three MIME values.
        photoSelect.append("bucket_id = ? ");
        photoArgs.add(id);
        addImageSelection(photoSelect, photoArgs);
        cursor = context.getContentResolver().query(
                EXTERNAL_URI,
                projection,
                photoSelect.toString(),
                photoArgs.toArray(new String[photoArgs.size()]),
                PHOTO_SORT);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();

        photoindex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        datapathindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

        result = new FolderInfoList();
        result.thumbnailID = cursor.getString(photoindex);
        result.folder_count = String.valueOf(cursor.getCount());
        result.folder_path = cursor.getString(datapathindex);
        cursor.close();
        return result;
    }

    /**
     * For a directory, it uses the first image FileUtils finds there, and returns null if there is
     * none; otherwise it uses the file itself. The image's content id then goes to
     * getThumbnailPathWithID, and the result comes back as a file URI string.
     */
    public static String getThumbnailPath(Context context, String filePath) {
        String thumbID;
        File file = new File(filePath);
        File image;
        if (file.isDirectory()) {
            image = FileUtils.getFirstImage(file.getAbsolutePath());
            if (image == null) {
                Log.w(FileGetter.class.getSimpleName(), "There is not image under " + filePath);
                return null;
            }
        } else {
            image = new File(filePath);
        }
        thumbID = String.valueOf(FileUtils.getImageContentID(context, image.getAbsolutePath()));
        return getThumbnailPathWithID(context, thumbID, true);
    }

    private static String getThumbnailPath(Context context, long id, boolean isUri) {
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                context.getContentResolver(),
                id,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        String path;
        cursor.moveToFirst();
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        cursor.close();
        if (isUri) {
            return Uri.fromFile(new File(path)).toString();
        } else {
            return path;
        }
    }

    /**
     * id must be a decimal string; Long.parseLong throws NumberFormatException for null or
     * non-numeric text.
     */
    public static String getThumbnailPathWithID(Context context, String id, boolean isUri) {
        Log.d(TAG, "getThumbnailPathWithID: " + id);
        return getThumbnailPath(context, Long.parseLong(id), isUri);
    }

    /**
     * Appends "AND (mime_type = ? OR ...)" with one argument per PHOTO_MIME entry. The leading AND
     * means the caller must already have written a clause, and the parentheses keep the ORs from
     * binding to that clause.
     */
    private static void addImageSelection(StringBuilder fileSelect, ArrayList<String> fileArgs) {
        for (int i = 0; i < PHOTO_MIME.length; i++) {
            if (i == 0) {
                fileSelect.append("AND (");
            } else {
                fileSelect.append(" OR ");
            }
            fileSelect.append(MediaStore.Files.FileColumns.MIME_TYPE + " = ?");
            fileArgs.add(PHOTO_MIME[i]);
            if (i == PHOTO_MIME.length - 1) {
                fileSelect.append(")");
            }
        }
    }


    /**
     * Looks up one external-volume row by _ID and returns its DATA path, or that path as a file
     * URI string. Returns null when no row matches.
     */
    public static String getFilePathWithID(Context context, String idStr, boolean isUri) {
        Cursor cursor = context.getContentResolver().query(
                EXTERNAL_URI,
                FILE_PROJECTION,
                MediaStore.Files.FileColumns._ID + " = ?",
                new String[]{idStr},
                null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            Log.w(FileGetter.class.getSimpleName(), "no thumbnail");
            return null;
        }
        int index;
        String thumb;
        cursor.moveToFirst();
        index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        thumb = cursor.getString(index);
        cursor.close();
        if (isUri) {
            return Uri.fromFile(new File(thumb)).toString();
        } else {
            return thumb;
        }
    }

    /**
     * Cancels any running task so only one listing feeds events from this getter.
     * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing behind
     * them on the default serial executor.
     */
    public void startPhotoListTask(Context context, String id) {
        if (mPhotoTask != null) mPhotoTask.cancel(true);
        StringBuilder photoSelect = new StringBuilder();
        ArrayList<String> photoArgs = new ArrayList<>();
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID
        };
        photoSelect.append("bucket_id = ?");
        photoArgs.add(id);
        addImageSelection(photoSelect, photoArgs);
        mPhotoTask = new PhotoRetrieveTask(context, projection, photoSelect.toString(), photoArgs, PHOTO_SORT);
        mPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopPhotoListTask() {
        if (mPhotoTask != null) mPhotoTask.cancel(true);
    }

    private class PhotoRetrieveTask extends AsyncTask<Void, List<FileInfoList>, List<FileInfoList>> {
        /**
         * Batch size; addToFileList posts a batch as soon as it holds this many rows.
         */
        private final static int REPORT_COUNT = 5000;
        private List<String> args;
        private String select, mOrder;
        private String[] projection;
        private Context mContext;

        public PhotoRetrieveTask(Context context, String[] projection, String select, List<String> args, String order) {
            this.projection = projection;
            this.select = select;
            this.args = args;
            this.mOrder = order;
            this.mContext = context;
        }

        @Override
        protected List<FileInfoList> doInBackground(Void... arg0) {
            Cursor cursor = mContext.getContentResolver().query(
                    EXTERNAL_URI,
                    projection,
                    select,
                    args.toArray(new String[args.size()]), mOrder);
            Log.d("AWSENDER", "File Getter :: external file count = " + cursor.getCount());
            List<FileInfoList> ret = addToFileList(cursor);
            cursor.close();
            RxBus.getDefault().post(new GalleryPhotoEvent(false, ret));


            cursor = mContext.getContentResolver().query(
                    INTERNAL_URI,
                    projection,
                    select,
                    args.toArray(new String[args.size()]), mOrder);
            Log.d("AWSENDER", "File Getter :: internal file count = " + cursor.getCount());
            ret = addToFileList(cursor);
            cursor.close();
            return ret;
        }

        /**
         * Builds one FileInfoList per row and posts a batch at each REPORT_COUNT rows; the rows
         * after the last full batch are returned. On cancellation the loop stops early, and
         * because AsyncTask calls onCancelled instead of onPostExecute, no final true event
         * follows.
         */
        private List<FileInfoList> addToFileList(Cursor cursor) {
            int index, IDindex;
            String filePath, fileName, IDStr;
            List<FileInfoList> ret = new ArrayList<>();
            index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            IDindex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            while (cursor.moveToNext()) {
                if (isCancelled()) break;
                filePath = cursor.getString(index);
                // For "/a/b.jpg", name is "b.jpg" and type is "jpg". With no dot, dotIndex is -1 and
                // type becomes the whole path.
                int dotIndex = filePath.lastIndexOf(".");

                // With no "/" in the path, lastIndexOf gives -1 and the name is the whole path.
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                File f = new File(filePath);
                FileInfoList fi = new FileInfoList();
                IDStr = cursor.getString(IDindex);

                fi.ID = IDStr;
                fi.filePath = f.getAbsolutePath();
                fi.name = fileName;
                fi.type = filePath.substring(dotIndex + 1);
                ret.add(fi);
                // post results in batches so the list fills in progressively
                if (ret.size() >= REPORT_COUNT) {
                    RxBus.getDefault().post(new GalleryPhotoEvent(false, ret));
                    // A fresh list is started after each post, because the posted list now belongs
                    // to the subscriber and later rows must not change it.
                    ret = new ArrayList<>();
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<FileInfoList> ret) {
            RxBus.getDefault().post(new GalleryPhotoEvent(true, ret));
        }
    }

}
