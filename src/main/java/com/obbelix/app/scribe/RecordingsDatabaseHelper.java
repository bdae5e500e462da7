/*
 * Creates the SQLite schema when the database is first opened: a recordings table linking a file
 * path to a call-log id with a favourite flag and a note, and a calls table copying call-log
 * fields.
 */
package com.obbelix.app.scribe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordingsDatabaseHelper extends SQLiteOpenHelper {

    public RecordingsDatabaseHelper(Context context, String name,
                                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table recordings (id integer primary key autoincrement,"
                + "filepath" + " text,callogid integer,fav integer,note text" + ");");
        db.execSQL("create table calls (id integer primary key autoincrement,"
                + "callid" + " integer,number text,date text,duration text,cashedname text,type text" + ");");
    }

    /**
     * Nothing runs here, so raising the version number leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
