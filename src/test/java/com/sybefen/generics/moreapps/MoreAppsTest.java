/*
 * Tests the more-apps tab and MoreAppsManager. The tab lists promoted apps from a JSON download
 * without the app itself, and opens the store entry on a tap. Pull to refresh downloads again. A
 * failed load shows an empty state and a snackbar. The manager keeps a 24-hour cache, tries a
 * second address when the first gives unusable data, and throws NoJsonAvailable with no cache and
 * no network. Each test first waits for the preload started at app start, so that the preload
 * cannot reach the local server.
 */
package com.sybefen.generics.moreapps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sybefen.generics.R;
import com.sybefen.generics.model.AppInfoModel;
import com.sybefen.generics.preferences.GenericsPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.MainActivity;
import actualizar.whatsapp.TestServer;

import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppsTest extends AppTest {
    /**
     * The primary and fallback download addresses, which the server answers under these strings.
     */
    private static final String PRIMARY = "https://goo.gl/imaLPT", FALLBACK = "https://goo.gl/wqKOCr";
    private final Application app = RuntimeEnvironment.getApplication();

    private static String json(String... packages) {
        List<String> apps = new ArrayList<>();
        for (String p : packages) {
            // %<s reuses the package argument. Single quotes keep the template readable and are
            // turned into double quotes at the end.
            apps.add(String.format("{'packageName':'%s','thumbnail':'https://goo.gl/%<s.png','score':4.5,"
                    + "'localizedAppInfos':{'en':{'appName':'Name %<s','appDescription':'About %<s'}}}", p));
        }
        return ("[" + String.join(",", apps) + "]").replace('\'', '"');
    }

    @Test
    public void tabShowsPromotedAppsAndOpensStore() throws Exception {
        awaitPreload();
        try (TestServer server = new TestServer()) {
            server.page(PRIMARY, 200, json("com.wanotifir", "com.example.game"));
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabLayout) main.findViewById(com.wanotifir.R.id.tab_layout)).getTabAt(2).select();
            ViewPager pager = main.findViewById(com.wanotifir.R.id.pager);
            final MoreAppsFragmentBase tab = (MoreAppsFragmentBase) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
            assertTrue(ShadowLog.getLogsForTag("Answers").toString().contains("logContentView ContentView{contentName=MoreApps}"));
            final RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
            // Two apps are served, but the app's own package is left out, so one card remains.
            await(20000, () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

            View card = list.getChildAt(0);
            assertEquals("Name com.example.game", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals("About com.example.game", ((TextView) card.findViewById(R.id.tvDescription)).getText().toString());
            while (shadowOf(main).getNextStartedActivity() != null) ;
            card.performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.getDataString());
            assertTrue(ShadowLog.getLogsForTag("Answers").toString().contains("logSearch Search{query=com.example.game}"));

            // Pull to refresh downloads again although the cache is fresh.
            // Here neither app has texts in English or Spanish.
            server.page(PRIMARY, 200, json("com.example.game", "com.example.chess").replace("\"en\"", "\"fr\""));
            tab.onRefresh();
            await(20000, () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
            // With texts in neither language, the title shows empty.
            assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        }
    }

    @Test
    public void failedLoadShowsNoDataAndSnackbar() throws Exception {
        awaitPreload();
        try (TestServer ignored = new TestServer()) {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = main.findViewById(com.wanotifir.R.id.pager);
            final View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView();
            // No page is registered on the server, so the load fails and the empty state must
            // appear.
            await(20000, () -> page.findViewById(R.id.llNoDataAvailable).getVisibility() == View.VISIBLE);
            TextView snackbar = main.findViewById(android.support.design.R.id.snackbar_text);
            assertEquals(app.getString(R.string.network_error_please_check_your_connection), snackbar.getText().toString());
        }
    }

    @Test
    public void cacheAgeFallbacksAndOwnAppRemoval() throws Exception {
        awaitPreload();
        MoreAppsManager manager = MoreAppsManager.getInstance(app);
        GenericsPreferencesManager cache = GenericsPreferencesManager.getInstance(app);
        try (TestServer server = new TestServer()) {
            // The primary answers with an object instead of an array, so the fallback list is
            // used, again without the app's own package.
            server.page(PRIMARY, 200, "{\"not\":\"an array\"}").page(FALLBACK, 200, json("com.wanotifir", "com.example.a"));
            assertEquals(singletonList("com.example.a"), names(manager.getMoreApps(false)));

            server.page(PRIMARY, 200, json("com.example.b"));
            cache.saveJsonCachedTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(24 * 60 - 1));
            // A cache one minute younger than 24 hours is still used, so the primary's new list is
            // ignored.
            assertEquals(singletonList("com.example.a"), names(manager.getMoreApps(false)));
            cache.saveJsonCachedTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24));
            // At 24 hours the cache counts as old and the primary is downloaded.
            assertEquals(singletonList("com.example.b"), names(manager.getMoreApps(false)));
            server.page(PRIMARY, 200, json("com.example.c"));
            // true forces a download while the cache is fresh.
            assertEquals(singletonList("com.example.c"), names(manager.getMoreApps(true)));

            // Both downloads fail: the cache is used.
            server.page(PRIMARY, 404, "").page(FALLBACK, 500, "");
            assertEquals(singletonList("com.example.c"), names(manager.getMoreApps(true)));
        }
        // The cache age is set to 0 and the active network is removed, so there is neither a cache
        // to use nor a network for a download.
        cache.saveJsonCachedTime(0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            manager.getMoreApps(false);
            fail();
        } catch (MoreAppsManager.NoJsonAvailable expected) {
        }
    }

    private static List<String> names(List<AppInfoModel> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfoModel a : apps) names.add(a.getPackageName());
        return names;
    }

    /** Lets the preload started at app start finish, so it does not reach this test's server. */
    private void awaitPreload() throws Exception {
        await(20000, () -> !MoreAppsManager.getInstance(app).isFetchingData());
    }
}
