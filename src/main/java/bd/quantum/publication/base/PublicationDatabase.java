/*
 * Serves publication rows from a local SQLite table whose text columns are taken from the jsonKeys
 * string array when the file is created. A single instance is set up by initInstance and shared
 * through getInstance, and it owns a ContentCache built from the same context. Lookups return row
 * ids, single field values or whole rows wrapped as Publication objects. getNewestTime reports the
 * latest published date as a Unix time. Every public query is synchronized on the instance and
 * opens and closes its own database handle.
 */
package bd.quantum.publication.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import bd.quantum.publication.R;
import bd.quantum.publication.lib.TimeConverter;
import bd.quantum.publication.search.ContentCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicationDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "_publication.db";
    private static final String TABLE_NAME = "_publications";
    private static final int DB_VERSION = 1;
    private static final String TAG = "PublicationDatabase";

    private Context mContext;
    private static PublicationDatabase instance;
    private ContentCache contentCache;

    public static PublicationDatabase getInstance() {
        return instance;
    }

    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new PublicationDatabase(context);
        }
    }

    private PublicationDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        contentCache = new ContentCache(context);
    }

    public ContentCache getContentCache() {
        return contentCache;
    }

    /**
     * Yields null when no row has this id.
     */
    public synchronized Publication getPublicationBy(int row) {
        String[] argument = {String.valueOf(row)};
        String sql = "SELECT * FROM _publications WHERE id = ?";
        return getPublicationBy(sql, argument);
    }

    private synchronized Publication getPublicationBy(String sql, String[] argument) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, argument);
        HashMap<String, String> hashMap = getHashMapFrom(cursor);
        Publication pub = null;
        if (hashMap != null) {
            pub = new Publication(hashMap);
        }
        cursor.close();
        database.close();
        return pub;
    }

    /**
     * Returns 0 when no row matches or the value can't be parsed; SQLite autoincrement ids start
     * at 1, so 0 never names a real row.
     */
    public synchronized int getId(String nodeId) {
        String sql = "SELECT id FROM _publications WHERE nod_node_id = ?";
        String[] arg = {nodeId};
        int id = 0;
        try {
            String value = getFieldValue(sql, arg, "id");
            id = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private synchronized String getFieldValue(String sql, String[] argument, String fieldName) {
        String value = null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, argument);
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(fieldName);
            value = cursor.getString(index);
        }
        cursor.close();
        database.close();
        return value;
    }

    public synchronized int[] getIdList() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        int[] ids = getIdListBy(cursor);
        cursor.close();
        database.close();
        return ids;
    }

    /**
     * Matches the tag as a substring of the tags column, so "book" also matches a row tagged
     * "ebook"; % and _ inside the tag act as LIKE wildcards.
     */
    public synchronized int[] getIdListBy(String tag) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + Publication.COL_TAGS + " LIKE ?";
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + tag + "%"});
        int[] ids = getIdListBy(cursor);
        cursor.close();
        database.close();
        return ids;
    }

    public synchronized int getRowCount() {
        String sql = "SELECT count(*) AS count FROM " + TABLE_NAME;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        // A count query always returns one row, so moving to it needs no check; a read failure
        // leaves the count at 0.
        cursor.moveToFirst();
        int count = 0;
        try {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        database.close();
        return count;
    }

    /**
     * Shared by both id-list queries; the caller owns the cursor and closes it after this returns,
     * and an empty result gives an empty array.
     */
    private synchronized int[] getIdListBy(Cursor cursor) {
        int[] idList = new int[cursor.getCount()];
        if (cursor.moveToFirst()) {
            int counter = 0;
            do {
                int index = cursor.getColumnIndex("id");
                idList[counter++] = cursor.getInt(index);
            } while (cursor.moveToNext());
        }
        return idList;
    }

    /**
     * Column names are collected first so that every column of the first row is copied as a
     * string; null is returned when the cursor has no rows, which getPublicationBy turns into a
     * null Publication.
     */
    private synchronized HashMap<String, String> getHashMapFrom(Cursor cursor) {
        int columnCount = cursor.getColumnCount();
        List<String> fieldList = new ArrayList<>();
        for (int i = 0; i < columnCount; ++i) {
            fieldList.add(cursor.getColumnName(i));
        }
        HashMap<String, String> hashMap = null;
        if (cursor.moveToFirst()) {
            hashMap = new HashMap<>();
            for (String field : fieldList) {
                int index = cursor.getColumnIndex(field);
                String value = cursor.getString(index);
                hashMap.put(field, value);
            }
        }
        return hashMap;
    }

    public synchronized String getNewestTime() {
        SQLiteDatabase database = getReadableDatabase();
        // Sorting on date() of the stored text picks the newest publication, and only that one row
        // is read.
        String sql = "SELECT * FROM _publications ORDER BY date(nod_published_date) DESC LIMIT 1";
        Cursor cursor = database.rawQuery(sql, null);
        String latestTime = null;
        if (cursor.getCount() != 0) {
            // From the position before the first row, this moves onto the single result row.
            cursor.moveToNext();
            int index = cursor.getColumnIndex(Publication.COL_DATE);
            String dateTime = cursor.getString(index);
            long unix = new TimeConverter().convertToUnix(dateTime);
            latestTime = String.valueOf(unix);
            Log.d(TAG, "latest date " + dateTime + ", time = " + unix);
        }
        cursor.close();
        database.close();
        return latestTime;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String fieldString;
        // The column set comes from a resource array read only here, and this method runs only
        // when the database file is first created, so an existing table keeps the columns it was
        // built with.
        String[] fieldArray = getContext().getResources().getStringArray(R.array.jsonKeys);
        int length = fieldArray.length;

        String sql = "id integer not null primary key " +
                "autoincrement, ";

        // The countdown in length adds a separator after every key but the last, e.g. keys {a, b}
        // build "a TEXT, b TEXT", and extras is then appended to give "id ..., a TEXT, b TEXT,
        // extras TEXT".
        for (int i = 0, j = fieldArray.length; i < j; ++i) {
            sql += fieldArray[i] + " TEXT";
            if (length-- > 1) sql += ", ";
        }
        fieldString = sql;
        fieldString += ", extras TEXT";
        sql = "create table if not exists " + TABLE_NAME + "(" + fieldString + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, int newVersion) {

    }
}
