/*
 * A content provider over an in-memory SQLite database with two tables, images and thumbnails,
 * which JournalTestBase registers under the media authority. Each call picks its table from the
 * URI path. query records every thumbnails cursor it returns, so tests can check that each one was
 * closed. insert returns the URI with the new row id appended.
 */
package com.zalribex.android.journal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's media store as these screens use it (images with their file path, date and place;
 * mini thumbnails), kept in memory; the platform's own provider refuses writes to _data.
 */
public class MediaRows extends ContentProvider {

    private SQLiteDatabase db;
    /** The thumbnail cursors handed out, in order. */
    public final java.util.List<Cursor> thumbnailCursors = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory and is gone when the provider is.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, title TEXT,"
            + " date_added INTEGER, latitude REAL, longitude REAL, orientation INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER,"
            + " width INTEGER, height INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPath().contains("thumbnails") ? "thumbnails" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Cursor c = db.query(table(uri), projection, selection, args, null, null, order);
        if (table(uri).equals("thumbnails"))
            thumbnailCursors.add(c);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI, so callers read it back from the last path
        // segment, as albumImage does.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is answered with the JPEG type.
        return "image/jpeg";
    }
}
