/*
 * Stores AppItem rows in a local SQLite database named newapps. Two tables share one schema with
 * url as the primary key, and the methods shown read, add and clear rows only in newapps_table.
 * Each method opens the database, does one operation and closes it again.
 */
package com.elrovik.background.changer.eraser.autobackground.newapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AppsDbHelper extends SQLiteOpenHelper {
    private static String dbName = "newapps";
    private static String bannersTableName = "banners_table";
    private static String newAppsTableName = "newapps_table";

    public AppsDbHelper(Context context) {
        super(context, dbName, null, 1);

    }


    /**
     * Reads every row of newapps_table into a new list in the order SQLite returns them. Columns
     * are read by position, which matches url, name, icon as created. An empty table gives an
     * empty list.
     */
    public ArrayList<AppItem> loadApps() {
        ArrayList<AppItem> appDataList = new ArrayList<>();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        Cursor cursor = writableDatabase.rawQuery("Select * From " + newAppsTableName, null);
        if (cursor.moveToFirst()) {
            do {
                AppItem appData = new AppItem();
                appData.setUrl(cursor.getString(0));
                appData.setName(cursor.getString(1));
                appData.setIcon(cursor.getString(2));
                System.out.println("sss :newappsData " + cursor.getString(0)+" "+cursor.getString(2));
                appDataList.add(appData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        writableDatabase.close();
        return appDataList;
    }


    public void insertApp(AppItem appData) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", appData.getUrl());
        contentValues.put("name", appData.getName());
        contentValues.put("icon", appData.getIcon());
        // url is the primary key, so inserting a url already present fails and insert returns -1,
        // which is only printed.
        long insert = writableDatabase.insert(newAppsTableName, null, contentValues);
        System.out.println("sss :newappsData " + insert);
        writableDatabase.close();
    }

    /**
     * Removes every row of newapps_table and keeps the table for later inserts.
     */
    public void clearApps() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("Delete From " + newAppsTableName);
        writableDatabase.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create Table banners_table (url text primary key, name text,icon text)");
        db.execSQL("Create Table newapps_table (url text primary key, name text,icon text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them, so stored rows are lost.
        db.execSQL("Drop Table if exists " + bannersTableName);
        db.execSQL("Drop Table if exists " + newAppsTableName);
        onCreate(db);
    }
}
