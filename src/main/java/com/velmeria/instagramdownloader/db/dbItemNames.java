/*
 * Holds the names shared by the database code, the content provider URI and the download screens:
 * the database file, the table and column names, and the CREATE statement built from them.
 */
package com.velmeria.instagramdownloader.db;

import android.net.Uri;

public class dbItemNames {

    public static final String DB_NAME = "ItemDB.db";
    public static final String AUTHORITY = "com.velmeria.instagramdownloader.db.provider";
    public static final String SCHEME = "content://";
    public static final String DB_URI_STRING = SCHEME + AUTHORITY + "/item";
    public static final Uri URI_DB_PROVIDER = Uri.parse(DB_URI_STRING);

    public static final String TABLE = "ItemTable";
    public static final String ID = "_id";
    public static final String ITEM_ID = "ItemId";
    public static final String ITEM_NAME = "ItemName";
    public static final String ITEM_STATE = "ItemState";
    public static final String ITEM_TYPE = "ItemType";

    /**
     * ItemId is TEXT NOT NULL UNIQUE, which makes a second insert of the same code fail and
     * triggers the update fallback in insertItem.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ITEM_ID + " TEXT NOT NULL UNIQUE," + ITEM_NAME + "  TEXT," + ITEM_TYPE + " BOOLEAN," + ITEM_STATE + " BOOLEAN);";

    public static final String CHECK_DB_ERROR = "CHEK_DB_ERROR";


}
