/*
 * Keeps received notification messages in one SQLite table inside the TartiWeb.db file. The
 * constructor opens the database right away, so the table exists before any other call. insertData
 * adds one row, getAllData returns a cursor over every row, and cleanDB empties the table.
 */
package norrotor.src.tartiweb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "TartiWeb.db";
    public static final String TABLE_NAME = "notifmessage";
    public static final String COL1 = "ID";
    public static final String COL2 = "MESSAGE";
    public static final String COL3 = "TITLE";
    public static final String COL4 = "DATE";
    public static final String COL5 = "URL";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        SQLiteDatabase db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is UNIQUE, so a second insert with an ID already present fails. URL falls back to the
        // literal 'url' only when the column is left out; a null url breaks NOT NULL and the
        // insert fails.
        db.execSQL("create table " + TABLE_NAME + " (" + COL1 + " TEXT UNIQUE, " + COL2 + " TEXT, " + COL3 + " TEXT, " + COL4 + " TEXT, " + COL5 + " TEXT NOT NULL DEFAULT 'url')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldi, int newi) {
        // Dropping before recreating discards every stored message on a version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public boolean insertData(String id, String message, String title, String date, String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL1, id);
        contentValues.put(COL2, message);
        contentValues.put(COL3, title);
        // DATE always holds the time of insertion, formatted as day-month-year hours:minutes.
        contentValues.put(COL4, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
        contentValues.put(COL5, url);

        // insert returns -1 when SQLite rejects the row, for example on a duplicate ID, and that
        // maps to false.
        long result = db.insert(TABLE_NAME, null, contentValues);
        if (result == -1) {
            return false;
        } else {
            return true;
        }
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("select * from " + TABLE_NAME, null);
    }

    public void cleanDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
    }
}
