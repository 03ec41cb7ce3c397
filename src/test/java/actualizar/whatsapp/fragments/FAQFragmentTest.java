/*
 * Checks the main screen's FAQ tab against a local server that answers for the FAQ site's URL. The
 * list holds the page's links to entries for the current language, absolute or relative, with
 * other hosts dropped and titles trimmed. A cache in the default preferences holds the JSON
 * result, the save time and the language. The cache is used while it is under 30 days old and
 * matches the language; otherwise the list is downloaded. openFaqTab sets the list field that the
 * click test then uses.
 */
package actualizar.whatsapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybefen.ads.AdsPreferencesManager;
import com.wanotifir.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.MainActivity;
import actualizar.whatsapp.TestServer;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FAQFragmentTest extends AppTest {
    private static final String LANG = Locale.getDefault().getLanguage();
    /**
     * The site URL is built from the device language, which the cache must match.
     */
    private static final String SITE = "https://faq.whatsapp.com/" + LANG + "/android";
    private static final String ENTRY = SITE + "/26000001/?category=5245250";
    /**
     * Two entry links, one absolute and one relative to the site, plus one link to another host
     * that must not appear.
     */
    private static final String PAGE = "<html><body><a href='" + ENTRY + "'> Backups </a>"
            + "<a href='/" + LANG + "/android/26000002/?category=5245251'>Chats</a>"
            + "<a href='https://example.com/x'>Other</a></body></html>";

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ListView list;

    @Test
    public void listFromSiteAndClickShowsEntry() throws Exception {
        // Sets the ad points so that a single item click brings them to the threshold, as checked
        // after the click.
        AdsPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveCurrentPointsForInterstitial(2.5);
        // The server sets the JVM proxy properties and closing it clears them, so downloads reach
        // it only inside this block.
        try (TestServer server = new TestServer()) {
            server.page(SITE, 200, PAGE);
            assertEquals(asList("Backups", "Chats"), openFaqTab());
        }
        // A download stores the language along with the cache.
        assertEquals(LANG, prefs.getString("beta.updates.whatsapp.FAQ_CACHE_LANGUAGE", ""));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The click opens a dialog whose web view loads the entry's URL.
        assertEquals(ENTRY, shadowOf((WebView) dialog.findViewById(R.id.webView_faqs)).getLastLoadedUrl());
        // The click's points reached the threshold: the interstitial was shown before the entry.
        assertEquals(0, AdsPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentPointsToInterstitial(), 0);
    }

    @Test
    public void cacheFreshnessAndLanguageDecideTheDownload() throws Exception {
        String cached = "[{\"url\":\"" + ENTRY + "\",\"title\":\"Cached\"}]";
        try (TestServer server = new TestServer()) {
            server.page(SITE, 200, PAGE);
            // At 29 days old the cache is used, so the list shows its single title.
            cache(cached, TimeUnit.DAYS.toMillis(29), LANG);
            assertEquals(singletonList("Cached"), openFaqTab());

            // At 30 days old the cache is stale: the list is downloaded again and the cache time
            // is renewed to now.
            cache(cached, TimeUnit.DAYS.toMillis(30), LANG);
            assertEquals(asList("Backups", "Chats"), openFaqTab());
            assertTrue(System.currentTimeMillis() - prefs.getLong("beta.updates.whatsapp.FAQ_CACHE_TIME", 0) < 60000);

            // A fresh cache saved for another language is ignored.
            cache(cached, 0, "xx");
            assertEquals(asList("Backups", "Chats"), openFaqTab());

            // With no cache and a 500 answer, the list is empty and a toast asks the user to check
            // the connection.
            prefs.edit().clear().commit();
            server.page(SITE, 500, "");
            assertEquals(new ArrayList<String>(), openFaqTab());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_please_check_your_connection),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Writes a cache entry dated age ms before now in the given language. commit() writes it
     * synchronously, so the next launch reads it.
     */
    private void cache(String json, long age, String language) {
        prefs.edit().putString("beta.updates.whatsapp.FAQ_CACHE_RESULT", json)
                .putLong("beta.updates.whatsapp.FAQ_CACHE_TIME", System.currentTimeMillis() - age)
                .putString("beta.updates.whatsapp.FAQ_CACHE_LANGUAGE", language).commit();
    }

    /** Starts the main screen, selects the FAQ tab and returns the titles the list shows. */
    private List<String> openFaqTab() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        ViewPager pager = main.findViewById(R.id.pager);
        ListFragment faq = (ListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The list loads in the background. The test waits up to 20 s for the adapter, then runs
        // the posted work.
        await(20000, () -> faq.getListAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        list = faq.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each title is read from the TextView the adapter builds for that row.
            titles.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return titles;
    }
}
