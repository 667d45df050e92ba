/*
 * Allocates and tracks notification ids in a one-table SQLite database. getNewId reads the aid of
 * the most recently inserted row, adds one and stores the result, and removeId deletes rows by
 * aid. Each public call opens and closes its own database connection.
 */
package bd.quantum.publication.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotificationIdManager extends SQLiteOpenHelper {

    private static final String TAG = "NotificationIdManager";
    private static final String DB_NAME = "notificationId.db";
    private static final int DB_VERSION = 1;
    /**
     * The first id handed out is this value plus one, which is 193.
     */
    private static final int DEFAULT_INITIAL_ID = 192;


    public NotificationIdManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Worked example: on an empty table getLatestId returns 0, so the id becomes 192 and then 193.
     * The next call reads 193 and returns 194. If 194 is removed, the latest row is 193 again, so
     * 194 is handed out once more.
     */
    public int getNewId(){

        int newId = getLatestId();

        if(newId==0){
            newId = DEFAULT_INITIAL_ID;
        }

        ++newId;

        insertIdToDb(newId);

        Log.d(TAG,"New Id : "+newId);
        return newId;
    }


    private void insertIdToDb(int newId){

        ContentValues values = new ContentValues();
        values.put("aid",newId);


        SQLiteDatabase db = getWritableDatabase();
        db.insert("idList",null,values);
        db.close();
    }

    /**
     * Orders by the autoincrement row id, not by aid, and returns 0 when the table is empty.
     */
    private int getLatestId(){

        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM idList ORDER BY id DESC LIMIT 1;";

        Cursor cursor = db.rawQuery(query,null);

        int val = 0;

        if(cursor.moveToFirst()){
            int index = cursor.getColumnIndex("aid");
            val = cursor.getInt(index);
        }

        cursor.close();
        db.close();
        return val;
    }

    public void removeId(int aid){

        Log.d(TAG,"Removing id : "+aid);
        SQLiteDatabase db = getWritableDatabase();
        db.delete("idList"," aid = "+aid,null);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. SQLite table names are
        // case-insensitive, so idlist here and idList in the queries name the same table.
        String query = "create table if not exists idlist(id integer not null primary key autoincrement,aid integer)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
