/*
 * Stores string settings as key and value rows in one SQLite table, reached through a single
 * instance built on the application context. get inserts a missing key with a null value and
 * returns an empty string. update relies on that by calling get first, so its UPDATE always finds
 * a row; for example, update("x","y") on an empty table inserts x, then sets its value to y.
 */
package bd.quantum.publication.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuantumPreference extends SQLiteOpenHelper {

    static QuantumPreference instance;
    static String DB_NAME = "_control_center";
    static String TABLE_NAME = "_table";
    static String COL_KEY = "_key";
    static String COL_VALUE = "_value";

    static String STARTED = "STARTED";
    static String CLOSED = "CLOSED";

     enum EVENTS {
        MAIN_ACTIVITY_STARTED, MAIN_ACTIVITY_CLOSED
    }

    /**
     * Holding the application context lets the shared instance outlive the Activity that first
     * asked for it.
     */
    public static QuantumPreference getInstance (Context context) {
        if (instance==null) {
            instance = new QuantumPreference(context);
        }
        return instance;
    }

	public static String get (Context context, String keyword) {
    	return getInstance(context).get(keyword);
	}

	public static void update (Context context, String keyword, String data) {
    	getInstance(context).update(keyword,data);
	}
    
    public QuantumPreference(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

    public void update(String keyword, String value) {
        // first check if this key exists or not
        get(keyword); // add key and try to retrieve if not exists
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_VALUE,value);
        db.update(TABLE_NAME,values,COL_KEY+"=?", new String[]{keyword});
    }

    /**
     * The table has no unique key, so when a key has duplicate rows only the first is read, while
     * update changes them all.
     */
    public String get (String keyword) {
        String query = "SELECT * FROM "+TABLE_NAME+" WHERE "+COL_KEY+"= ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{keyword});
        if (cursor.getCount()==0) { // not exists. add record
            cursor.close();
            add(keyword);
            return "";
        }
        cursor.moveToNext();
        int column = cursor.getColumnIndex(COL_VALUE);
        String value = cursor.getString(column);
        cursor.close();
        if (value==null) return "";
        return value;
    }

    public void add (String key) {
        ContentValues values = new ContentValues();
        values.put(COL_KEY,key);
        SQLiteDatabase db = getWritableDatabase();
        db.insertOrThrow(TABLE_NAME,null,values);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "CREATE TABLE IF NOT EXISTS "
                +TABLE_NAME+"("
                +COL_KEY+" TEXT, "
                +COL_VALUE+" TEXT)";
		db.execSQL(query);
	}

	/**
	 * Dropping the table discards every stored value; this runs only when the version passed to
	 * the constructor, now 1, is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		onCreate(db);		
	}

}
