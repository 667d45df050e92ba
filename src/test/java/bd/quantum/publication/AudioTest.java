/*
 * Robolectric tests of the audio path, running from the publication detail screen through
 * AudioPlayerActivity, DeMediaPlayer and PlayServiceLite to its notification, plus the
 * media-button receiver. ShadowMediaPlayer only plays data sources registered in advance, so
 * playable registers each track's proxy URL and records every shadow player created. Tests drive
 * the service with command intents and check DeMediaPlayer's state, the notification under
 * MediaConfig's id 9808, and the recorded started activities and services. until pumps the main
 * looper while players prepare asynchronously.
 */
package bd.quantum.publication;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import bd.org.qm.gui.AudioInfo;
import bd.org.qm.gui.AudioPlayerActivity;
import bd.org.qm.gui.DeMediaPlayer;
import bd.org.qm.gui.PlayServiceLite;
import bd.org.qm.gui.R;
import bd.quantum.publication.events.EventOpenAudioFile;
import bd.quantum.publication.ui.activities.ActivityPublicationDetail;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioTest extends AppTestBase {

    /**
     * Filled only after a test registers this object with EventBus; the base class clears the
     * default bus after each test, so the registration does not carry over to the next one.
     */
    private final List<EventOpenAudioFile> posted = new ArrayList<>();
    /**
     * Kept in creation order. next and previous build a new player each time, so the last entry is
     * the current track.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Subscribe
    public void onEvent(EventOpenAudioFile event) {
        posted.add(event);
    }

    /** Lets the proxy's URL of each track play (an unknown data source fails in ShadowMediaPlayer). */
    private void playable(String... names) {
        for (String name : names) {
            String proxyUrl = PublicationApplication.getProxy().getProxyUrl(DetailTest.AUDIO + name);
            // MediaInfo(60000, 0) gives each track a 60-second duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(proxyUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static Intent command(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayServiceLite.class).putExtra(PlayServiceLite.KEY_ACTION, action);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // 9808 is MediaConfig's notification id. The lookup returns null once the service has
        // cancelled the notification.
        return shadowOf(manager).getNotification(9808);
    }

    private static String playPauseAction(Notification notification) {
        // Reads the second notification action, taken here to be the play/pause button; the action
        // of its saved intent shows which command it sends.
        return shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction();
    }

    @Test
    public void mp3RowOpensThePlayerOnThePlaylistAndTheServiceNotifies() throws Exception {
        playable("track1.mp3", "track2.mp3");
        ActivityPublicationDetail detail = DetailTest.openDetail("101");
        EventBus.getDefault().register(this);
        // Clicks the second file row (index 1). The assertions expect it to be track2.mp3, so the
        // player opens at position 1 of 2.
        DetailTest.fileRow(detail, 1).findViewById(bd.quantum.publication.R.id.layout_publication_files_cardView_holder).performClick();
        assertEquals(1, posted.size());
        // Exactly one EventOpenAudioFile was posted, and the click both opened the player screen
        // and queued ACTION_PLAY, as AudioPlayerActivity.start does.
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayServiceLite.ACTION_PLAY, play.getStringExtra(PlayServiceLite.KEY_ACTION));

        // Robolectric records the service start but does not run the service, so the service is
        // built by hand with the recorded intent.
        Robolectric.buildService(PlayServiceLite.class, play).create().startCommand(0, 1);
        // Waits until the shadow player has finished preparing and really started, not just until
        // DeMediaPlayer counts it as playing.
        until(() -> DeMediaPlayer.getInstance().isPlaying() && players.get(0).isReallyPlaying());
        String proxyUrl = PublicationApplication.getProxy().getProxyUrl(DetailTest.AUDIO + "track2.mp3");
        assertEquals(DataSource.toDataSource(proxyUrl), players.get(0).getDataSource());
        Notification notification = notification();
        // The notification title uses the same one-based "position/length" text as the player
        // screen, and the notification text is the track title.
        assertEquals("2/2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("track2.mp3", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PlayServiceLite.ACTION_PAUSE, playPauseAction(notification));

        // Built after playback started; it reads the same singleton, so the refresh in onStart
        // shows the current track.
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
        assertEquals("track2.mp3", ((TextView) player.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("2/2", ((TextView) player.findViewById(R.id.textView_playlistPosition)).getText().toString());
    }

    @Test
    public void serviceCommandsFollowThePlaylistEndsAndTheState() throws Exception {
        playable("track1.mp3", "track2.mp3");
        // The playlist is set directly, leaving the position at its default of 0.
        DeMediaPlayer.getInstance().setPlaylist(playlist("track1.mp3", "track2.mp3"));
        ServiceController<PlayServiceLite> service = Robolectric.buildService(PlayServiceLite.class).create();
        service.withIntent(command(PlayServiceLite.ACTION_PLAY)).startCommand(0, 1);
        // previous at index 0 does nothing, so the notification still reads 1/2.
        service.withIntent(command(PlayServiceLite.ACTION_PLAY_PREVIOUS)).startCommand(0, 2);
        assertEquals("1/2", notification().extras.getString(Notification.EXTRA_TITLE));
        service.withIntent(command(PlayServiceLite.ACTION_PLAY_NEXT)).startCommand(0, 3);
        // The second next is at the last of the two items and does nothing, leaving 2/2.
        service.withIntent(command(PlayServiceLite.ACTION_PLAY_NEXT)).startCommand(0, 4);
        assertEquals("2/2", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("track2.mp3", notification().extras.getString(Notification.EXTRA_TEXT));
        // Only the last shadow player is checked, because next replaced the earlier ones.
        until(() -> DeMediaPlayer.getInstance().isPlaying() && players.get(players.size() - 1).isReallyPlaying());

        service.withIntent(command(PlayServiceLite.ACTION_PAUSE)).startCommand(0, 5);
        // The paused player is prepared but not playing, so isPlaying is false and the
        // notification button offers play.
        assertFalse(DeMediaPlayer.getInstance().isPlaying());
        assertEquals(PlayServiceLite.ACTION_PLAY, playPauseAction(notification()));
        service.withIntent(command(PlayServiceLite.ACTION_PLAY)).startCommand(0, 6);
        // play resumes the prepared player by calling start, so isPlaying is true at once without
        // waiting.
        assertTrue(DeMediaPlayer.getInstance().isPlaying());
        assertEquals(PlayServiceLite.ACTION_PAUSE, playPauseAction(notification()));

        service.withIntent(command(PlayServiceLite.ACTION_STOP_AND_RELEASE)).startCommand(0, 7);
        assertFalse(DeMediaPlayer.getInstance().isPlaying());
        // Stopping takes the service out of the foreground and cancels its notification.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(notification());
        // Destroying the service releases its media session, which drops the session's callback.
        Object session = service.get().getMediaSession().getMediaSession();
        service.destroy();
        assertNull(ReflectionHelpers.getField(session, "mCallback"));
    }

    /**
     * Each AudioInfo uses the file name as its title and the URL under DetailTest.AUDIO, and
     * records its index.
     */
    private static List<AudioInfo> playlist(String... names) {
        List<AudioInfo> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            AudioInfo info = new AudioInfo();
            info.setTitle(names[i]);
            info.setUrl(DetailTest.AUDIO + names[i]);
            info.setPosition(i);
            list.add(info);
        }
        return list;
    }

    @Test
    public void mediaButtonsReachThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // The broadcast reaches the receiver only when the main looper runs, hence the idle.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(PlayServiceLite.class.getName(), next.getComponent().getClassName());
        assertEquals(PlayServiceLite.ACTION_PLAY_NEXT, next.getStringExtra(PlayServiceLite.KEY_ACTION));
        // Only the press counts, not the release.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedService consumes what it returns, so null here means the release started
        // no new service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
