/*
 * Stores favorite marks as (nodeId, categoryId) pairs in a small SQLite file, with a categories
 * table that maps ids to names. One process-wide instance is created by initInstance and then read
 * through getInstance. Callers such as Publication test membership with isExist before calling add
 * or remove. Every query helper opens a database handle, reads or writes, and closes it again
 * within the same call, so no connection is held between calls.
 */
package bd.quantum.publication.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "favorite.cache";
    private static final int DB_VERSION = 1;
    private static FavoriteDatabase instance;


    public static FavoriteDatabase getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the helper and later calls keep it, so getInstance returns null
     * until this has run once.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteDatabase(context);
        }
    }

    private FavoriteDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void add(String nodeId, String categoryId) {
        ContentValues values = new ContentValues();
        values.put("nodeId", nodeId);
        values.put("categoryId", categoryId);
        SQLiteDatabase database = getWritableDatabase();
        // The favorite table has no key or unique constraint, so adding one pair twice stores two
        // rows; callers guard with isExist.
        database.insertOrThrow("favorite", null, values);
        database.close();
    }

    /**
     * The count query always yields one row, so the result is the number of matching pairs; any
     * failure while reading or parsing is logged and reported as false.
     */
    public boolean isExist(String nodeId, String categoryId) {
        String[] argument={nodeId,categoryId};
        String query = "SELECT count(categoryId) as count FROM favorite WHERE (nodeId=?) AND (categoryId=?)";
        try {
            String value = getFieldValue(query, argument, "count");
            return Integer.parseInt(value) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void remove(String nodeId, String categoryId) {
        String sql = "DELETE FROM favorite WHERE (nodeId=?) AND (categoryId=?)";
        String[] arg = {nodeId, categoryId};
        SQLiteDatabase database = getReadableDatabase();
        database.execSQL(sql, arg);
        database.close();
    }

    public String getCategoryName(String id) {
        String[] arg = {id};
        String sql = "SELECT name FROM categories WHERE id=?";
        return getFieldValue(sql, arg, "name");
    }

    public String[] getIdArray(String categoryId) {
        String[] arg = {categoryId};
        String sql = "SELECT nodeId FROM favorite WHERE categoryId = ?";
        return getFieldList(sql, arg, "nodeId");
    }

    /**
     * Sizes the array from the cursor's row count and fills it in row order, so no matches give an
     * empty array rather than null.
     */
    private String[] getFieldList(String sql, String[] argument, String fieldTitle) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, argument);
        String[] list = new String[cursor.getCount()];
        int index = cursor.getColumnIndex(fieldTitle);
        if (cursor.moveToFirst()) {
            int counter = 0;
            do {
                list[counter++] = cursor.getString(index);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Returns the named column of the first row only, or null when the query matches nothing.
     */
    private String getFieldValue(String sql, String[] argument, String fieldName) {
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


    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE favorite (nodeId TEXT,categoryId TEXT)";
        String sql2 = "CREATE TABLE categories (id integer not null primary key " +
                "autoincrement, name TEXT)";
        db.execSQL(sql);
        db.execSQL(sql2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
