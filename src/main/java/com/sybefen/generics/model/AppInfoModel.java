/*
 * Holds one promoted app's package name, thumbnail, score and per-language texts, with fields
 * filled by Gson from the more-apps JSON in MoreAppsManager. The language lookup falls back
 * through a fixed list, and the store link is built from the package name.
 */
package com.sybefen.generics.model;

import java.util.HashMap;
import java.util.Locale;

/**
 * Model for information showed in MoreAppsFragment while listing related apps
 **/
public class AppInfoModel {
    /**
     * Fallback order used when the requested language has no entry: English first, then Spanish.
     */
    private static final String[] DEFAULT_LOCALE_PRIORITY = new String[]{"en", "es"};
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private String packageName;
    private String thumbnail;
    private double score;

    /**
     * Keyed by language code, as returned by Locale.getLanguage(), for example "en". No setter
     * exists, so only the JSON parsing fills it.
     */
    private HashMap<String, LocalizedAppInfo> localizedAppInfos;


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * An exact language match wins. For a German locale ("de") with entries only for "es" and
     * "en", the loop returns "en". Null is returned when none of the three keys exist.
     */
    public LocalizedAppInfo getLocalizedAppInfo(Locale locale) {
        String localeLanguage = locale.getLanguage();
        if (localizedAppInfos.containsKey(localeLanguage)) {
            return localizedAppInfos.get(localeLanguage);
        }
        //or use a default priority
        for (String defaultLanguage : DEFAULT_LOCALE_PRIORITY) {
            if (localizedAppInfos.containsKey(defaultLanguage)) {
                return localizedAppInfos.get(defaultLanguage);
            }
        }

        return null;
    }

    /**
     * Gets url to the app in the app store
     */
    public String getAppUrl() {
        return PLAY_STORE_URL + packageName;
    }
}
