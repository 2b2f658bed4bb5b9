package com.dorsafen.uk.jado.googleassist.database;

import android.app.SearchManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * SQLite store behind IonGoogleAssistProvider: the "video" table holds the columns of the
 * provider's projection map; "AlarmLog" and "Settings" have no columns that the app reads, so they
 * hold a plain time/message log and name/value pairs.
 */
public class IonGoogleAssistDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ion_google_assist.db";
    private static final int DATABASE_VERSION = 1;

    public IonGoogleAssistDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + SearchManager.SUGGEST_COLUMN_TEXT_1 + " TEXT, "
                + SearchManager.SUGGEST_COLUMN_TEXT_2 + " TEXT, "
                + "video_url TEXT, "
                + SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE + " TEXT, "
                + "video_type TEXT, "
                + SearchManager.SUGGEST_COLUMN_CONTENT_TYPE + " TEXT, "
                + SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR + " TEXT, "
                + SearchManager.SUGGEST_COLUMN_INTENT_ACTION + " TEXT)");
        db.execSQL("CREATE TABLE AlarmLog (" + BaseColumns._ID + " INTEGER PRIMARY KEY, time INTEGER, message TEXT)");
        db.execSQL("CREATE TABLE Settings (" + BaseColumns._ID + " INTEGER PRIMARY KEY, name TEXT UNIQUE, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
