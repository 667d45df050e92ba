package bd.org.qm.gui;

/**
 * One playlist entry: the title shown, the URL streamed and its index in the playlist.
 */
public class AudioInfo
{
    private String title;
    private String url;
    private int position;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
