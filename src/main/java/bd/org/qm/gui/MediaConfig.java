package bd.org.qm.gui;

/**
 * What the player notification uses: the screen it opens, its id, channel and icons.
 */
public class MediaConfig
{
    public Class<?> getContentIntentClass()
    {
        return AudioPlayerActivity.class;
    }

    public int getNotificationId()
    {
        return 9808;
    }

    public String getPlayerNotificationChannelId()
    {
        return "bd.org.qm.gui.player";
    }

    public String getNotificationChannelName()
    {
        return "Player";
    }

    public int getLargeIconResForNotification()
    {
        return R.drawable.ic_launcher;
    }

    public String getContentInfoForNotification()
    {
        return "Publication";
    }
}
