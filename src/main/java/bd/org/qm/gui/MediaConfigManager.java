package bd.org.qm.gui;

/**
 * Holds the one MediaConfig of the player module.
 */
public class MediaConfigManager
{
    private static final MediaConfig config = new MediaConfig();

    public static MediaConfig getConfig()
    {
        return config;
    }
}
