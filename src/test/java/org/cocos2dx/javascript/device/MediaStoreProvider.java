package org.cocos2dx.javascript.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Plays the device's media store (authority "media") or downloads provider ("downloads") on a
 * table of files: a scanned or inserted file gets a content URI, and a query of that URI, or of
 * the whole table with a selection, answers the file's path, as the device does.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Plays MediaStore.scanFile: arg is the file's path, and the new row's URI goes back under
        // EXTRA_STREAM, where scanFile reads it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, arg);
        Bundle out = new Bundle();
        // Always the external images URI, whatever this instance's authority.
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id becomes the URI's last segment.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String last = uri.getLastPathSegment();
        // A URI ending in digits, such as .../images/media/12, limits the query to row 12 on top
        // of any selection; other URIs query the whole table.
        if (last.matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{last});
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
