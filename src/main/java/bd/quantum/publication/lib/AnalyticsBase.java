/*
 * Records user activity in a local SQLite table and uploads it in batches to an HTTP endpoint.
 * logEvent sends the event name to Firebase Analytics and inserts a timestamped row whose
 * SERVER_ID is null. init creates the shared singleton once and starts a background pass. That
 * pass reads up to 50 unsent rows, posts them as one JSON array with the app name and a
 * per-install random UID, and writes the reply into each row's SERVER_ID. logEvent does nothing
 * until init has run.
 */
package bd.quantum.publication.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsBase extends SQLiteOpenHelper {
    /**
     * Set only by init; before that, getInstance returns null and logEvent does nothing.
     */
    private static AnalyticsBase instance = null;
    /**
     * POST reads this on each call, so changing it redirects every later upload.
     */
    public static String QUANTUM_ANALYTICS_URL = "http://stats.example/mobile-visitor";

    /**
     * When false, init and logEvent return without doing anything.
     */
    private static boolean ENABLED = true; /* make it false to disable it */

    /**
     * Rows beyond this limit wait for a later pass, and each init call starts exactly one pass.
     */
    private static final int MAX_SYNC_ROW = 50;
    private static final String JCOL_APP_NAME = "app_name";
    private static final String JCOL_UID = "user_unique_id";

    private String appName;
    private static String DB_NAME = "UX";
    private static String TABLE_NAME = "_main_table";
    private static String COL_DATE_TIME = "activity_time", COL_ACTIVITY = "user_activity", COL_ACTIVITY_DATA="visited_node_id",
            COL_LOCAL_ID="LOC_ID", COL_SERVER_ID = "SERVER_ID";
    private FirebaseAnalytics firebaseAnalytics;
    private QuantumPreference quantumPreference;
    private static String UUID_KEY_NAME = "UUID";
    public static String UPDATE_INFORMER_ERROR_LOADING_INFO = "UIELI_A15";

    /**
     * Only localId and serverId are ever filled. They carry the server reply back to each row.
     */
    private class UxData {
        String date, activity, localId, serverId;
    }
    /**
     * Runs one sync pass; any exception is printed and swallowed, which ends the thread.
     */
    private class BackgroundSync implements Runnable {
        @Override public void run() {
            try {
                server_sync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns System.nanoTime in decimal followed by length random letters from A to Z, since
     * nextInt(26) plus 'A' spans exactly those 26 codes; length 10 gives the nanoTime digits and
     * then ten capital letters.
     */
    private static String randomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for(int n = 0; n < length; n++) {
            char c = (char)(random.nextInt(26) + 'A');
            sb.append(c);
        }
        return String.valueOf(System.nanoTime()) + sb.toString();
    }

    /**
     * Overwrites any stored UID; server_sync calls this only when none is stored, so one UID lasts
     * across passes.
     */
    private String request_UID()
    {
        String uid = randomString(10);
        quantumPreference.update(UUID_KEY_NAME, uid);
        return uid;
    }

    private void server_sync()
    {
        String uid = quantumPreference.get(UUID_KEY_NAME);
        // A missing stored UID and an empty one are both replaced by a fresh one.
        if(uid == null) {
            uid = request_UID();
        } else if(uid.equals("")) {
            uid = request_UID();
        }

        Log.d("UX:UID", "UID = " + uid);

        List<UxData> to_insert = new ArrayList<>();
        // Selects only rows the server has never acknowledged; there is no ORDER BY, so SQLite
        // decides which 50 come first.
        String query = "SELECT * FROM "+TABLE_NAME+" WHERE "+COL_SERVER_ID+" IS NULL LIMIT "+String.valueOf(MAX_SYNC_ROW);
        Cursor cursor = this.getReadableDatabase().rawQuery(query, null);
        Log.d("UX:SSYNC:DB", query + " : " + cursor.getCount());
        JSONArray jsonArray = new JSONArray();
        // The cursor starts before the first row, and each iteration moves before it reads. With 2
        // rows it moves to row 0, then row 1, then past the end, where reading throws
        // CursorIndexOutOfBoundsException; that exception is caught and isAfterLast ends the loop.
        // With no rows the loop is skipped.
        while(!cursor.isAfterLast() && cursor.getCount() > 0) {
            try {
                cursor.moveToNext();
                JSONObject jsonObject = new JSONObject();

                UxData newData = new UxData();
                jsonObject.put(COL_DATE_TIME, cursor.getString(cursor.getColumnIndex(COL_DATE_TIME)));
                jsonObject.put(JCOL_APP_NAME, appName);
                jsonObject.put(COL_ACTIVITY, cursor.getString(cursor.getColumnIndex(COL_ACTIVITY)));
                jsonObject.put(COL_ACTIVITY_DATA, cursor.getString(cursor.getColumnIndex(COL_ACTIVITY_DATA)));
                jsonObject.put(JCOL_UID, uid);
                // Rows are added here, before the activity check, so a row with empty activity
                // text is left out of the JSON yet still stamped with the server id and not read
                // again.
                to_insert.add(newData);
                newData.localId = cursor.getString(cursor.getColumnIndex(COL_LOCAL_ID));
                String activityText = cursor.getString(cursor.getColumnIndex(COL_ACTIVITY));
                if(!activityText.equals("")) {
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                Log.d("UX_JSON", e.getMessage());
            } catch (CursorIndexOutOfBoundsException e) {
                Log.d("UX_CIOBE", e.getMessage());
            }
        }
        cursor.close();
        Log.d("UX:SSYNC", jsonArray.length() + " items are prepared to be synchronized");
        Log.d("UX:SSYNC:ALL", jsonArray.toString());
        // All rows go in one POST. The reply, prefixed "MSG : ", becomes the server id of every
        // row in the batch. A failed POST returns null and leaves its rows for a later pass.
        String response = POST(jsonArray.toString());
        // An empty batch still reaches POST as "[]", and its reply then stamps no rows.
        if (response == null) {
            return;
        }
        String returned_post_id = "MSG : " + response;
        Log.d("UX:RCV", returned_post_id);
        for (UxData data: to_insert) {
            data.serverId = returned_post_id;
        }
        update_server_id(to_insert);
    }

    /**
     * Runs one UPDATE per row, matched on LOC_ID, with no transaction, so rows updated before a
     * failing statement stay marked.
     */
    private void update_server_id(List<UxData> data)
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        Log.d("UX:USI", "Updating " + data.size() + " items");
        for(UxData d: data) {
            String sql = "UPDATE "+TABLE_NAME+" SET "+COL_SERVER_ID+"=? WHERE "+COL_LOCAL_ID+"=?;";
            sqLiteDatabase.execSQL(sql, new Object[]{ d.serverId, d.localId });
            Log.d("UX:USIU", sql);
        }

    }
    private void insert(String activity, String activity_data)
    {
        // Timestamps use the device's default time zone in yyyy-MM-dd HH:mm:ss form; SERVER_ID is
        // left null so the next sync picks the row up.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        String currentTimeStamp = sdf.format(calendar.getTime());
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_DATE_TIME, currentTimeStamp);
        contentValues.put(COL_ACTIVITY, activity);
        contentValues.put(COL_ACTIVITY_DATA, activity_data);
        try {
            // A failed insert is printed and swallowed, and the log line below is written either
            // way.
            this.getWritableDatabase().insertOrThrow(TABLE_NAME, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("UX:INS", currentTimeStamp+ " : " + activity + " : " + activity_data);
    }
    public AnalyticsBase(Context context, String appName) {
        // The database is at version 1; raising it runs onUpgrade, which drops all stored rows.
        super(context, DB_NAME, null, 1);

        quantumPreference = new QuantumPreference(context);
        this.appName = appName;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    public static AnalyticsBase getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // LOC_ID autoincrements and is the key update_server_id matches on; SERVER_ID stays null
        // until a sync acknowledges the row.
        final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COL_LOCAL_ID + " integer" + " PRIMARY KEY autoincrement, " +
                COL_SERVER_ID + " TEXT, " +
                COL_DATE_TIME + " TEXT, " + COL_ACTIVITY + " TEXT, " +
                COL_ACTIVITY_DATA + " TEXT )";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        // Dropping the table discards any rows not yet uploaded.
        db.execSQL(DROP_TABLE);
        onCreate(db);
    }

    /**
     * The path argument is not used. The singleton is created once, but every call starts another
     * sync thread.
     */
    public static void init(Context context, final String appName, final String path)
    {
        if(ENABLED) {
            // Once the instance exists, the context and appName of later calls are ignored.
            if(instance == null) {
                instance = new AnalyticsBase(context, appName);
            }
            instance.prepare_sync();
        }
    }
    private void prepare_sync()
    {
        BackgroundSync backgroundSync = new BackgroundSync();
        // Each call starts a separate thread, which ends after one pass.
        new Thread(backgroundSync).start();
    }
    public static void logEvent(final String activityName, final String activityData)
    {
        if(ENABLED) {
            if(instance != null) {
                // Firebase gets only the event name with an empty bundle; activityData is kept
                // only in the local row and in the upload.
                instance.firebaseAnalytics
                        .logEvent(activityName, new Bundle());

                instance.insert(activityName, activityData);
            }
        }
    }

    public static void logException(final Exception exception)
    {

    }
    /**
     * Returns the response body with its line breaks removed. On any exception it returns null,
     * including HTTP error statuses, where getInputStream throws.
     */
    private String POST(String data){
        String response = "";
        HttpURLConnection conn = null;
        try{
            URL url = new URL(QUANTUM_ANALYTICS_URL);
            conn = (HttpURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "UTF-8");
            // The declared length counts the UTF-8 bytes that are written.
            int length = data.getBytes("UTF-8").length;
            conn.setFixedLengthStreamingMode(length);

            conn.setRequestProperty("Content-length", String.valueOf(length));

            OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            os.write(data);
            os.close();

            Log.d("UX:SEND", "DONE : " + data.length());
            Log.d("UX:SEND", "ALL : " + data);
            Log.d("UX:SEND", "ORIGINAL : " + data);
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line=br.readLine()) != null) {
                response += line;
            }
            br.close();
            Log.d("UX:RCV", "READ : " + response.length());
            return response;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (conn != null) {
                // The connection is released on success and on failure alike.
                conn.disconnect();
            }
        }
        return null;
    }
}
