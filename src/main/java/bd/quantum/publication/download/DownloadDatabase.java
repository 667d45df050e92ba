/*
 * Keeps a small SQLite table that pairs each DownloadManager enqueue id with a file name. Callers
 * put a row after enqueuing a download, and isDownloadOnGoing and getEnqueue look rows up by file
 * name. getFileName and getEnqueueArray read rows back, and the completion receiver removes a row
 * by its id. The table has no key, so the same id or name can be stored twice.
 */
package bd.quantum.publication.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class works as a helper in downloading file.
 * So that onDownloadComplete Listener can catch the
 * download url. It works exclusively with DownloadManager
 * of android.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static final String TAG = "DownloadDB";
    private static final String DB_NAME = "_download.db";
    private static final int VERSION = 1;
    private static final String TABLE_NAME = "_download_table";


    public DownloadDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public long getEnqueue(String filename) {
        // Returns 0 when no row has this file name; with duplicates, the first row the cursor
        // yields wins.
        long enqueue = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE filename = ?", new String[]{ filename });
        if(c.moveToFirst()) {
            enqueue = c.getLong(c.getColumnIndex("enqueue"));
        }
        c.close();
        db.close();
        return enqueue;
    }

    public boolean isDownloadOnGoing(String filename) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where filename = ?",
                new String[]{ filename });
        boolean filenameExists = cursor.moveToFirst();
        cursor.close();
        return filenameExists;
    }

    public String getFileName(long enqueue) {
        // An unknown id yields the empty string, not null.
        String fileName = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE enqueue = ?", new String[]{String.valueOf(enqueue)});
        if(c.moveToFirst()) {
            fileName = c.getString(c.getColumnIndex("filename"));
        }
        c.close();
        db.close();
        return fileName;
    }

    public long[] getEnqueueArray() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        // The array is sized from the row count, so an empty table gives a zero-length array; ids
        // are stored in cursor order.
        long[] enqueueArray = new long[c.getCount()];
        if(c.moveToFirst()) {
            int i = 0;
            do {
                Log.d(TAG,
				        c.getString(c.getColumnIndex("enqueue")) + "->" +
					    c.getString(c.getColumnIndex("filename"))
				);
                enqueueArray[i++] = c.getLong(c.getColumnIndex("enqueue"));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return enqueueArray;
    }

    public void remove(long enqueue) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row with this id; an unknown id changes nothing.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE enqueue = ?", new String[] { String.valueOf(enqueue) });
        Log.d(TAG, "DELETE FROM " + TABLE_NAME + " WHERE enqueue = ? -> "+ String.valueOf(enqueue));
        db.close();
    }

    public void put(long enqueue, String fileName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("enqueue", enqueue);
        cv.put("filename", fileName);
        // insertOrThrow throws SQLException when the insert fails, instead of returning -1.
        db.insertOrThrow(TABLE_NAME, null, cv);
        db.close();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(enqueue INTEGER,filename TEXT)");
    }

    /**
     * With VERSION at 1 this does not run, and a later version bump would leave the old table as
     * it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
