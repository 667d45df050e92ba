/*
 * Handles the system's download-complete broadcast. It posts an EventDownloadDone on EventBus and
 * looks up the finished download in DownloadManager by the id carried in the intent. It then drops
 * that download's tracking row from DownloadDatabase and logs an analytics event with the file
 * name. When a local file exists, it shows DownloadCompleteNotification with the file's absolute
 * path.
 */
package bd.quantum.publication.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import bd.quantum.publication.events.EventDownloadDone;
import bd.quantum.publication.notification.DownloadCompleteNotification;
import bd.quantum.publication.ux.Analytics;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    @SuppressLint("Range")
    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // The event is posted for every completion broadcast before any lookup, so subscribers
            // hear of it even when the query finds nothing; it carries a fixed text, not the file
            // name.
            EventBus.getDefault().post(new EventDownloadDone("A Happy File!"));

            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            // Only the download that the broadcast reports is queried.
            DownloadManager.Query query = new DownloadManager.Query()
                    .setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            // If the download service is unavailable, nothing else is done.
            if(downloadManager != null) {
                Cursor c = downloadManager.query(query);
                DownloadDatabase db = new DownloadDatabase(ctx);
                String fileName = null;
                String filePath = null;
                if(c.moveToFirst()) {
                    String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    long enqueue = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    // The tracking row is removed whenever the query returns a row, even one with
                    // no local URI, so DownloadDatabase no longer reports this file as ongoing.
                    db.remove(enqueue);
                    if(localUri != null) {
                        File file = new File(Uri.parse(localUri).getPath());
                        filePath = file.getAbsolutePath();
                        fileName = file.getName();
                        if(!Analytics.isAvailable()) {
                            Analytics.init(ctx);
                        }
                        Analytics.logEvent("DS_E3",fileName);
                    }
                    Log.i("DOWNLOAD LISTENER", "file filename: " + fileName);
                }else {
                    Log.i("DOWNLOAD LISTENER","empty cursor :(");
                }
                c.close();
                // fileName stays null on an empty cursor or a null local URI, and then no
                // notification is shown.
                if(fileName == null) {
                    return;
                }
                DownloadCompleteNotification.notify(ctx, filePath);
            }
        }
    }
}
