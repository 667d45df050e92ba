/*
 * Keeps an SQLite FTS3 full-text index of publication titles, each row pointing by foreignId to a
 * row of the main publication table. InterfaceAPI inserts rows directly through
 * getWritableDatabase. search runs a MATCH query and returns the matching foreignIds. The fields
 * query and sentence are set per call and shared between search and the query builders.
 */
package bd.quantum.publication.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ContentCache extends SQLiteOpenHelper
{

    private static final String DB_NAME = "content.cache";

    private static final int DB_VERSION = 1;
    private String query, sentence;

    public ContentCache(Context context)
    {

        super(context, DB_NAME, null, DB_VERSION);
    }

    private void prepareQuery()
    {
        String mquery = "", queryMain = "";

        String[] words = sentence.split(" ");

        for (int ct = 0; ct < words.length; ct++)
        {
            String s = words[ct];
            if (s.length() >= 1)
            {
                queryMain += (" SELECT foreignId, 5 as matched FROM main_table WHERE " +
                        "(main_table) MATCH " + "'titleEn:" + s + " OR titleBn :" + s + "' ");

                if (words.length > 0 && ct < words.length - 1)
                {
                    queryMain += " UNION ALL ";
                } else
                {
                    queryMain += " UNION ALL SELECT foreignId, 5 as matched FROM main_table WHERE " +
                            "(titleEn) MATCH " + "'" + sentence + "'  UNION ALL SELECT foreignId, 1 as matched FROM main_table WHERE " +
                            "(titleBn) MATCH " + "'" + sentence + "' ";
                }
            }
        }

        mquery = "SELECT * FROM (" + queryMain + ") GROUP BY titleEn ORDER BY SUM(matched) DESC, titleEn";
        query = mquery;
    }

    // The search text is bound as a parameter in search()
    private void cookSimpleQuery() {
        // With the table name on the left of MATCH, the search covers every column of the FTS
        // table.
        query = "SELECT foreignId FROM main_table WHERE main_table MATCH ?";
    }

    public void add(String titleEn, String titleBn, int foreign_id, int weight)
    {
        ContentValues values = new ContentValues();
        values.put("titleEn", titleEn);
        values.put("titleBn", titleBn);
        values.put("foreignId", foreign_id);
        values.put("weight", weight);

    }


    /**
     * The text is passed as an FTS query, so FTS operators in it take effect. A null argument
     * becomes the literal term "null" through String.valueOf. The array is sized from the cursor
     * count and filled in cursor order, and no match gives a zero-length array.
     */
    public int[] search(String searchText)
    {
        this.sentence = searchText;

        cookSimpleQuery();

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(sentence)});

        int[] res = new int[cursor.getCount()];
        int ct=0;

        if(cursor.moveToFirst())
        {

            do
            {

                res[ct] = cursor.getInt(cursor.getColumnIndex("foreignId"));
                Log.d(DB_NAME,"RESULT "+res[ct]);

                ++ct;

            }while (cursor.moveToNext());
        }

        cursor.close();
        // The database is closed after each search and reopened by the next call.
        db.close();

        return res;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the cache file is first created. The FTS3 virtual table is what
        // makes MATCH queries possible.
        String querysql="CREATE VIRTUAL TABLE main_table USING fts3("+
                "titleEn TEXT, titleBn TEXT, foreignId INTEGER, weight INTEGER" +
                ")";

        db.execSQL(querysql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
