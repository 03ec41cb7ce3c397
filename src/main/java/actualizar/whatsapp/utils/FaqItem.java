/*
 * Mutable holder pairing an FAQ link URL with its display title; the empty constructor leaves both
 * fields null.
 */
package actualizar.whatsapp.utils;

public class FaqItem
{
    private String url;
    private String title;

    public FaqItem()
    {
    }

    public FaqItem(String url, String title)
    {
        this.url = url;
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

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
