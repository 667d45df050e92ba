/*
 * Caches each node's title, tags and JSON file list in a local SQLite table, keyed by node id, so
 * the list can be read again without the network. Every read and write opens a connection through
 * the helper and closes it before returning. put keeps at most one row per node by deleting before
 * it inserts.
 */
package bd.quantum.publication.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PublicationFileDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "_pub_file_list.db";
    private static final String TABLE_NAME = "_table_files";
    private static final int VERSION = 3;


    public PublicationFileDatabase(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Returns the files column of the first row matching the node, or null when no row matches.
     */
    public String getFileListString(String nodeId) {
        String fileList = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursorDetails = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE nod_id = ?", new String[]{nodeId});
        if (cursorDetails.moveToFirst()) {
            fileList = cursorDetails.getString(cursorDetails.getColumnIndex("files"));
        }
        cursorDetails.close();
        db.close();
        return fileList;
    }

    public String getNodeTag(String nodeId) {
        return getDataFrom("SELECT * FROM " + TABLE_NAME + " WHERE nod_id = ?", new String[]{nodeId}, "nod_tags");
    }

    public String getNodeTitle(String nodeId) {
        return getDataFrom("SELECT * FROM " + TABLE_NAME + " WHERE nod_id = ?", new String[]{nodeId}, "nod_title");
    }

    /**
     * Shared by the tag and title getters: runs the query and returns the named column of the
     * first row, or null when nothing matches.
     */
    private String getDataFrom(String queryString, String[] queryParams, String colName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursorDetails = db.rawQuery(queryString, queryParams);
        String data = null;
        if (cursorDetails.moveToFirst()) {
            data = cursorDetails.getString(cursorDetails.getColumnIndex(colName));
        }
        cursorDetails.close();
        db.close();
        return data;
    }

    /**
     * Null arguments are stored as SQL NULL, and insertOrThrow throws an SQLException if the
     * insert fails.
     */
    public void put(String nodeId, String nodeTitle, String nodeTag, String fileList) {

        ContentValues cv = new ContentValues();
        cv.put("nod_id", nodeId);
        cv.put("nod_title", nodeTitle);
        cv.put("nod_tags", nodeTag);
        cv.put("files", fileList);

        SQLiteDatabase db = getWritableDatabase();
        // The node's earlier list is replaced, so an offline read finds the latest one.
        db.delete(TABLE_NAME, "nod_id = ?", new String[]{nodeId});
        db.insertOrThrow(TABLE_NAME, null, cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key, so the one-row-per-node rule rests on put deleting first.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(nod_id TEXT,"
                + "nod_tags TEXT,"
                + "files TEXT,"
                + "nod_title TEXT,"
                + "extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every cached list is lost and must be fetched
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
