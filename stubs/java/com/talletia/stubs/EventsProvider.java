// Stand-in for the system's calendar provider, authority com.android.calendar (see README).
package com.talletia.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import org.robolectric.Robolectric;

/**
 * Stand-in for the system's calendar provider (authority com.android.calendar): an in-memory
 * SQLite events table with the columns the widget reads. query runs the caller's projection,
 * selection and sort order as given; insert takes its values as parameters and tells the
 * observers of the events URI.
 */
public class EventsProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers a new, empty provider under CalendarContract.AUTHORITY. */
    public static void register() {
        Robolectric.setupContentProvider(EventsProvider.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, dtstart INTEGER, dtend INTEGER,"
                + " title TEXT, description TEXT, rrule TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The URI is ignored, so every query reads the single events table, whereas the system
        // calendar provider chooses its table or view by the URI.
        return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("events", null, values);
        getContext().getContentResolver().notifyChange(Events.CONTENT_URI, null);
        return ContentUris.withAppendedId(Events.CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
