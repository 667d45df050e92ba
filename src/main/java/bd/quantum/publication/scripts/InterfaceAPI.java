/*
 * Downloads publication records as JSON from the remote API and copies them into the local
 * PublicationDatabase and its ContentCache search index. syncDatabase builds the URL from the
 * newest stored time and stores the response body in online_data. updateDataBase then parses that
 * field's "results" array. Each record is inserted into the main table, and a matching cache row
 * is keyed by the new row id, so updateDataBase depends on a prior successful fetch.
 */
package bd.quantum.publication.scripts;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import bd.quantum.publication.PublicationApplication;
import bd.quantum.publication.R;
import bd.quantum.publication.base.PublicationDatabase;
import bd.quantum.publication.search.ContentCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterfaceAPI
{

    private PublicationDatabase dbManager;

    private static final String URL_STR = "https://publication.quantummethod.org.bd/api";
    private String online_data;

    private static final String TAG = "InterfaceAPI";
    public InterfaceAPI(PublicationDatabase dbManager)
    {
        this.dbManager = dbManager;
    }

    /**
     * Does blocking network I/O on the caller's thread, and Android throws
     * NetworkOnMainThreadException if that is the main thread. Lines are joined without newlines.
     * A malformed URL or any IOException returns null.
     */
    private String getOnlineData(String urlStr){

        URL url;

        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {

            InputStreamReader inputStreamReader = new InputStreamReader(url.openStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine())!=null){
                stringBuilder.append(line);
            }

            bufferedReader.close();
            return stringBuilder.toString();

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private void updateDataBase()
    {
        // Each key in this string array serves both as the JSON field name and as the SQLite
        // column. Fields absent from a record are left out of its insert.
        String[] column = PublicationApplication.getDefaultResources().getStringArray(R.array.jsonKeys);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        // Both databases write inside their own transaction so all records are committed together
        // at the end.
        db.beginTransaction();

        ContentCache contentCache = dbManager.getContentCache();
        SQLiteDatabase cacheDatabase = contentCache.getWritableDatabase();
        cacheDatabase.beginTransaction();

        try {

            JSONObject jsonObject = new JSONObject(online_data);

            JSONArray recordArray = jsonObject.getJSONArray("results");
            JSONObject record;

            for(int i =0;i<recordArray.length();i++){

                record = recordArray.getJSONObject(i);
                ContentValues values = new ContentValues();

                for(String sqliteKey : column){

                    if(record.has(sqliteKey)){
                        values.put(sqliteKey,record.getString(sqliteKey));
                    }
                }


                // The returned row id becomes foreignId in the cache, which links search hits back
                // to this row.
                long key = db.insertOrThrow(dbManager.getTableName(),null,values);
                updateContentCache(cacheDatabase,record,key);
            }
        }
        catch (Exception e){e.printStackTrace();}

        db.setTransactionSuccessful();
        db.endTransaction();

        cacheDatabase.setTransactionSuccessful();
        cacheDatabase.endTransaction();
    }

    /**
     * Adds the search row for one record with weight 1, taking titleBn from nod_title; titleEn is
     * not set here. Errors are logged and swallowed, so a failed cache insert leaves the
     * main-table row in place.
     */
    private void updateContentCache(SQLiteDatabase cacheDatabase,JSONObject jsonObject,long insertedKey)
    {
        ContentValues values = new ContentValues();

        try
        {

            values.put("foreignId", insertedKey);
            values.put("weight", 1);

            if (jsonObject.has("nod_title"))
            {
                values.put("titleBn", jsonObject.getString("nod_title"));
            }

            Log.d(TAG, "Content cache update "+insertedKey);
            cacheDatabase.insertOrThrow("main_table", null, values);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When no stored time exists, the first sync requests up to 10000 records. Otherwise, with a
     * stored time T, the URL becomes URL_STR + "?update_gt=T" to fetch only newer records. It
     * returns false for a null or empty body, and true once updateDataBase has run, even if
     * parsing failed there.
     */
    public boolean syncDatabase(){

        String lastTime = dbManager.getNewestTime();
        String urlStr = URL_STR + ((lastTime==null || lastTime.equals("")) ? "?page_size=10000" : "?update_gt="+lastTime);

        Log.d(TAG,"last_time=" + lastTime);


        online_data = getOnlineData(urlStr);


        if(online_data == null || online_data.equals("")){
            return false;
        }

        updateDataBase();
        return true;
    }
}
