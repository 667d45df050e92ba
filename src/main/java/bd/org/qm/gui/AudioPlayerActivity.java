/*
 * Player screen for the shared DeMediaPlayer. start() loads the playlist into that singleton,
 * opens this screen and sends PlayServiceLite a play command. The buttons likewise only send
 * service commands and never touch the player directly. The screen reads title, position and play
 * state from DeMediaPlayer when it becomes visible and again on each PlayEvent, which it receives
 * on the main thread only between onStart and onStop.
 */
package bd.org.qm.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The player screen: the current title, its place in the playlist and the previous, play/pause
 * and next buttons. The buttons drive PlayServiceLite, and its play events refresh the screen.
 */
public class AudioPlayerActivity extends AppCompatActivity
{
    private TextView textViewTitle;
    private TextView textViewPlaylistPosition;
    private ImageButton imageButtonPlayPause;

    /**
     * Replaces the playlist, opens the screen and starts playing the item at position.
     */
    public static void start(Context context, List<AudioInfo> audioInfoList, int position)
    {
        DeMediaPlayer deMediaPlayer = DeMediaPlayer.getInstance();
        // Any track already loaded is stopped and released before the playlist is swapped, so the
        // old player is not left running and the new position refers to the new list.
        deMediaPlayer.stopAndRelease();
        deMediaPlayer.setPlaylist(audioInfoList);
        deMediaPlayer.setCurrentPositionInPlaylist(position);
        context.startActivity(new Intent(context, AudioPlayerActivity.class));
        // Both the screen and the service command are only queued here; playback begins when the
        // service handles ACTION_PLAY.
        context.startService(new Intent(context, PlayServiceLite.class).putExtra(PlayServiceLite.KEY_ACTION, PlayServiceLite.ACTION_PLAY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        textViewTitle = findViewById(R.id.textView_title);
        textViewPlaylistPosition = findViewById(R.id.textView_playlistPosition);
        imageButtonPlayPause = findViewById(R.id.imageButton_playPause);
        findViewById(R.id.imageButton_previous).setOnClickListener(v -> sendAction(PlayServiceLite.ACTION_PLAY_PREVIOUS));
        imageButtonPlayPause.setOnClickListener(v -> sendAction(PlayServiceLite.ACTION_TOGGLE_PLAY_STATE));
        findViewById(R.id.imageButton_next).setOnClickListener(v -> sendAction(PlayServiceLite.ACTION_PLAY_NEXT));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // Events posted while the screen was stopped were not delivered, so the state is read
        // directly on every start.
        updateUi(DeMediaPlayer.getInstance().isPlaying());
    }

    @Override
    protected void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GuiLibEvents.PlayEvent event)
    {
        // Any other status, such as "_event_paused", shows the play icon.
        updateUi("_event_playing_started".equals(event.STATUS));
    }

    private void updateUi(boolean playing)
    {
        DeMediaPlayer deMediaPlayer = DeMediaPlayer.getInstance();
        AudioInfo audio = deMediaPlayer.getCurrentAudio();
        textViewTitle.setText(audio == null ? "" : audio.getTitle());
        // The stored position is zero-based. For example, index 1 of a two-item list shows "2/2",
        // and an empty list at position 0 shows "1/0".
        textViewPlaylistPosition.setText((1 + deMediaPlayer.getCurrentPositionInPlaylist()) + "/" + deMediaPlayer.getPlaylistLength());
        // The button shows the action a press would take: pause while playing, play otherwise.
        imageButtonPlayPause.setImageResource(playing ? R.drawable.ic_baseline_pause_24 : R.drawable.ic_baseline_play_arrow_24);
    }

    private void sendAction(String action)
    {
        startService(new Intent(this, PlayServiceLite.class).putExtra(PlayServiceLite.KEY_ACTION, action));
    }
}
