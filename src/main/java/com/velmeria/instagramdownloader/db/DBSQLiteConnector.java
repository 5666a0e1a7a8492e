/*
 * Persists download records in the SQLite table named by dbItemNames, opened through
 * DBSQLiteHelper at schema version 2. insertItem is the write path: it tries a plain insert, and
 * when the unique ItemId already exists it falls back to updateItemWithoutKnowHisId, which finds
 * the row's _id through getItem and rewrites that row. The read methods open a database, store it
 * and the resulting cursor in fields, and return the cursor still open. Callers must finish with a
 * cursor before a later call here closes that database; close() shuts everything down through the
 * helper.
 */
package com.velmeria.instagramdownloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBSQLiteConnector {

    Context context;
    /**
     * Cursor from the most recent query method; each query overwrites it, and the caller that
     * received it is responsible for closing it.
     */
    Cursor cursor;
    /**
     * Connection opened by the most recent method; the write methods close it, while the read
     * methods leave it open so their cursor stays readable.
     */
    SQLiteDatabase database;
    DBSQLiteHelper helper;


    public DBSQLiteConnector(Context context) {
        this.context = context;
        Log.d(DBSQLiteConnector.class.getSimpleName(), "FavSQLiteConnector(Context context) ");
        // 2 is the schema version; a database created with a lower version goes through
        // DBSQLiteHelper.onUpgrade, which drops the table and its rows.
        helper = new DBSQLiteHelper(context, dbItemNames.DB_NAME, null, 2);
        Log.d(DBSQLiteConnector.class.getSimpleName(), " after  FavSQLiteConnector(Context context) ");
    }

    /**
     * Returns false only when the insert or the fallback update throws; a duplicate ItemId that is
     * updated instead still returns true.
     */
    public boolean insertItem(ContentValues values) {
        boolean result = true;

        database = helper.getWritableDatabase();
        try {
            long rowId = database.insert(dbItemNames.TABLE, null, values);
            // Closed before the fallback because updateItemWithoutKnowHisId opens its own writable
            // connection.
            database.close();
            // insert fails (-1) when the item already exists, so update it instead
            if (rowId == -1) {
                updateItemWithoutKnowHisId(values);
            }
        } catch (Exception error) {
            database.close();
            result = false;
        }
        return result;
    }


    /**
     * Updates the row whose ItemId equals the ItemId in values, found by a read through getItem;
     * when no row matches, nothing is written.
     */
    public void updateItemWithoutKnowHisId(ContentValues values) {
        Log.d("aaaaaaaaaa", "updateItem > enter ");
        String itemId = values.getAsString(dbItemNames.ITEM_ID);
        Log.d("aaaaaaaaaa", "itemId > " + itemId);
        Cursor cursor = getItem(itemId);
        if (cursor.getCount() > 0) {
            Log.d("aaaaaaaaaa", "enter if  > ");
            cursor.moveToFirst();
            int itemIdFromCursor = cursor.getInt(cursor.getColumnIndex(dbItemNames.ID));
            int itemStateFromCursor = cursor.getInt(cursor.getColumnIndex(dbItemNames.ITEM_STATE));

            ContentValues valuesNew = values;
            // keep the stored name when the existing item's state is set
            if (itemStateFromCursor != 0) {
                Log.d("aaaaaaaaaa", "enter if  2 > ");
                String oldName = cursor.getString(cursor.getColumnIndex(dbItemNames.ITEM_NAME));
                Log.d("aaaaaaaaaa", "values > " + values.toString());
                Log.d("aaaaaaaaaa", "values-" + dbItemNames.ITEM_STATE + " > " + values.getAsString(dbItemNames.ITEM_STATE));

                // Rebuilt copy: ItemId, ItemState and ItemType come from values and ItemName from
                // the stored row. A key missing from values, such as ItemType on the photo path,
                // reads as null and is written as NULL. Example: stored row _id 7 with state 1 and
                // name "clip.mp4", incoming state false and another name, so row 7 gets state
                // false and keeps "clip.mp4".
                valuesNew = new ContentValues();
                valuesNew.put(dbItemNames.ITEM_ID, values.getAsString(dbItemNames.ITEM_ID));
                valuesNew.put(dbItemNames.ITEM_STATE, values.getAsBoolean(dbItemNames.ITEM_STATE));
                valuesNew.put(dbItemNames.ITEM_TYPE, values.getAsBoolean(dbItemNames.ITEM_TYPE));
                valuesNew.put(dbItemNames.ITEM_NAME, oldName);

                Log.d("aaaaaaaaaa", "values > " + values.toString());
            }
            Log.d("aaaaaaaaaa", "values > " + valuesNew.toString());
            SQLiteDatabase database = helper.getWritableDatabase();
            // Targets the primary key read from the cursor, so only that one row changes.
            database.update(dbItemNames.TABLE, valuesNew, dbItemNames.ID + " = " + itemIdFromCursor, null);
            cursor.close();
            database.close();
        } else {
            // No match: closes the cursor and the connection that getItem left in the database
            // field.
            cursor.close();
            database.close();
        }
        Log.d("aaaaaaaaaa", "updateItem > out ");
    }

    /**
     * Deletes by the primary key _id, not by ItemId; the affected row count is only logged.
     */
    public void deletItem(int itemID) {
        database = helper.getWritableDatabase();
        int deletedRows = database.delete(dbItemNames.TABLE, dbItemNames.ID + " = " + itemID, null);
        Log.d("CHEK_DB_ERROR", "deledte result >>> " + deletedRows);
        database.close();
    }


    /**
     * Every column of every row; the caller closes the returned cursor.
     */
    public Cursor getAllItem() {
        Log.d(dbItemNames.CHECK_DB_ERROR, "BEFORE getAllPhotos()  ");

        database = helper.getReadableDatabase();
        Log.d(dbItemNames.CHECK_DB_ERROR, "MIDEL getAllPhotos()  ");
        cursor = database.query(dbItemNames.TABLE, null, null, null, null, null, null);
        Log.d(dbItemNames.CHECK_DB_ERROR, "AFTER getAllPhotos()  ");
        return cursor;
    }

    /**
     * Filters on the primary key _id, so the cursor holds at most one row.
     */
    public Cursor getOneItem(int id) {
        database = helper.getReadableDatabase();
        cursor = database.query(dbItemNames.TABLE, null, dbItemNames.ID + "=" + id, null, null, null, null);

        return cursor;
    }


    /**
     * Projects only the ItemId column, for every row.
     */
    public Cursor getItemId() {
        database = helper.getReadableDatabase();
        String[] columns = {dbItemNames.ITEM_ID};
        cursor = database.query(dbItemNames.TABLE, columns, null, null, null, null, null);

        return cursor;
    }


    /**
     * Same projection, limited to one ItemId through a bound argument; String.valueOf turns a null
     * itemId into the text "null".
     */
    public Cursor getItemId(String itemId) {
        database = helper.getReadableDatabase();
        String[] columns = {dbItemNames.ITEM_ID};

        cursor = database.query(dbItemNames.TABLE, columns, dbItemNames.ITEM_ID + "=?", new String[]{String.valueOf(itemId)}, null, null, null);

        return cursor;
    }


    /**
     * Full rows matching ItemId through a bound placeholder. Because ItemId is UNIQUE there is at
     * most one row; updateItemWithoutKnowHisId reads _id, ItemState and ItemName from it.
     */
    public Cursor getItem(String itemId) {

        // Select All Query
        database = helper.getReadableDatabase();

        String selectQuery = "SELECT  * " +
                " FROM " + dbItemNames.TABLE + " WHERE " + dbItemNames.ITEM_ID + "= ?";

        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(itemId)});
        return cursor;
    }


    /**
     * Closing the helper closes the database it opened, including the one behind any cursor still
     * held.
     */
    public void close() {
        if (helper != null)
            helper.close();
    }


}
