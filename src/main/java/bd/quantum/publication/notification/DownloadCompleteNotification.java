/*
 * Posts a notification when a file has finished downloading. Tapping it opens a chooser to view
 * the file, and dismissing it broadcasts ACTION_NOTIFICATION_CLEAR for DCNActionReceiver. One id
 * from NotificationIdManager serves as the notification id, as the request code of both
 * PendingIntents and as the extra in the delete intent, so the receiver knows which stored id to
 * remove.
 */
package bd.quantum.publication.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import bd.quantum.publication.R;

import java.io.File;

public class DownloadCompleteNotification
{

    private static final String downloadNotificationChannelId = "downloadNotificationChannel";
    private static final String downloadNotificationChannelName = "Download Completion Notification";


    /**
     * Android 12 and later require every PendingIntent to declare mutability, so FLAG_IMMUTABLE is
     * returned there. Older versions get FLAG_UPDATE_CURRENT, which replaces the extras of a
     * matching PendingIntent that already exists.
     */
    private static int createPendingIntentFlag()
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            return PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static void notify(Context context, String filePath)
    {
        File file = new File(filePath);

       Intent notificationIntent = new Intent(DCNActionReceiver.ACTION_NOTIFICATION_CLEAR);
        NotificationIdManager idManager = new NotificationIdManager(context);
        // Getting an id writes a row to the id database, so each call stores one more id until the
        // delete intent removes it.
        int newId = idManager.getNewId();

        notificationIntent.putExtra(DCNActionReceiver.KEY_NOTIFICATION_ID,newId);

        // The request code is the notification id, so each notification gets its own content and
        // delete PendingIntents carrying its own file and id. With a shared code, matching intents
        // would reuse one set of extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, newId,
                getOpenFileIntent(context, filePath), createPendingIntentFlag());
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context,newId,notificationIntent,createPendingIntentFlag());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,downloadNotificationChannelId)
                .setContentTitle("Publication - Download Complete")
                .setContentText(file.getName())
                .setSmallIcon(R.drawable.ic_done_white_24dp);

        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deleteIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O, a notification needs an existing channel to be shown. Creating a channel
        // whose id already exists does not add a second one, so calling this on every notify is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(downloadNotificationChannelId, downloadNotificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posting under a fresh id gives each download its own notification instead of replacing
        // the previous one.
        notificationManager.notify(newId, builder.build());
    }

    public static Intent getOpenFileIntent(Context c, String filePath)
    {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        String ext = fileExt(filePath);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Uri fileUri = FileProvider.getUriForFile(
                    c,
                    c.getApplicationContext()
                            .getPackageName() + ".provider", file);

            intent.setDataAndType(fileUri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else
        {
            intent.setDataAndType(uri, type);
        }

        Log.d("Extension", "" + type);

        return Intent.createChooser(intent, "Open File With");

    }


    /**
     * Returns the text after the last dot. For example, "/sdcard/book.v2.pdf" gives "pdf", but a
     * path with no dot, such as "/sdcard/readme", comes back whole.
     */
    private static String fileExt(String url)
    {

        String[] ext = url.split("\\.");
        String res = ext[ext.length-1];
        System.out.println(res);
        return res;
    }
}
