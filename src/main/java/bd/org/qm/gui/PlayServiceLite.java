/*
 * Runs audio playback as a started service: each start intent names an action, and interpretAction
 * sends it to the shared DeMediaPlayer singleton. After most actions the service posts a playing
 * or paused event on the EventBus and rebuilds the media notification. The buttons on that
 * notification start this same service again with new actions. A MediaSessionCompat is created in
 * onCreate and released in onDestroy; it routes hardware media buttons and gives the
 * notification's MediaStyle its session token.
 */
package bd.org.qm.gui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Clients only start it with intents. onBind returns null, so it cannot be bound.
 */
public class PlayServiceLite extends Service
{
    /**
     * onStartCommand accepts these action strings either as the intent's action or in the
     * KEY_ACTION extra, and interpretAction matches them by exact string equality.
     */
    public static final String ACTION_SET_POSITION = "bd.org.qm.lib.gui.action_set_position";
    public static final String ACTION_PLAY_PREVIOUS = "bd.org.qm.lib.gui.action_play_previous";
    public static final String ACTION_PLAY_NEXT = "bd.org.qm.lib.gui.action_play_next";
    public static final String ACTION_TOGGLE_PLAY_STATE = "bd.org.qm.lib.gui.action_toggle_play_state";
    public static final String ACTION_PLAY = "bd.org.qm.lib.gui.action_play";
    public static final String ACTION_PAUSE = "bd.org.qm.lib.gui.action_pause";
    /**
     * Only clearNotification cancels under this id; updateNotification posts under the id taken
     * from MediaConfig.
     */
    private static final int PLAY_NOTIFICATION_ID = 9808;
    public static final String ACTION_NOTIFICATION_CLEAR = "bd.org.qm.lib.gui.action_clear";
    public static final String ACTION_STOP_AND_RELEASE = "bd.org.qm.lib.gui_action_stop_and_release";
    public static final String ACTION_CLOSE = "bd.org.qm.lib.gui.action_close";
    private static final String TAG = "PlayServiceLite";
    public static final String KEY_ACTION = "_key_action";
    public static final String KEY_DATA = "_key_data";
    public static final String ACTION_SET_PLAYLIST_POSITION = "bd.org.qm.lib.gui.set_play_list_position";
    public static final String ACTION_STOP_AND_EXIT = "bd.org.qm.lib.gui.action_stop_and_exit";
    public static final String ACTION_REQUEST_UI = "bd.org.qm.lib.gui.action_request_ui";
    private MediaSessionCompat mediaSession;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Called once from onCreate, so mediaSession is non-null for getMediaSession,
     * updateNotification and onDestroy.
     */
    private void setupMediaSession()
    {


        ComponentName mediaButtonReceiver = new
                ComponentName(getApplicationContext(), MediaButtonIntentReceiver.class);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiver);

