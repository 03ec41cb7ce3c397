/*
 * Lazily created singleton over one private preferences file. It stores a JSON string and,
 * separately, the time it was saved, each written asynchronously with apply.
 */
package com.sybefen.generics.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the more apps JSON cache and its time in one private preferences file.
 */
public class GenericsPreferencesManager {

    private static GenericsPreferencesManager instance;

    private SharedPreferences preferences;

    private static final String SP_GENERICS_LIBRARY = "sp_generics_library";
    private static final String MORE_APPS_JSON = "more_apps_json";
    private static final String MORE_APPS_JSON_CACHED_TIME = "more_apps_json_cached_time";

    private GenericsPreferencesManager(Context appContext) {
        preferences = appContext.getSharedPreferences(SP_GENERICS_LIBRARY, Context.MODE_PRIVATE);
    }

    public static GenericsPreferencesManager getInstance(Context context) {
        // Holds the application context, so the lasting instance keeps no Activity alive; later
        // calls ignore the context passed in.
        if (instance == null) instance = new GenericsPreferencesManager(context.getApplicationContext());
        return instance;
    }

    public void saveMoreAppsJson(String json) {
        preferences.edit().putString(MORE_APPS_JSON, json).apply();
    }

    public String getMoreAppsJson() {
        // Returns an empty string when no JSON has been saved.
        return preferences.getString(MORE_APPS_JSON, "");
    }

    /**
     * The time is stored apart from the JSON, so saving one does not update the other.
     */
    public void saveJsonCachedTime(long time) {
        preferences.edit().putLong(MORE_APPS_JSON_CACHED_TIME, time).apply();
    }

    /**
     * Returns 0 when nothing was cached yet.
     */
    public long getJsonCachedTime() {
        return preferences.getLong(MORE_APPS_JSON_CACHED_TIME, 0);
    }
}
