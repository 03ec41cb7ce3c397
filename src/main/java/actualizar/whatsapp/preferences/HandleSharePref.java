/*
 * Wraps Android SharedPreferences in static helpers. Most methods read or write one key of the
 * default preferences file, and each getter gives its own default for an unset key. A second group
 * caches a menu document in four private preferences files: saveJson walks the top-level "menus"
 * array, saves each item's JSON under its id, merges that item's attribute ids into the list
 * returned by getMenuAttrIDsArray and saves each attribute under its own id, then stores the list
 * of menu ids last. The cache getters return null when an entry is missing or its text fails to
 * parse, except getMenuAttrIDsArray, which returns an empty array for a missing entry.
 */
package actualizar.whatsapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleSharePref {

    /**
     * Log tag for the exceptions that saveJson catches and logs.
     */
    public static final String tag = "HandleSharePref";
    public HandleSharePref() {super();}

    /**
     * Reads the default preferences file, as most getters here do; an unset flag counts as beta
     * mode on.
     */
    public static boolean isBetaMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.USER_PREF_BETA_MODE, true);
    }

    /**
     * The interval is kept as text and parsed on each call; unset gives 0.25. Text that is not a
     * number makes Float.parseFloat throw NumberFormatException, which this method does not catch.
     */
    public static float getNotificationInterval(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(AppConstants.USER_PREF_CHECK_INTERVAL, "0.25");
        return Float.parseFloat(value);
    }

    /**
     * Unset reads as enabled, as for the lights flag below, while silence at night defaults to
     * off.
     */
    public static boolean isVibrationEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_VIBRATION, true);
    }

    public static boolean isLightsEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_ENABLED, true);
    }
    public static boolean isSilenceAtNightEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_SILENCE_AT_NIGHT, false);
    }
    /**
     * Returns the word default, not null, when no FAQ language is stored.
     */
    public static String getFAQLanguage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.USER_PREF_KEY_FAQ_LANGUAGE, "default");
    }

    public static int getLightColor(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_COLOR, 0);
    }

    /**
     * Falls back to a content URI for the system notification sound setting when no sound is
     * stored.
     */
    public static String getNotificationSound(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.USER_PREF_KEY_NOTIFICATION_SOUND,
                "content://settings/system/notification_sound");
    }

    public static void setLastNotificationTime(Context context, long time) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(AppConstants.PREF_KEY_LAST_NOTIFICATION_TIME, time);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read in the same process sees the value right away but a failed disk write is not
        // reported; every writer in this class uses it.
        editor.apply();
    }

    /**
     * Returns -1 until setLastNotificationTime has stored a time, so callers can tell
     * never-notified apart from a real time.
     */
    public static long getLastNotificationTime(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(AppConstants.PREF_KEY_LAST_NOTIFICATION_TIME, -1);
    }

    public static void saveDateLastUpdate(Context context, String dateLastUpdate) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.DATE_LAST_UPDATE, dateLastUpdate);
        editor.apply();
    }

    /**
     * Shares its key with getWhatsAppWebVersionDate, which returns 0 when nothing is stored.
     */
    public static void saveWhatsAppBetaVersionDate(Context context, long time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(AppConstants.PREF_KEY_WHATS_APP_WEB_VERSION_DATE, time);
        editor.apply();
    }

    public static void saveWhatsAppBetaDownloadUrl(Context context, String url) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.PREF_KEY_WHATS_APP_WEB_VERSION_DOWNLOAD_URL, url);
        editor.apply();
    }

    public static void saveWhatsAppLocalUpdatedDate(Context context, long time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(AppConstants.WHATS_APP_LOCAL_UPDATE_DATE, time);
        editor.apply();
    }

    /**
     * Read back by getWhatsAppLocalVersion with default "-1", so a stored "-1" looks the same as
     * unset.
     */
    public static void saveWhatsAppLocalVersion(Context context, String vers) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.WHATS_APP_LOCAL_VERS, vers);
        editor.apply();
    }

    //salva string
    public static void saveWhatsAppGooglePlayVersion(Context context, String vers) {
        // Paired with getWhatsAppGooglePlayVersion, which also returns "-1" when unset.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.WHATS_APP_GOOGLE_PLAY_VERS, vers);
        editor.apply();
    }

    //salva string
    public static void saveWhatsAppGooglePlayWhatsNew(Context context, String whatsNew) {
        // Paired with getGooglePlayWhatsNew, which returns an empty string when unset.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.GOOGLE_PLAY_WHATS_NEW, whatsNew);
        editor.apply();
    }
    //salva string
    public static void saveWhatsAppGooglePlayUpdatedDate(Context context, String date) {
        // The store update date is kept as text, whereas the local update date is a long.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.WHATS_APP_GOOGLE_PLAY_UPDATE_DATE, date);
        editor.apply();
    }
    //salva string
    public static void saveWhatsAppWhatsAppBetaVersion(Context context, String version) {
        // Writes the key that getWhatsAppBetaVersion reads, with "-1" as its default.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.WHATS_APP_WHATS_APP_COM_VERSION, version);
        editor.apply();
    }
    public static long getWhatsAppWebVersionDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(AppConstants.PREF_KEY_WHATS_APP_WEB_VERSION_DATE, 0);
    }

    /**
     * Read back by getLatestVersionAvailable, which returns an empty string when unset.
     */
    public static void saveLatestVersionAvailable(Context context, String version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(AppConstants.LATEST_VERSION, version);
        editor.apply();
    }

    /**
     * Read back by getGooglePlayIsLatest, defaulting to false.
     */
    public static void saveGooglePlayIsLatest(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(AppConstants.GOOGLE_PLAY_IS_LATEST, value);
        editor.apply();
    }

    //salva long
    public static void saveWhatsAppLastCheck(Context context, long value) {
        // Read back by getWhatsAppLastCheck, which returns 0 when no check has been recorded.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(AppConstants.WHATS_APP_LAST_CHECK, value);
        editor.apply();
    }

    //salva boolean
    public static void saveLocalVsGooglePlay(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(AppConstants.LOCAL_VS_GOOGLE_PLAY, value);
        editor.apply();
    }

    //salva boolean
    public static void saveFirstTimeLaunched(Context context, boolean value) {
        // getFirstTimeLaunched defaults to true, so saving false is what marks the first launch as
        // done.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(AppConstants.FIRST_TIME_LAUNCHED, value);
        editor.apply();
    }

    //return boolean
    public static boolean getFirstTimeLaunched(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.FIRST_TIME_LAUNCHED, true);
    }
    //return boolean
    public static boolean getFirstTimeMenuLoaded(Context context) {
        // No method in this class writes FIRST_TIME_MENU_LOADED, so until some writer stores it
        // this returns the default true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.FIRST_TIME_MENU_LOADED, true);
    }

    //return boolean
    public static boolean getLocalVsGooglePlay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.LOCAL_VS_GOOGLE_PLAY, false);
    }
    //return boolean
    public static boolean getGooglePlayIsLatest(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.GOOGLE_PLAY_IS_LATEST, false);
    }
    //return boolean
    public static boolean getLocalVsWhatsApp(Context context) {
        // Reads the LOCAL_VS_WHATS_APP_COM key that saveLocalVsWhatsAppCom writes; unset gives
        // false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.LOCAL_VS_WHATS_APP_COM, false);
    }

    //salva boolean
    public static void saveLocalVsWhatsAppCom(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(AppConstants.LOCAL_VS_WHATS_APP_COM, value);
        editor.apply();
    }
    //return long
    public static long getWhatsAppLastCheck(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(AppConstants.WHATS_APP_LAST_CHECK, 0);
    }

    //return string
    public static String getWhatsAppLocalVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.WHATS_APP_LOCAL_VERS, "-1");
    }
    //return string
    public static String getLatestVersionAvailable(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.LATEST_VERSION, "");
    }
    //return long
    public static long getWhatsAppLocalUpdatedDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(AppConstants.WHATS_APP_LOCAL_UPDATE_DATE, 0);
    }
    //return string
    public static String getWhatsAppGooglePlayVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.WHATS_APP_GOOGLE_PLAY_VERS, "-1");
    }
    //return string
    public static String getWhatsAppGooglePlayUpdatedDate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.WHATS_APP_GOOGLE_PLAY_UPDATE_DATE, "");
    }
    //return string
    public static String getWhatsAppBetaVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.WHATS_APP_WHATS_APP_COM_VERSION, "-1");
    }
    //return string
    public static String getGooglePlayWhatsNew(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(AppConstants.GOOGLE_PLAY_WHATS_NEW, "");
    }

    /**
     * Falls back to SECTION_HOME, position 1 of the three tab positions 0 to 2; a stored value
     * outside that range is returned unchanged.
     */
    public static int getLastSelectedTab(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(AppConstants.LAST_SELECTED_TAB, AppConstants.SECTION_HOME);
    }

    public static void saveLastSelectedTab(Context context, int tab) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(AppConstants.LAST_SELECTED_TAB, tab).apply();
    }

    /**
     * Each menu-cache writer uses its own private file named by a constant, not the default
     * preferences; here the whole id array is stored as text under the MENU_IDS key, replacing any
     * earlier list.
     */
    public static void saveMenuIdsArray(Context c, JSONArray val) {
        SharedPreferences prefs = c.getSharedPreferences(AppConstants.MENU_IDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(AppConstants.MENU_IDS, val.toString());
        edit.apply();
    }

    /**
     * One entry per menu item, keyed by its id, so saving the same id again overwrites the earlier
     * JSON.
     */
    public static void saveMenuData(Context c, String arrayId, JSONObject val) {
        SharedPreferences shared = c.getSharedPreferences(AppConstants.MENU_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(arrayId, val.toString());
        edit.apply();
    }

    /**
     * Keyed by menu item id; the value is the text of that item's attribute id array.
     */
    public static void saveMenuAttrIDsArray(Context c, String arrayId, JSONArray val) {
        SharedPreferences shared = c.getSharedPreferences(AppConstants.MENU_ATTR_IDS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(arrayId, val.toString());
        edit.apply();
    }

    /**
     * Keyed only by attribute id, so two menu items that share an attribute id write the same
     * entry, and the one saved later wins.
     */
    public static void saveAttrData(Context c, String arrayId, JSONObject val) {
        SharedPreferences shared = c.getSharedPreferences(AppConstants.ATTR_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(arrayId, val.toString());
        edit.apply();
    }

    /**
     * Returns null when nothing is saved yet. Stored text that does not parse as a JSON array
     * prints a stack trace and returns null too, so callers must handle null.
     */
    public static JSONArray getMenuIdsArray(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(AppConstants.MENU_IDS, Context.MODE_PRIVATE);
        try {
            if (prefs.getString(AppConstants.MENU_IDS, null) == null) {
                return null;
            }
            return new JSONArray(prefs.getString(AppConstants.MENU_IDS, null));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the item id has no entry or its text does not parse as a JSON object, as with
     * getMenuIdsArray.
     */
    public static JSONObject getMenuData(Context c, String itemId) {
        SharedPreferences prefs = c.getSharedPreferences(AppConstants.MENU_DATA, Context.MODE_PRIVATE);
        try {
            if (prefs.getString(itemId, null) == null) {
                return null;
            }
            return new JSONObject(prefs.getString(itemId, null));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null rules as getMenuData, looked up by attribute id in the attribute file.
     */
    public static JSONObject getAttrData(Context c, String arrayId) {
        SharedPreferences prefs = c.getSharedPreferences(AppConstants.ATTR_DATA, Context.MODE_PRIVATE);
        try {
            if (prefs.getString(arrayId, null) == null) {
                return null;
            }
            return new JSONObject(prefs.getString(arrayId, null));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other cache getters, a missing entry yields a new empty array rather than null,
     * so saveJson can append to it at once; only text that fails to parse yields null.
     */
    public static JSONArray getMenuAttrIDsArray(Context c, String itemId) {
        SharedPreferences prefs = c.getSharedPreferences(AppConstants.MENU_ATTR_IDS, Context.MODE_PRIVATE);
        try {
            if (prefs.getString(itemId, null) == null) {
                return new JSONArray();
            }
            return new JSONArray(prefs.getString(itemId, ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects an object with a "menus" array; if that is missing or not an array, the outer catch
     * logs it and nothing is saved.
     */
    public static void saveJson(Context c, JSONObject topLevel) {
        try {
            // Getting Array of the Items
            JSONArray menus = topLevel.getJSONArray("menus");
            // Collects ids in menu order and replaces the stored id list only after the loop; ids
            // absent from a new document drop out of that list, while their item data, attribute
            // lists and attribute entries stay in their files.
            JSONArray IDs = new JSONArray();
            for (int i = 0; i < menus.length(); i++) {
                // Reset per item so that a failed id lookup leaves the empty string here, never
                // the previous item's id.
                String itemId = "";
                // Getting Object of Each Item
                JSONObject item = menus.getJSONObject(i);
                try {
                    // Getting the ID of the Current Item
                    itemId = item.getString("id");
                    // Add to the Main Array Containing Each Items's id
                    IDs.put(itemId);

                    // Saving all The Data of the Current Item
                    saveMenuData(c, itemId, item);

                } catch (JSONException e) {
                    // An item without a string "id" is left out of the id list and its data is not
                    // saved, but the loop goes on to its attributes, kept under an empty id, and to
                    // the next item.
                    Log.e(tag, e.toString());
                }
                // Getting All the Attributes of Current Item
                try {
                    // A missing or non-array "atributos" throws here and is caught below, so the
                    // item keeps its saved id and data but its attribute list is not rewritten.
                    JSONArray attributes = item.getJSONArray("atributos");
                    // IDs of Attributes
                    JSONArray attrIDs = getMenuAttrIDsArray(c, itemId);
                    // Add any Attribute that is Not Already in the Saved Array
                    for (int j = 0; j < attributes.length(); j++) {
                        // An attribute element that is not an object throws out of this loop to
                        // the per-item catch, so attribute data saved so far stays but the merged
                        // id list for this item is not written.
                        JSONObject attrs = attributes.getJSONObject(j);
                        try {
                            // Getting the ID of the Current Attribute and add to the
                            // IDs Array
                            String attid = attrs.getString("id");
                            // Merging into the stored list keeps ids from earlier saves and adds
                            // each id once: a stored [a, b] plus incoming b, c gives [a, b, c]. If
                            // getMenuAttrIDsArray returned null, this call throws
                            // NullPointerException, which only the per-item catch of Exception
                            // handles.
                            if (!containsString(attrIDs, attid)) {
                                attrIDs.put(attid);
                            }
                            // Saved even when the id was already listed, so the newest copy of an
                            // attribute replaces the stored one.
                            saveAttrData(c, attid, attrs);

                        } catch (JSONException e) {
                            Log.e(tag, e.toString());
                        }
                    }
                    // Written once per item after all its attributes; a null attrIDs makes
                    // toString throw here, caught below, leaving this item's list unwritten.
                    saveMenuAttrIDsArray(c, itemId, attrIDs);
                } catch (Exception e) {
                    Log.e(tag, e.toString());
                }
            }
            // Saving All the Ids
            saveMenuIdsArray(c, IDs);

        } catch (Exception e) {
            // Covers a missing "menus" array and non-object items; in the latter case
            // saveMenuIdsArray is never reached.
            Log.e(tag, e.toString());
        }

    }

    /**
     * Linear scan comparing each element with equals; an element that getString rejects prints a
     * stack trace and is skipped, and an empty array gives false. Each call may walk the whole
     * list, so the merge in saveJson grows with the square of the list size.
     */
    static boolean containsString(JSONArray jsonArray, String val) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getString(i).equals(val)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unset means not a beta tester.
     */
    public static boolean isBetaTester(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AppConstants.IS_BETA_TESTER, false);
    }

    public static void setBetaTester(Context context, boolean isBetaTester) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean(AppConstants.IS_BETA_TESTER, isBetaTester).apply();
    }

    /**
     * Uses the literal key pref_show_beta_warning, which must stay identical to the one in
     * shouldShowBetaWarningDialog for the flag to round-trip.
     */
    public static void setShouldShowBetaWarningDialog(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("pref_show_beta_warning", show).apply();
    }

    /**
     * Defaults to true, so it returns true until false has been saved.
     */
    public static boolean shouldShowBetaWarningDialog(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_show_beta_warning", true);
    }
}
