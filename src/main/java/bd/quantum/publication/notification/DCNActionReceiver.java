/*
 * Listens for the broadcast a download-complete notification sends when it is dismissed. It reads
 * the notification id from the intent and deletes that id from the NotificationIdManager table,
 * keeping the stored ids in step with the notifications posted by DownloadCompleteNotification.
 */
package bd.quantum.publication.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DCNActionReceiver extends BroadcastReceiver
{

    private static final String TAG = DCNActionReceiver.class.getSimpleName();
    public static final String ACTION_NOTIFICATION_CLEAR = "bd.quantum.publication.ACTION_NOTIFICATION_CLEAR";

    public static final String KEY_NOTIFICATION_ID = "key_notification_id";


    @Override
    public void onReceive(Context context,Intent intent)
    {
        String action = intent.getAction();
        NotificationIdManager idManager = new NotificationIdManager(context);

        if (action!=null)
        {
            switch (action)
            {

                case ACTION_NOTIFICATION_CLEAR:
                    // A missing extra gives 0, and removeId(0) deletes nothing that getNewId
                    // produced, because allocated ids start at 193.
                    int id = intent.getIntExtra(KEY_NOTIFICATION_ID,0);
                    idManager.removeId(id);
                    Log.d(TAG,"Notification Id Removed : "+id);
                    break;
            }
        }
    }

}