        // The same broadcast PendingIntent is passed to the session constructor and to
        // setMediaButtonReceiver below, so media button events are aimed at
        // MediaButtonIntentReceiver.
        PendingIntent mbrIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0,
                mediaButtonIntent,
              createPendingIntentFlag());
        mediaSession = new MediaSessionCompat(this, getResources().getString(R.string.app_name), mediaButtonReceiver, mbrIntent);
        // onPlay, onPause and onSeekTo act on the player singleton directly and do not call
        // broadcastUiStatus. Because of that they post no EventBus event and leave the
        // notification as it is.
        mediaSession.setCallback(new MediaSessionCompat.Callback()
        {
            @Override
            public void onPlay()
            {
                Log.d(TAG, "Handling onPlay() In MediaSession Callback");
                DeMediaPlayer.getInstance().play();

            }

            @Override
            public void onPause()
            {
                Log.d(TAG, "Handling onPause() In MediaSession Callback");
                DeMediaPlayer.getInstance().pause();
            }

            @Override
            public void onSkipToNext()
            {
                Log.d(TAG, "Handling onSkipToNext() In MediaSession Callback");
            }

            @Override
            public void onSkipToPrevious()
            {
                Log.d(TAG, "Handling onSkipToPrevious() In MediaSession Callback");
            }

            @Override
            public void onStop()
            {
                Log.d(TAG, "Handling onStop() In MediaSession Callback");
            }

            @Override
            public void onSeekTo(long pos)
            {
                Log.d(TAG, "Handling onSeekTo() In MediaSession Callback");
                // The long position is narrowed to int before it reaches the player's int
                // overload.
                DeMediaPlayer.getInstance().seekTo((int) pos);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent)
            {


                // The event is handed to the receiver's static handler, and its boolean result
                // tells the session whether the event was consumed.
                return MediaButtonIntentReceiver.handleIntent(PlayServiceLite.this, mediaButtonEvent);

            }
        });

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setMediaButtonReceiver(mbrIntent);
    }

    public MediaSessionCompat getMediaSession()
    {
        return mediaSession;
    }

    /**
     * Precondition: action must be non-null, because a switch on a null String throws.
     * onStartCommand only calls this with a non-empty action and catches any exception thrown
     * here.
     */
    private void interpretAction(String action, String data)
    {
        Log.e(TAG, action+" : "+data);
        DeMediaPlayer deMediaPlayer = DeMediaPlayer.getInstance();
        switch (action)
        {
            // Each transport case changes the player first and then calls broadcastUiStatus(true).
            // That order matters because the event and the notification read isPlaying and the
            // current audio after the change.
            case ACTION_PLAY:
                deMediaPlayer.play();
                broadcastUiStatus(true);
                break;
            case ACTION_PAUSE:
                deMediaPlayer.pause();
                broadcastUiStatus(true);
                break;
            case ACTION_TOGGLE_PLAY_STATE:
                DeMediaPlayer.getInstance().togglePlayState();
                broadcastUiStatus(true);
                break;
            case ACTION_PLAY_NEXT:
                DeMediaPlayer.getInstance().next();
                broadcastUiStatus(true);
                break;
            case ACTION_PLAY_PREVIOUS:
                DeMediaPlayer.getInstance().previous();
                broadcastUiStatus(true);
                break;
            // Only the string is forwarded to the player's seek. No event is posted and the
            // notification is not rebuilt.
            case ACTION_SET_POSITION:
                deMediaPlayer.seekTo(data);
                break;
            case ACTION_NOTIFICATION_CLEAR:
            // A cleared notification and the Stop button share this path, falling through into one
            // release.
            case ACTION_STOP_AND_RELEASE:
                deMediaPlayer.stopAndRelease();
                // Above O the notification was posted through startForeground in
                // updateNotification, so the service leaves the foreground state here and removes
                // it. On O and below it was posted with notify, and the service stops instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
                {

                    stopForeground(STOP_FOREGROUND_REMOVE);
                }
                else
                {
                    stopSelf();
                }
                break;
            // Integer.parseInt throws NumberFormatException on null or non-numeric data, and
            // onStartCommand catches it. In that case stopAndRelease has not run yet. The player
            // is released before the index changes, and then broadcastUiStatus rebuilds the
            // notification for the newly selected entry.
            case ACTION_SET_PLAYLIST_POSITION:
            {
                int position = Integer.parseInt(data);
                DeMediaPlayer.getInstance().stopAndRelease();
                DeMediaPlayer.getInstance().setCurrentPositionInPlaylist(position);
                broadcastUiStatus(true);
            }
            break;
            case ACTION_STOP_AND_EXIT:
            {
                stopAndExit();
            }
            break;
            case ACTION_REQUEST_UI:
            {
                broadcastUiStatus(true);
            }
            break;
            default:

                break;
        }

    }

    /**
     * Releases the player singleton before clearing the notification and stopping the service.
     */
    private void stopAndExit()
    {
        DeMediaPlayer.releaseInstance();
        clearNotification();
        stopSelf();
    }


    /**
     * The event string depends only on isPlaying at call time. Every caller in this class passes
     * true, so the clearNotification branch runs only if a future caller passes false.
     */
    private void broadcastUiStatus(boolean showNotification)
    {
        if (DeMediaPlayer.getInstance().isPlaying())
        {
            EventBus.getDefault().post(new GuiLibEvents.PlayEvent("_event_playing_started"));
        }
        else
        {
            EventBus.getDefault().post(new GuiLibEvents.PlayEvent("_event_paused"));
        }
        if (showNotification)
        {
            // Any exception from building or posting the notification is printed and dropped, so a
            // player change that has already happened is not undone.
            try
            {
                updateNotification();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            clearNotification();
        }
    }

    private void clearNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(PLAY_NOTIFICATION_ID);
    }

    /**
     * On Android S and later, PendingIntents must declare their mutability, so FLAG_IMMUTABLE is
     * used there. Earlier versions use FLAG_UPDATE_CURRENT so a reused intent picks up new extras.
     */
    private static int createPendingIntentFlag()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Reads the player state at call time to build the notification, then posts it: through
     * startForeground above O, otherwise through notify. audio must be non-null, or getTitle
     * throws, and broadcastUiStatus catches that.
     */
    private void updateNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final AudioInfo audio = DeMediaPlayer.getInstance().getCurrentAudio();
        MediaConfig config = MediaConfigManager.getConfig();
        // Integer addition runs before the string concatenation, turning the zero-based index into
        // a one-based label. For example, index 0 in a five-item playlist gives "1/5".
        final String playlistInfo = (1 + DeMediaPlayer.getInstance().getCurrentPositionInPlaylist() + "/" + DeMediaPlayer.getInstance().getPlaylistLength());

        Intent activityIntent = new Intent(this, config.getContentIntentClass());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activityIntent, createPendingIntentFlag());


        RemoteViews contentViewSmall = new RemoteViews(getPackageName(), R.layout.default_player_notification);
        int playResId = R.drawable.ic_baseline_play_arrow_24;
        int pauseResId = R.drawable.ic_baseline_pause_24;
        // While playing, the button shows the pause icon and its action below is ACTION_PAUSE.
        // While paused, it shows the play icon and sends ACTION_PLAY.
        if (DeMediaPlayer.getInstance().isPlaying())
        {
            playResId = pauseResId;
        }

        contentViewSmall.setImageViewResource(R.id.imageButton_playControl, playResId);
        contentViewSmall.setTextViewText(R.id.textView_text, audio.getTitle());
        String actionName = DeMediaPlayer.getInstance().isPlaying() ? ACTION_PAUSE : ACTION_PLAY;

        // Swiping the notification away sends this broadcast rather than a start intent for this
        // service. Request code 3 keeps it apart from the other PendingIntents.
        Intent clearIntent = new Intent(ACTION_CLOSE);
        clearIntent.setAction(ACTION_CLOSE);
        PendingIntent clearPendingIntent =
                PendingIntent.getBroadcast(this, 3, clearIntent, createPendingIntentFlag());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, config.getPlayerNotificationChannelId());
        builder.setContent(contentViewSmall);
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(clearPendingIntent);


        builder.setSmallIcon(R.drawable.ic_baseline_play_arrow_24);
        // The notification can be dismissed only while paused, and dismissing it fires the delete
        // intent above.
        builder.setOngoing(DeMediaPlayer.getInstance().isPlaying());

        Bitmap icon = BitmapFactory.decodeResource(getResources(), config.getLargeIconResForNotification());
        builder.setLargeIcon(icon);
        builder.setContentTitle(playlistInfo);
        builder.setContentText(audio.getTitle());
        builder.setContentInfo(config.getContentInfoForNotification());

        NotificationCompat.Action playPause = new NotificationCompat.Action(playResId,
                "Play/Pause",
                getPlaybackAction(actionName));

        NotificationCompat.Action previous = new NotificationCompat.Action(R.drawable.ic_baseline_skip_previous_24,
                "Previous",
                getPlaybackAction(ACTION_PLAY_PREVIOUS));

        NotificationCompat.Action next = new NotificationCompat.Action(R.drawable.ic_baseline_skip_next_24,
                "Next",
                getPlaybackAction(ACTION_PLAY_NEXT));

        NotificationCompat.Action close = new NotificationCompat.Action(R.drawable.ic_baseline_stop_24,
                "Stop",
                getPlaybackAction(ACTION_STOP_AND_RELEASE));

        // The compact-view indices below refer to this addAction order, so reordering these calls
        // changes which buttons appear in the compact view.
        builder.addAction(previous);
        builder.addAction(playPause);
        builder.addAction(next);
        builder.addAction(close);

        // Compact view shows previous, play/pause and next
        final int compactViewIndices[] = {0, 1, 2};
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(getMediaSession().getSessionToken())
                .setShowActionsInCompactView(compactViewIndices));

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
        {
            builder.setColor(0);
        }

        Notification notification = builder.build();
        // Android O and later require the channel to exist before posting. Creating a channel with
        // an existing id does not reset its importance, so repeating this on every update is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            NotificationChannel notificationChannel = new NotificationChannel(config.getPlayerNotificationChannelId(),
                    config.getNotificationChannelName(),
                    NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            else
            {
                Log.d(TAG, "NotificationManager is null @O");
            }
            Log.d(TAG, "Notification Channel Created");
        }
        // The same boundary is used in interpretAction to choose between stopForeground and
        // stopSelf.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
        {

            startForeground(config.getNotificationId(), notification);
        }
        else
        {
            notificationManager.notify(config.getNotificationId(), notification);
        }
    }

    /**
     * Builds an explicit start intent for this service, carrying the action as the intent action.
     * All buttons share request code 147, but PendingIntent matching compares the action too, so
     * each action gets its own PendingIntent.
     */
    private PendingIntent getPlaybackAction(String action)
    {

        Intent intent = new Intent(action);
        ComponentName componentName = new ComponentName(this, PlayServiceLite.class);
        intent.setComponent(componentName);
        return PendingIntent.getService(this, 147, intent, createPendingIntentFlag());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        setupMediaSession();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy()");
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * A null intent is ignored. Returning START_NOT_STICKY means the system does not recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        Log.d(TAG, "onStartCommand() : " + ((intent != null) ? intent.getAction() : "null"));
        if (intent == null)
        {
            return START_NOT_STICKY;
        }

        // The KEY_ACTION extra takes precedence. The intent action is used only when the extra is
        // missing or empty, which is how the notification buttons from getPlaybackAction are
        // handled.
        String action = null;
        if (intent.hasExtra(KEY_ACTION))
        {
            action = intent.getStringExtra(KEY_ACTION);
        }

        if (TextUtils.isEmpty(action) && intent.getAction() != null)
        {
            action = intent.getAction();
        }
        String data = null;
        if (intent.hasExtra(KEY_DATA))
        {
            data = intent.getStringExtra(KEY_DATA);

        }

        if (!TextUtils.isEmpty(action))
        {

            // Any exception from an action, including a bad KEY_DATA number, is only printed, so
            // one bad request does not crash the service.
            try
            {
                interpretAction(action, data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return START_NOT_STICKY;
    }
}
