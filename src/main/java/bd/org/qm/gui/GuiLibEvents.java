package bd.org.qm.gui;

/**
 * Events the player module posts on the default EventBus.
 */
public class GuiLibEvents
{
    public static class PlayEvent
    {
        public final String STATUS;

        public PlayEvent(String status)
        {
            this.STATUS = status;
        }
    }
}
