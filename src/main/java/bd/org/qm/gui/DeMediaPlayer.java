/*
 * Process-wide singleton that plays a copied playlist of AudioInfo one item at a time, streaming
 * each URL through the HTTP cache proxy set by init. play creates a MediaPlayer lazily and
 * prepares it asynchronously. The prepared listener starts playback and posts a PlayEvent,
 * completion advances or frees the wake lock, and errors tear the player down. The prepared flag
 * is shared state: isPlaying counts a player that is still preparing as playing. A partial wake
 * lock is held from play until pause, stop, an error or the end of the playlist.
 */
package bd.org.qm.gui;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.ornoma.httpcache.HttpProxyCacheServer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a playlist of AudioInfo one item at a time, streaming each URL through the HTTP cache
 * proxy. A partial wake lock is held while it plays.
 */
public class DeMediaPlayer
{
    private static final String TAG = "DeMediaPlayer";
    private static DeMediaPlayer instance;
    /**
     * Must be set through init before play builds a player. Otherwise getProxyUrl throws inside
     * play's try block, and the failure is logged and the player released.
     */
    private static HttpProxyCacheServer proxy;
    private static PowerManager powerManager;

    private MediaPlayer mediaPlayer;
    private PowerManager.WakeLock wakeLock;
    private List<AudioInfo> playlist = new ArrayList<>();
    /**
     * Never bounds-checked when set; getCurrentAudio returns null for any value outside the
     * playlist.
     */
    private int currentPosition;
    /**
     * True only from onPrepared until stopAndRelease. It gates start, stop, seek and pause, which
     * MediaPlayer does not accept before preparation.
     */
    private boolean prepared;

    public static void init(HttpProxyCacheServer cacheServer)
    {
        proxy = cacheServer;
    }

    public static DeMediaPlayer getInstance()
    {
        if (instance == null)
        {
            instance = new DeMediaPlayer();
        }
        return instance;
    }

    public static void releaseInstance()
    {
        if (instance != null)
        {
            instance.stopAndRelease();
            instance = null;
        }
    }

    /**
     * Kept for the whole process, so an instance made after releaseInstance still holds the lock.
     */
    public void setPowerManager(PowerManager manager)
    {
        powerManager = manager;
    }

    public void setPlaylist(List<AudioInfo> audioInfoList)
    {
        // The list is copied so later changes to the caller's list do not reach the player;
        // currentPosition is left as it was.
        playlist = new ArrayList<>(audioInfoList);
    }

    /**
     * Starts the current item, preparing it first when no item is loaded. While it prepares it
     * already counts as playing.
     */
    public void play()
    {
        AudioInfo audio = getCurrentAudio();
        if (audio == null)
        {
            return;
        }
        // Three cases. With no player, one is built and prepared. A prepared, paused player is
        // resumed. A player that is preparing or already playing is left alone, and only the wake
        // lock is taken.
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
            prepared = false;
            mediaPlayer.setOnPreparedListener(player ->
            {
                prepared = true;
                player.start();
                EventBus.getDefault().post(new GuiLibEvents.PlayEvent("_event_playing_started"));
            });
            mediaPlayer.setOnCompletionListener(player ->
            {
                // For example, with two items, completing index 0 moves to index 1. Completing
                // index 1 frees the wake lock but keeps the MediaPlayer, so isPlaying becomes
                // false and a later play calls start on it.
                if (currentPosition < playlist.size() - 1)
                {
                    next();
                }
                else
                {
                    releaseWakeLock();
                }
                // After next() a new player is preparing, so isPlaying is true and the status is
                // "_event_playing_started"; at the end of the list it is "_event_paused".
                EventBus.getDefault().post(new GuiLibEvents.PlayEvent(isPlaying() ? "_event_playing_started" : "_event_paused"));
            });
            mediaPlayer.setOnErrorListener((player, what, extra) ->
            {
                Log.e(TAG, "Playback error " + what + "/" + extra);
                stopAndRelease();
                EventBus.getDefault().post(new GuiLibEvents.PlayEvent("_event_paused"));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            try
            {
                mediaPlayer.setDataSource(proxy.getProxyUrl(audio.getUrl()));
                mediaPlayer.prepareAsync();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Cannot play " + audio.getUrl(), e);
                // The half-built player is released and the method returns before the wake lock is
                // taken.
                stopAndRelease();
                return;
            }
        }
        else if (prepared && !mediaPlayer.isPlaying())
        {
            mediaPlayer.start();
        }
        // The lock is taken while the item prepares as well as when it resumes.
        acquireWakeLock();
    }

    public void pause()
    {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
        else if (mediaPlayer != null && !prepared)
        {
            // A player that is still preparing cannot be paused, so it is discarded; the next play
            // prepares the item again from the start.
            stopAndRelease();
        }
        releaseWakeLock();
    }

    public void togglePlayState()
    {
        // isPlaying is true during preparation, so a toggle at that point pauses, which discards
        // the preparing player.
        if (isPlaying())
        {
            pause();
        }
        else
        {
            play();
        }
    }

    public void next()
    {
        // At the last item this does nothing and keeps the current track playing; previous behaves
        // the same way at index 0.
        if (currentPosition < playlist.size() - 1)
        {
            stopAndRelease();
            currentPosition++;
            play();
        }
    }

    public void previous()
    {
        if (currentPosition > 0)
        {
            stopAndRelease();
            currentPosition--;
            play();
        }
    }

    public void seekTo(int position)
    {
        if (mediaPlayer != null && prepared)
        {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Takes the position in milliseconds as text; anything that is not a number is ignored.
     */
    public void seekTo(String position)
    {
        try
        {
            // For example, "1500" seeks to 1500 ms, while "1.5" or null throws
            // NumberFormatException and is only logged.
            seekTo(Integer.parseInt(position));
        }
        catch (NumberFormatException e)
        {
            Log.d(TAG, "Bad seek position : " + position);
        }
    }

    public void stopAndRelease()
    {
        if (mediaPlayer != null)
        {
            // stop is valid only after preparation; release is accepted in any state.
            if (prepared)
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset outside the null check so the flag is false even when there was no player.
        prepared = false;
        releaseWakeLock();
    }

    public boolean isPlaying()
    {
        // Preparing gives true, playing gives true, and paused, completed or no player gives
        // false.
        return mediaPlayer != null && (!prepared || mediaPlayer.isPlaying());
    }

    /**
     * Null when the playlist is empty.
     */
    public AudioInfo getCurrentAudio()
    {
        // Covers negative positions, positions past the end, and every position on an empty list.
        if (currentPosition < 0 || currentPosition >= playlist.size())
        {
            return null;
        }
        return playlist.get(currentPosition);
    }

    public int getCurrentPositionInPlaylist()
    {
        return currentPosition;
    }

    public void setCurrentPositionInPlaylist(int position)
    {
        currentPosition = position;
    }

    public int getPlaylistLength()
    {
        return playlist.size();
    }

    private void acquireWakeLock()
    {
        // The lock is made once, and only after setPowerManager; without a manager no lock is ever
        // taken. Turning off reference counting makes repeated acquire calls from play count as
        // one, so a single release frees the lock.
        if (wakeLock == null && powerManager != null)
        {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":play");
            wakeLock.setReferenceCounted(false);
        }
        if (wakeLock != null)
        {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock()
    {
        // Called from many paths, such as pause after a stop; the checks make it do nothing when
        // there is no lock or it is already free.
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
        }
    }
}
