/*
 * Maps media button broadcasts to PlayServiceLite commands. Only ACTION_MEDIA_BUTTON intents
 * carrying a key-down event are used, and each supported key code becomes one service action.
 * handleIntent is static and returns whether it sent a command, so other code can pass it the same
 * intents; onReceive ignores that result.
 */
package bd.org.qm.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns media button presses (headset, Bluetooth, lock screen) into PlayServiceLite actions.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        handleIntent(context, intent);
    }

    /**
     * Returns true when the intent was a key press that the player handles.
     */
    public static boolean handleIntent(Context context, Intent intent)
    {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
        {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the press counts, so one button press sends one command rather than one for the
        // press and one for the release.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
        {
            return false;
        }
        String action;
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = PlayServiceLite.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = PlayServiceLite.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // The headset hook button toggles the same way as play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                action = PlayServiceLite.ACTION_TOGGLE_PLAY_STATE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = PlayServiceLite.ACTION_PLAY_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = PlayServiceLite.ACTION_PLAY_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // A stop key fully releases the player, which is more than a pause does.
                action = PlayServiceLite.ACTION_STOP_AND_RELEASE;
                break;
            default:
                // Any other key, such as a volume key, starts no service and reports false.
                return false;
        }
        // Every supported key starts the same service with the command as a string extra under
        // KEY_ACTION.
        context.startService(new Intent(context, PlayServiceLite.class).putExtra(PlayServiceLite.KEY_ACTION, action));
        return true;
    }
}
