package com.telverel.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

public class FileUtils {
    /**
     * The first JPEG or PNG file of the folder by name, or null when it holds none.
     */
    public static File getFirstImage(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null)
            return null;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
                return file;
        }
        return null;
    }

    /**
     * The media store _ID of the image at that path, or -1 when the store does not hold it.
     */
    public static long getImageContentID(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst())
                id = cursor.getLong(0);
            cursor.close();
        }
        return id;
    }
}
