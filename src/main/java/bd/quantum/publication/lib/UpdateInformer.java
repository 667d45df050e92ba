/*
 * Reads release information for the app and shows an update dialog. A subclass supplies the URL of
 * a JSON array and a fallback JSON string. checkUpdate fetches the URL, falls back to that string
 * on failure, and copies fields from the first array element for the getters. informUser then
 * builds a dialog whose text and buttons depend on the release type, and its Update Now button
 * opens the store page for this package. checkUpdate opens its network connection on the calling
 * thread.
 */
package bd.quantum.publication.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import bd.quantum.publication.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UpdateInformer {

    public static final String RELEASE_TYPE_MUST = "Must";
    public static final String RELEASE_TYPE_RECOMMENDED = "Recommended";
    public static final String RELEASE_TYPE_OPTIONAL = "Optional";

    private static final String TAG = "UpdateInformer";

    /**
     * Starts as "0" so the getter returns a number-like string even before or without a successful
     * check; the other fields stay null in that case.
     */
    private String versionCode = "0";
    private String releaseNote;
    private String versionName;
    private String releaseType;
    private String stream;

    private Context context;

    public UpdateInformer (Context context) {

        this.context = context;

    }

    /**
     * Expects element 0 to hold release_note, platform_version_name, release_type and
     * global_version_code. getString throws on a missing key, so fields read before it keep their
     * new values and the rest keep their old ones.
     */
    public void checkUpdate() {
        readStream();
        try {
            JSONArray jarray = new JSONArray(stream);

            JSONObject jobj = jarray.getJSONObject(0);

            releaseNote = jobj.getString("release_note");
            versionName = jobj.getString("platform_version_name");
            releaseType = jobj.getString("release_type");
            versionCode = jobj.getString("global_version_code");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    /**
     * Returns the installed version code, or 0 after reporting the exception through
     * AnalyticsBase.logException.
     */
    public int getPackageCode(){
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsBase.logException(e);
        }
        return 0;
    }

    /**
     * The local stream shadows the field and stays null on any failure; lines are joined without
     * separators, which does not change how JSON parses.
     */
    private void readStream() {
        String stream = null;
        try {
            Log.d(TAG, getAppVersionUrl() );
            URL url = new URL(getAppVersionUrl());
            InputStreamReader isr = new InputStreamReader(url.openStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ( (line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            stream = builder.toString();
            Log.d(TAG, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.stream = stream;

        // A failed fetch uses the subclass's fallback text and logs an analytics event tagged with
        // the current date string.
        if (this.stream==null) {
            this.stream = getDefaultStream();
            AnalyticsBase.logEvent(AnalyticsBase.UPDATE_INFORMER_ERROR_LOADING_INFO, LibDate.getDateString());
        }

    }

    /**
     * Switching on a null string throws NullPointerException, so this needs releaseType set by a
     * successful checkUpdate; an unknown type gives a null message.
     */
    private String getMessage () {
        switch (getReleaseType()) {
            case UpdateInformer.RELEASE_TYPE_OPTIONAL:
                return context.getString(R.string.update_message_optional);
            case UpdateInformer.RELEASE_TYPE_RECOMMENDED:
                return context.getString(R.string.update_message_recommended);
            case UpdateInformer.RELEASE_TYPE_MUST:
                return context.getString(R.string.update_message_must);
            default: return null;
        }
    }

    public void informUser () {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("New Version Available");

        dialog.setMessage(getMessage());
        dialog.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openStore();
            }

        });
        // A Must release gets no Later button, leaving Update Now as the only button.
        if (!getReleaseType().equals(RELEASE_TYPE_MUST)) {
            dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // do nothing
                }
            });
        }
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * The market scheme opens the store app; if no activity handles it, the web page for the same
     * package is opened instead.
     */
    private void openStore () {
        String packagename = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
        }
    }

    /**
     * Subclasses return the address of the JSON array and a fallback JSON text of the same shape,
     * which is used when the fetch fails.
     */
    public abstract String getAppVersionUrl();
    public abstract String getDefaultStream();

}
