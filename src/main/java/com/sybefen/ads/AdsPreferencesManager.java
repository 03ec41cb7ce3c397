package com.sybefen.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps interstitial state in one private preferences file shared by all AdManager instances.
 */
public class AdsPreferencesManager {

    private static AdsPreferencesManager instance;

    private SharedPreferences preferences;

    private static final String SP_ADS_LIBRARY = "sp_ads_library";
    private static final String ADS_INTERSTITIAL_LAST_TIME_SHOWED = "ads_interstitial_last_time_showed";
    private static final String ADS_CURRENT_POINTS_TO_SHOW_INTERSTITIAL = "ads_current_points_to_show_interstitial";
    private static final String ADS_POINTS_TO_SHOW_INTERSTITIAL = "ads_points_to_show_interstitial";

    private AdsPreferencesManager(Context appContext) {
        preferences = appContext.getSharedPreferences(SP_ADS_LIBRARY, Context.MODE_PRIVATE);
    }

    /**
     * Lazily created singleton. The context from the first call is the one kept.
     */
    public static AdsPreferencesManager getInstance(Context appContext) {
        if(instance == null) instance = new AdsPreferencesManager(appContext);
        return instance;
    }

    /**
     * Save the time the last interstitial was shown
     */
    public void saveLastTimeShowedInterstitial(long time) {
        // The value is epoch milliseconds from System.currentTimeMillis.
        preferences.edit().putLong(ADS_INTERSTITIAL_LAST_TIME_SHOWED, time).apply();
    }

    /**
     * Save the current amount of Points collected for showing an interstitial
     */
    public void saveCurrentPointsForInterstitial(double points) {
        // SharedPreferences has no double type, so the raw bits are stored in a long and restored
        // with longBitsToDouble.
        preferences.edit().putLong(ADS_CURRENT_POINTS_TO_SHOW_INTERSTITIAL, Double.doubleToRawLongBits(points)).apply();
    }

    /**
     * Current points collected to show an interstitial
     *
     */
    public double getCurrentPointsToInterstitial() {
        // A missing entry gives long 0, which decodes to 0.0 points.
        return Double.longBitsToDouble(preferences.getLong(ADS_CURRENT_POINTS_TO_SHOW_INTERSTITIAL, 0));
    }

    /**
     * Save the amount of Points needed for showing an interstitial
     */
    public void savePointsToShowInterstitial(int points) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putInt(ADS_POINTS_TO_SHOW_INTERSTITIAL, points).apply();
    }

    /**
     * Amount of Points to show an interstitial, or the given default when none was saved
     */
    public int getTimesToShowInterstitial(int defaultAmount) {
        return preferences.getInt(ADS_POINTS_TO_SHOW_INTERSTITIAL, defaultAmount);
    }

    public long getLastTimeInterstitialShowed() {
        // Returns 0 when no interstitial was ever recorded.
        return preferences.getLong(ADS_INTERSTITIAL_LAST_TIME_SHOWED, 0);
    }
}
