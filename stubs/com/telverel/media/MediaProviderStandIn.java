/*
 * Stand-in for Android's media provider, which is the host's and not this app's: Robolectric's
 * own keeps one table for every volume and URI, so the external and internal queries of
 * PhotoFileGetter would both see every file. This one answers those queries from SQLite, per
 * volume, with the caller's projection, selection, arguments and order. Only the tests and
 * AppLauncher register it (Robolectric.setupContentProvider(MediaProviderStandIn.class, "media")).
 *
 * URIs: content://media/<volume>/file[/<id>], .../images/media[/<id>], .../images/thumbnails.
 * An inserted file gets the bucket of its folder, as the real provider gives it, unless the
 * values name one.
 */
package com.telverel.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProviderStandIn extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT, _data TEXT, _size INTEGER, "
                + "date_modified INTEGER, media_type INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT)");
        mDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT, _data TEXT, "
                + "image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "files";
    }

    private static boolean isImages(Uri uri) {
        return uri.getPathSegments().contains("images") && table(uri).equals("files");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder("volume_name = ?");
        args.add(uri.getPathSegments().get(0));
        if (isImages(uri))
            where.append(" AND media_type = 1");
        if (uri.getLastPathSegment().matches("\\d+")) {
            where.append(" AND _id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null)
            where.append(" AND (").append(selection).append(")");
        if (selectionArgs != null)
            args.addAll(Arrays.asList(selectionArgs));
        return mDb.query(table(uri), projection, where.toString(), args.toArray(new String[args.size()]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume_name", uri.getPathSegments().get(0));
        if (table(uri).equals("files") && !row.containsKey("bucket_id")) {
            File folder = new File(row.getAsString("_data")).getParentFile();
            row.put("bucket_id", String.valueOf(folder.getPath().toLowerCase().hashCode()));
            row.put("bucket_display_name", folder.getName());
            if (isImages(uri))
                row.put("media_type", 1);
        }
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
