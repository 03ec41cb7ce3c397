/*
 * Lazily created singleton that downloads the WhatsApp Android FAQ page for one language code. It
 * returns that page's category links as url and title pairs.
 */
package actualizar.whatsapp.remote;

import actualizar.whatsapp.utils.FaqItem;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FAQDataLoader
{
    private static FAQDataLoader instance = null;

    private FAQDataLoader()
    {
        // Exists only to defeat instantiation.
    }

    public static FAQDataLoader getInstance()
    {
        if (instance == null)
        {
            instance = new FAQDataLoader();
        }
        return instance;
    }

    /**
     * Blocks on the network for up to 30 seconds and throws IOException on failure, so it has to
     * be called off the main thread.
     */
    public ArrayList<FaqItem> readData(final String language) throws IOException
    {

        String ACTUAL_URL = "https://faq.whatsapp.com/" + language + "/android";
        Document doc;
        ArrayList<FaqItem> mapping = new ArrayList<>();


        doc = Jsoup
                .connect(ACTUAL_URL)
                .timeout(30 * 1000)
                .get();


        Elements elements = doc.select("a[href]");
        for (Element faq : elements)
        {
            // Keeps only links whose absolute href matches a category URL such as
            // faq.whatsapp.com/en/android/123/?category=456, in page order and with duplicates
            // kept; the anchor's trimmed text becomes the title.
            if ((faq.attr("abs:href").matches("https://faq.whatsapp.com/\\w*/android/\\d*/\\?category=\\d*")))
            {
                mapping.add(new FaqItem(faq.attr("abs:href"), faq.text().trim()));
            }
        }

        return mapping;
    }

}
