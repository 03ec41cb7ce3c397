/*
 * Tests interstitial point counting. Each relevant action adds points. Reaching the threshold
 * shows an interstitial, unless one was shown within the last 30 s. The action runs afterwards.
 * The action records the point total at the moment it runs, so pointsWhenRun traces the counter,
 * and 0.0 means a shown ad has just reset it. A second test sets a random threshold between 2 and
 * 4 and a native ad whose container height follows the visibility flag.
 */
package com.sybefen.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.MainActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

public class AdManagerTest extends AppTest {
    private final AdsPreferencesManager prefs = AdsPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    private final List<Double> pointsWhenRun = new ArrayList<>();
    /**
     * Reads from the same preferences instance the manager writes, so each value is the count as
     * seen after that display call.
     */
    private final AdManager.InterstitialAction action = () -> pointsWhenRun.add(prefs.getCurrentPointsToInterstitial());

    @Test
    public void everyThirdPointShowsInterstitialThenRunsAction() {
        // The remote-config defaults: natives off (init's own configuration has them on), an
        // interstitial at 3 points, at most one per 30 seconds.
        assertFalse(SybefenAdsManager.getInstance().isNativeAdsEnabled());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 6; i++) main.relevantAdActionPerformed(1, action);
        // The third action ran after the shown ad reset the points; the sixth is inside the 30 s.
        assertEquals(asList(1.0, 2.0, 0.0, 1.0, 2.0, 3.0), pointsWhenRun);

        // Last shown 29 s ago is still inside the 30 s limit, so 3 + 0.5 = 3.5 accumulates without
        // a show.
        prefs.saveLastTimeShowedInterstitial(System.currentTimeMillis() - 29000);
        main.relevantAdActionPerformed(0.5, action);
        assertEquals(3.5, pointsWhenRun.get(6), 0);
        // 31 s ago is outside the limit, so 3.5 + 0.5 passes the threshold, an ad is shown and the
        // count returns to 0.
        prefs.saveLastTimeShowedInterstitial(System.currentTimeMillis() - 31000);
        main.relevantAdActionPerformed(0.5, action);
        assertEquals(0.0, pointsWhenRun.get(7), 0);
    }

    @Test
    public void randomThresholdAndNativeContainer() {
        SybefenAdsManager.getInstance().setConfiguration(new SybefenAdsManager.AdsConfiguration.AdsConfigurationBuilder(RuntimeEnvironment.getApplication())
                .enableAds(true).enableInterstitialAds(true).enableNativeAds(true).enableRandomModeBetween(2, 4).build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager manager = new AdManager.AdManagerBuilder(activity).enableInterstitialsWithUnitId("unit")
                .enableNativeOnView(android.R.id.content, "native").build();
        manager.initializeAds();

        // The first round starts from the lower bound of the random range.
        int threshold = 2;
        for (int round = 0; round < 10; round++) {
            for (int i = 1; i <= threshold; i++) {
                manager.displayInterstitial(1, true, action);
                // Before the threshold, the count equals the number of calls so far. The call that
                // reaches it shows an ad, so the action sees 0.
                assertEquals(i == threshold ? 0.0 : i, pointsWhenRun.get(pointsWhenRun.size() - 1), 0);
            }
            // After each show a new threshold is drawn. Ten rounds check that it always stays
            // within 2 to 4.
            threshold = prefs.getTimesToShowInterstitial(0);
            assertTrue(threshold >= 2 && threshold <= 4);
        }

        ViewGroup container = activity.findViewById(android.R.id.content);
        // The native view is the last child added to the content container.
        NativeExpressAdView nativeAd = (NativeExpressAdView) container.getChildAt(container.getChildCount() - 1);
        manager.resumeAds();
        // 80 dp in pixels, with the fraction cut off by the int cast.
        assertEquals((int) (80 * activity.getResources().getDisplayMetrics().density), nativeAd.getLayoutParams().height);
        SybefenAdsManager.getInstance().setVisibility(false);
        manager.pauseAds();
        manager.resumeAds();
        // Once ads are hidden, a pause and resume collapse the native view to 0 height.
        assertEquals(0, nativeAd.getLayoutParams().height);
        manager.destroyAds();
    }
}
