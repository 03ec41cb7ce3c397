/*
 * Keeps the push library's state in one private SharedPreferences file: the token, the library
 * version code, the time of the last handled push, and one JSON record per collapse key. The JSON
 * record holds the time that key was last handled and how many times it was seen. A single
 * instance is built lazily from the application context and is shared by every caller.
 */
package com.sybefen.fcm.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FCMPreferencesManager {
    /**
     * Created on the first getInstance call and returned unchanged after that.
     */
    private static FCMPreferencesManager instance = null;
    private SharedPreferences preferences;

    /* SharedPreference Keys */
    private static final String PREFERENCES_KEY = "sp_fcm_library";
    private static final String FCM_LAST_VERSION = "fcm_last_version";

    private static final String FCM_TOKEN_KEY = "fcm_token";
    private static final String FCM_LAST_PUSH_RECEIVED_TIME = "fcm_last_push_received_time";


    private FCMPreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    public static FCMPreferencesManager getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the shared instance does not keep a short-lived
            // activity or service context alive.
            instance = new FCMPreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    public long getLastPushTime() {
        // Returns 0 when no push time has been saved yet.
        return preferences.getLong(FCM_LAST_PUSH_RECEIVED_TIME, 0);
    }

    public void saveLastPushTime(long time) {
        preferences.edit().putLong(FCM_LAST_PUSH_RECEIVED_TIME, time).apply();
    }

    /**
     * Stores the collapse key's record as JSON with "last_time" and "times". The first save writes
     * times 1, and each later save adds one, so a stored times of 2 becomes 3. Collapse keys share
     * one namespace with the fixed keys in this file.
     */
    public void savePush(String collapseKey, long pushTime) {
        try {
            JSONObject jsonObject;

            if (hasBeenPreviouslyReceived(collapseKey)) {
                jsonObject = new JSONObject(preferences.getString(collapseKey, ""));

                long times = jsonObject.getLong("times");
                jsonObject.put("last_time", pushTime);
                jsonObject.put("times", (times + 1));

            } else {
                jsonObject = new JSONObject();
                jsonObject.put("last_time", pushTime);
                jsonObject.put("times", 1);
            }
            preferences.edit().putString(collapseKey, jsonObject.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key yields "", which fails to parse, so the method returns 0. A record without
     * "last_time" also returns 0.
     */
    public long getPushTime(String collapseKey) {
        try {
            JSONObject jsonObject = new JSONObject(preferences.getString(collapseKey, ""));
            return jsonObject.getLong("last_time");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Checks only that the key exists, not that its value is a valid push record.
     */
    public boolean hasBeenPreviouslyReceived(String collapseKey) {
        return preferences.contains(collapseKey);
    }

    public void saveToken(String token) {
        preferences.edit().putString(FCM_TOKEN_KEY, token).apply();
    }

    public void removePreference(String key) {
        if (preferences.contains(key)) {
            preferences.edit().remove(key).apply();

            Timber.d("Removed preference with key : %s", key);

        } else {
            Timber.d("The preference does not exist : %s", key);
        }
    }

    public int getLastVersionCode() {
        return preferences.getInt(FCM_LAST_VERSION, 0);
    }

    public void saveLibraryVersionCode(int version) {
        preferences.edit().putInt(FCM_LAST_VERSION, version).apply();
    }

    /**
     * Erases every entry, including the token, the version code and all push records.
     */
    public void cleanPreferences() {
        preferences.edit().clear().apply();
    }


    public String getToken() {
        // Returns "" when no token has been saved.
        return preferences.getString(FCM_TOKEN_KEY, "");
    }

}
