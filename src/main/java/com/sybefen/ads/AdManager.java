/*
 * Loads AdMob native express and interstitial ads for one activity and shows them only while the
 * flags on the shared SybefenAdsManager allow it. A nested builder collects the container view id,
 * the ad unit ids and the ad size. initializeAds creates and loads the ads, and the display
 * methods return false or run the caller's action directly until an interstitial exists and has
 * loaded. The points collected toward the next interstitial, the points needed and the time of the
 * last show live in AdsPreferencesManager, so they carry across calls and AdManager instances.
 * resumeAds, pauseAds and destroyAds forward lifecycle events to the native view.
 */
package com.sybefen.ads;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AdManager {

    /**
     * Id of the ViewGroup that the native ad view is added to; it stays 0 when no
     * enableNativeOnView overload was called.
     */
    @IdRes private final int nativeViewId;

    private final SybefenAdsManager adsManager = SybefenAdsManager.getInstance();
    private final AdsPreferencesManager preferencesManager;

    /**
     * Held weakly so this manager does not keep the activity alive.
     */
    private final WeakReference<Activity> activityRef;
    private final String interstitialAdUnitId;
    /**
     * Stays null unless an enableNativeOnView overload set it; an empty value stops loadNativeAd
     * from creating a view.
     */
    private String nativeAdUnitId;
    private final AdSize adSize;

    /**
     * Null until loadNativeAd adds a view; the lifecycle methods check it before use.
     */
    private NativeExpressAdView nativeAdView;
    /**
     * Created only by loadInterstitial; while it is null every display method fails its check.
     */
    private InterstitialAd interstitialAd;

    private AdManager(AdManagerBuilder builder) {
        // The preferences singleton is built from the application context, so it does not hold
        // onto this activity.
        this.preferencesManager = AdsPreferencesManager.getInstance(builder.activity.getApplicationContext());
        this.activityRef = new WeakReference<>(builder.activity);
        this.interstitialAdUnitId = builder.interstitialAdUnitId;
        this.nativeViewId = builder.nativeViewId;
        this.adSize = builder.adSize;
        this.nativeAdUnitId = builder.nativeAdUnitId;
    }

    /**
     * An interstitial loads only when ads, interstitials and a unit id are all present; the native
     * ad depends only on the ads and native flags.
     */
    public void initializeAds() {
        if(adsManager.isAdsEnabled()) {
            if(adsManager.isInterstitialAdsEnabled()) {
                if(interstitialAdUnitId != null) loadInterstitial();
            }
            if(adsManager.isNativeAdsEnabled()) loadNativeAd(nativeViewId);
        }
    }

    private void loadNativeAd(@IdRes int containerId) {
       if(activityRef != null && !activityRef.get().isFinishing()) {

            ViewGroup adsContainer = activityRef.get().findViewById(containerId);

            // The view is created only when the container exists and a unit id is set; otherwise
            // nativeAdView keeps its earlier value.
            if(adsContainer != null && !TextUtils.isEmpty(nativeAdUnitId)) {
                nativeAdView = new NativeExpressAdView(activityRef.get().getApplicationContext());
                nativeAdView.setAdSize(adSize);
                nativeAdView.setAdUnitId(nativeAdUnitId);
                adsContainer.addView(nativeAdView);
            }

            // On a failed load the view collapses to zero height so the empty slot takes no space;
            // resumeAds restores the height.
            if(nativeAdView != null) {
                nativeAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        hideNativeAd();
                    }});
                nativeAdView.loadAd(buildAdRequest());
            }
        }
    }

    private void hideNativeAd() {
        // Relies on the layout params the view received when it was added to its container.
        ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
        layoutParams.height = 0;
        nativeAdView.setLayoutParams(layoutParams);
    }

    private void expandNativeAd() {
        ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
        // The height comes from the configured AdSize converted to pixels for this activity; the
        // default 80 dp turns into more pixels on denser screens.
        layoutParams.height = adSize.getHeightInPixels(activityRef.get());
        nativeAdView.setLayoutParams(layoutParams);
    }

    private AdRequest buildAdRequest() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        Timber.d("Creating ad request...");
        Timber.d("How many test devices are available? %d", adsManager.getTestDevices().size());

        // Each test device id from the shared manager is added, so those devices receive test ads.
        for(String testId: adsManager.getTestDevices()) requestBuilder.addTestDevice(testId);

        return requestBuilder.build();
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(activityRef.get().getApplicationContext());
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.loadAd(buildAdRequest());
    }

    private void showInterstitial(boolean putThreshold) {
        interstitialAd.show();

        // true records now as the last show time that time protection measures from; false keeps
        // the earlier time.
        if(putThreshold) preferencesManager.saveLastTimeShowedInterstitial(System.currentTimeMillis());
    }

    private void setupInterstitialListener() {
        // When closed, the listener requests the next ad, resets the points, then detaches itself
        // so it runs for this show only.
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                interstitialAd.loadAd(buildAdRequest());
                scheduleNextInterstitial();
                interstitialAd.setAdListener(null);
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Timber.d("Mediation className : %s", interstitialAd.getMediationAdapterClassName());
            }});
    }

    /**
     * Adds points and shows an interstitial once the points threshold is reached
     *
     * @param additionalPoints how many points are added to the current points before comparing them with the
     *                         threshold (the amount configured by the app unless random is enabled)
     */
    public boolean displayInterstitial(double additionalPoints) {
        // The && order matters. If visibility, ads or the interstitial check fails, no points are
        // added. Once shouldShowInterstitial runs, the points are stored even if the ad then turns
        // out not to be loaded.
        if(adsManager.isVisible() && adsManager.isAdsEnabled() && interstitialAd != null
                && shouldShowInterstitial(additionalPoints) && interstitialAd.isLoaded()) {
            setupInterstitialListener();
            showInterstitial(true);
            return true;
        } else return false;
    }

    /**
     * The action runs once in both cases: after the ad closes, or right away when no ad is shown.
     * With reload false, no new ad is requested after closing.
     */
    public void displayInterstitial(double additionalPoints, final boolean reload, final InterstitialAction action) {
        if(adsManager.isVisible() && adsManager.isAdsEnabled() && interstitialAd != null
                && shouldShowInterstitial(additionalPoints) && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override public void onAdClosed() {
                    if(reload) interstitialAd.loadAd(buildAdRequest());
                    scheduleNextInterstitial();
                    action.doAfterInterstitialAction();
                    super.onAdClosed();
                    interstitialAd.setAdListener(null);
                }});
            showInterstitial(true);
        } else action.doAfterInterstitialAction();
    }

    /**
     * Method for showing an interstitial immediately
     */
    public boolean displayInterstitialNow(boolean throughMediator) {
        // Skips the point system entirely, so the interstitial flag is checked here; otherwise
        // that check happens inside shouldShowInterstitial.
        if(adsManager.isVisible() && adsManager.isAdsEnabled() && adsManager.isInterstitialAdsEnabled()
                && interstitialAd != null && interstitialAd.isLoaded()) {
            setupInterstitialListener();
            showInterstitial(throughMediator);
            return true;
        } else return false;
    }

    /**
     * Same as the plain immediate version, but the action runs after closing, or at once when
     * nothing can be shown.
     */
    public void displayInterstitialNow(boolean throughMediator, final boolean reload, final InterstitialAction action) {
        if(adsManager.isVisible() && adsManager.isAdsEnabled() && adsManager.isInterstitialAdsEnabled()
                && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override public void onAdClosed() {
                    if(reload) interstitialAd.loadAd(buildAdRequest());
                    scheduleNextInterstitial();
                    action.doAfterInterstitialAction();
                    super.onAdClosed();
                    interstitialAd.setAdListener(null);
                }});
            showInterstitial(throughMediator);
        } else action.doAfterInterstitialAction();
    }

    private void scheduleNextInterstitial() {
        // Points restart from zero. Only random mode picks a new target, so in fixed mode the
        // stored target stays as it is.
        preferencesManager.saveCurrentPointsForInterstitial(0);

        if(adsManager.isRandomModeEnabled()) pickNextInterstitialPoints(adsManager.getRandomMin(), adsManager.getRandomMax());
    }

    private int getInterstitialThreshold() {
        boolean randomAdsEnabled = adsManager.isRandomModeEnabled();
        // A saved target takes priority. Without one, the default is the fixed count, or in random
        // mode the random minimum.
        return preferencesManager.getTimesToShowInterstitial(!randomAdsEnabled ? adsManager.getTimesToShowInterstitial() : adsManager.getRandomMin());
    }

    private void pickNextInterstitialPoints(int min, int max) {
        // The range is inclusive. For min 3 and max 6, range is 4, so Math.random()*4+3 lies in
        // [3,7) and truncation yields 3, 4, 5 or 6.
        int range = (max - (min - 1));

        int pointsToShow = (int)(Math.random() * range + min);

        Timber.d("Next random number to show ads : %d", pointsToShow);

        preferencesManager.savePointsToShowInterstitial(pointsToShow);
    }

    private boolean shouldShowInterstitial(double additionalPoints) {
        // The sum is rounded to one decimal; for example, 2.0 stored plus 0.25 gives 2.25, which
        // HALF_UP turns into 2.3.
        double currentPoints = roundTo(preferencesManager.getCurrentPointsToInterstitial() + additionalPoints, 1);

        // Saved before the threshold check, so points build up across calls even when no ad is
        // shown.
        preferencesManager.saveCurrentPointsForInterstitial(currentPoints);

        Timber.d("Current points to show interstitial : %f of %d", currentPoints, getInterstitialThreshold());

        // With a threshold of 3, stored 2.5 plus 0.5 reaches 3.0 and passes. Time protection needs
        // strictly more seconds than configured.
        return adsManager.isInterstitialAdsEnabled() && currentPoints >= getInterstitialThreshold()
                && (!adsManager.isTimeProtectionEnabled() || getSecondsSinceLastInterstitial() > adsManager.getTimeProtectionSeconds());
    }

    private long getSecondsSinceLastInterstitial() {
        // With no stored time the default 0 is used, so the gap since the epoch is huge and the
        // first interstitial passes protection.
        long secondsPassed = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - getLastInterstitialTime());
        Timber.d("Seconds since last interstitial : %d ; Protection time : %d", secondsPassed, adsManager.getTimeProtectionSeconds());
        return secondsPassed;
    }

    private long getLastInterstitialTime() {
        return preferencesManager.getLastTimeInterstitialShowed();
    }

    public void resumeAds() {
        if(nativeAdView != null) {
            if(adsManager.isVisible() && adsManager.isAdsEnabled()) {
                expandNativeAd();
                nativeAdView.resume();
            } else hideNativeAd();
        }
    }

    public void pauseAds() {
        if(nativeAdView != null) nativeAdView.pause();
    }

    public void destroyAds() {
        if(nativeAdView != null) nativeAdView.destroy();
    }

    private double roundTo(double value, int precision) {
        // A negative precision is rejected before any rounding happens.
        if (precision < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) takes the exact binary value, so a decimal half that binary
        // cannot represent may round down instead of up.
        return new BigDecimal(value).setScale(precision, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Callback that the overloads taking an action call once after the interstitial closes, or at
     * once when none is shown.
     */
    public interface InterstitialAction {
        void doAfterInterstitialAction();
    }

    /**
     * Only the activity is required; native and interstitial settings are optional and left unset
     * otherwise.
     */
    public static class AdManagerBuilder {

        private String nativeAdUnitId, interstitialAdUnitId;
        @IdRes private int nativeViewId;
        private AdSize adSize;
        private Activity activity;

        public AdManagerBuilder(Activity activity) {
            this.activity = activity;
        }

        public AdManagerBuilder enableNativeOnView(@IdRes int viewContainerId, String adUnitId) {
            this.nativeViewId = viewContainerId;
            this.nativeAdUnitId = adUnitId;
            // Defaults to full screen width and 80 dp height.
            this.adSize = new AdSize(AdSize.FULL_WIDTH, 80);
            return this;
        }

        public AdManagerBuilder enableNativeOnView(@IdRes int viewContainerId, @StringRes int adUnitIdRes) {
            this.nativeViewId = viewContainerId;
            // The string resource is resolved right away through the activity passed to the
            // constructor.
            this.nativeAdUnitId = activity.getString(adUnitIdRes);
            this.adSize = new AdSize(AdSize.FULL_WIDTH, 80);
            return this;
        }

        public AdManagerBuilder enableNativeOnView(@IdRes int viewContainerId, String adUnitId, AdSize adSize) {
            this.nativeViewId = viewContainerId;
            this.adSize = adSize;
            this.nativeAdUnitId = adUnitId;
            return this;
        }

        public AdManagerBuilder enableNativeOnView(@IdRes int viewContainerId, @StringRes int adUnitIdRes, AdSize adSize) {
            this.nativeViewId = viewContainerId;
            this.adSize = adSize;
            this.nativeAdUnitId = activity.getString(adUnitIdRes);
            return this;
        }

        public AdManagerBuilder enableInterstitialsWithUnitId(String unitId) {
            this.interstitialAdUnitId = unitId;
            return this;
        }

        public AdManagerBuilder enableInterstitialsWithUnitId(@StringRes int unitId) {
            this.interstitialAdUnitId = activity.getString(unitId);
            return this;
        }

        /**
         * The constructor calls getApplicationContext on the activity, so the activity passed to
         * this builder must not be null.
         */
        public AdManager build() {
            return new AdManager(this);
        }
    }
}
