/*
 * Creates and versions the item table used by DBSQLiteConnector. onCreate runs the DATABASE_CREATE
 * statement on a new database, and onUpgrade handles a version increase by dropping the table and
 * rebuilding it empty through onCreate.
 */
package com.velmeria.instagramdownloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBSQLiteHelper extends SQLiteOpenHelper {

    public DBSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(DBSQLiteHelper.class.getSimpleName(), "onCreate(SQLiteDatabase db) ");
        db.execSQL(dbItemNames.DATABASE_CREATE);
        Log.d(DBSQLiteHelper.class.getSimpleName(), "onCreate(SQLiteDatabase db) ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DBSQLiteHelper.class.getSimpleName(),
                "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        Log.d(DBSQLiteHelper.class.getSimpleName(), "onUpgrade(SQLiteDatabase db) ");

        // IF EXISTS keeps the drop from failing when the table was never created; every stored row
        // is lost at this step.
        db.execSQL("DROP TABLE IF EXISTS " + dbItemNames.TABLE );
        Log.d(DBSQLiteHelper.class.getSimpleName(), "onUpgrade(SQLiteDatabase db) ");

        onCreate(db);
    }
}
