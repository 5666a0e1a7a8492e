package com.velmeria.instagramdownloader.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The history provider at dbItemNames.AUTHORITY, over DBSQLiteConnector. Every call works on the
 * whole item table: insert adds a row or updates the row with the same ItemId, delete takes the
 * row's _id as the selection string, and query returns every row. Each change notifies
 * URI_DB_PROVIDER, which the query cursors watch.
 */
public class ItemContentProvider extends ContentProvider {

    DBSQLiteConnector connector;

    @Override
    public boolean onCreate() {
        connector = new DBSQLiteConnector(getContext());
        return true;
    }

    /**
     * Synchronized with the changes, and the cursor is counted here, because insert and delete
     * close the shared database, and a cursor can only fill its window while it is open.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        Cursor cursor = connector.getAllItem();
        cursor.getCount();
        cursor.setNotificationUri(getContext().getContentResolver(), dbItemNames.URI_DB_PROVIDER);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        connector.insertItem(values);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    /**
     * The selection is the _id of the row to delete, as a plain number string.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        connector.deletItem(Integer.parseInt(selection));
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    /**
     * Nothing updates through the provider: repeated inserts of an ItemId update its row instead.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
