/*
 * Receives Firebase Cloud Messaging traffic for the app. fireUpFMS, which can be called from
 * anywhere, subscribes to the "news" topic and logs only whether a registration token exists. An
 * incoming message with a notification payload becomes a local notification whose tap opens
 * ActivityLauncher; a message without one is only logged. Token refreshes are logged and otherwise
 * ignored.
 */
package bd.quantum.publication.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import bd.quantum.publication.R;
import bd.quantum.publication.lib.NotificationChannelHelper;
import bd.quantum.publication.ui.activities.ActivityLauncher;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FMS extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private static final String pushNotificationChannelId = "pushNotificationChannel";
    private static final String pushNotificationChannelName = "Push Message Notification";
    public static void fireUpFMS() {
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        // The token can be null before registration finishes, and its value is never written to
        // the log.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Token : " + (token != null ? "available" : "null"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token received");
    }

    private static int createPendingIntentFlag() {
        // From Build.VERSION_CODES.S a PendingIntent must declare its mutability, so
        // FLAG_IMMUTABLE is used there and FLAG_UPDATE_CURRENT below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, ActivityLauncher.class);
        // If ActivityLauncher is already in the task, the activities above it are finished instead
        // of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an identical intent means every notification shares one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, createPendingIntentFlag());

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, pushNotificationChannelId)
                .setSmallIcon(R.drawable.ic_comment_white_24dp)
                .setContentTitle("Publication")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android 8 a notification without a registered channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so repeating this on every
            // message keeps the existing channel.
            notificationManager.createNotificationChannel(NotificationChannelHelper.create(pushNotificationChannelId,
                    pushNotificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 19 makes each new message replace the previous notification rather than add
        // another one.
        notificationManager.notify(19, notificationBuilder.build());
    }
}
