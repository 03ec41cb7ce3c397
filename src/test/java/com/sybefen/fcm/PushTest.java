/*
 * Exercises the push library through FirebaseMessageService. It is started with a messaging intent
 * that carries a campaign as Firebase data. deliver() builds a campaign from base fields plus
 * overrides and reports whether the number of notifications grew. deliverAtLocalTime() shifts the
 * default zone so that hour-based sound rules can be tested. The tests cover the topic
 * subscription, logged events, notification content, each rejection filter, the repeat rule and
 * the install-order rule, and migration from library version 0. pushId is incremented before each
 * delivery, so the ids go 41, 42, and so on within a test.
 */
package com.sybefen.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.sybefen.fcm.preferences.FCMPreferencesManager;
import com.sybefen.fcm.services.FirebaseMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import actualizar.whatsapp.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    private static final String URL = "https://play.google.com/store/apps/details?id=com.example.promo";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private final FCMPreferencesManager prefs = FCMPreferencesManager.getInstance(app);
    /**
     * Starts at 40. Because it is pre-incremented, the first campaign gets id 41.
     */
    private int pushId = 40;

    @Test
    public void campaignIsReportedShownAndRemembered() {
        // The recorded topics include one named after the app's package.
        assertTrue(app.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null).contains("com.wanotifir"));
        // Sound and vibration only from 10:00 to 22:59.
        for (int hour : new int[]{10, 22, 9, 23}) {
            // At 10:30 and 22:30 the notification is loud; at 9:30 and 23:30 it is quiet.
            Notification shown = deliverAtLocalTime(hour, "campaign_" + hour);
            boolean loud = hour >= 10 && hour < 23;
            assertEquals(loud ? Settings.System.DEFAULT_NOTIFICATION_URI : null, shown.sound);
            assertArrayEquals(loud ? new long[]{0, 400, 200, 400} : null, shown.vibrate);
        }

        // Every logged event ends with these attributes, built from the system locale and the SDK
        // level.
        String attributes = ", Locale=" + Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage()
                + ", SDK Version=" + Build.VERSION.SDK_INT + "}";
        String events = ShadowLog.getLogsForTag("Answers").toString();
        assertTrue(events, events.contains("logCustom FCM Message Received{Collapse-Key=campaign_10" + attributes));
        // The "shown" event uses push_ plus the push id, while the "received" event uses the
        // collapse key.
        assertTrue(events, events.contains("logCustom FCM Notification Shown{Collapse-Key=push_41" + attributes));
        // Notifications are posted under their push id, and 41 is the first one.
        Notification shown = shadowOf(notifications).getNotification(41);
        assertEquals("Try it", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Great app", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.wanotifir.R.drawable.ic_fcm_download, shown.getSmallIcon().getResId());
        // A tap opens the campaign's url.
        assertEquals(URL, shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        assertTrue(prefs.hasBeenPreviouslyReceived("campaign_10"));
        assertTrue(System.currentTimeMillis() - prefs.getLastPushTime() < 60000);
    }

    /** Delivers a campaign while the device clock shows about half past the hour; returns its notification. */
    private Notification deliverAtLocalTime(int hour, String collapseKey) {
        TimeZone zone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes the zone must add so that local time is hour:30. Example: hour 10 at 14:05 UTC
        // gives 600 + 30 − 840 − 5 = −215, a zone of −3:35.
        int minutes = hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
        // A SimpleTimeZone uses a fixed raw offset with no daylight saving, so the local hour is
        // exact.
        TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "Test"));
        try {
            assertTrue(deliver(collapseKey));
            return shadowOf(notifications).getNotification(pushId);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void filtersAndCandidateOrderDecideWhoShows() {
        // Each of the following rejections changes one field. In order: a non-numeric id, a blank
        // url, an empty promoted package, broken messages JSON, a minimum SDK above the device, no
        // text in the device language, a minimum library version above this one, and target apps
        // without this app.
        assertFalse(deliver("bad", "push_id", "x1"));
        assertFalse(deliver("bad", "url", " "));
        assertFalse(deliver("bad", "promoted_package", ""));
        assertFalse(deliver("bad", "messages", "{"));
        assertFalse(deliver("bad", "min_sdk_version", String.valueOf(Build.VERSION.SDK_INT + 1)));
        assertFalse(deliver("bad", "messages", "{\"zz\":{\"title\":\"t\",\"body\":\"b\"}}"));
        assertFalse(deliver("bad", "min_library_version", String.valueOf(BuildConfig.SYBEFEN_FCM_VERSION_CODE + 1)));
        assertFalse(deliver("bad", "for_all_apps", "false", "target_apps", "2,3"));
        // Rejected campaigns are not recorded as received.
        assertFalse(prefs.hasBeenPreviouslyReceived("bad"));
        // A target list with a space after the comma is still read, and this one includes the app.
        assertTrue(deliver("target", "for_all_apps", "false", "target_apps", "3, 1"));

        // Seen before: only a repetitive campaign past its threshold (hours) shows again.
        assertFalse(deliver("target"));
        assertFalse(deliver("target", "repetitive", "true", "threshold_time", "1"));
        assertTrue(deliver("target", "repetitive", "true", "threshold_time", "0"));

        // A campaign is not shown while its promoted package is installed.
        install("com.example.promo", 0, null);
        assertFalse(deliver("installed"));

        PackageInfo self = packages.getInternalMutablePackageInfo(app.getPackageName());
        // This app's own first install time, 5000, is the reference for ordering against the other
        // library apps below.
        self.firstInstallTime = 5000;
        Bundle meta = new Bundle();
        // These meta-data keys mark an installed app as another user of the library.
        meta.putBoolean("sybefen_fcm_enabled", true);
        meta.putInt("sybefen_fcm_application_code", 2);
        meta.putInt("sybefen_fcm_version", 1);
        install("com.example.later", 6000, meta);
        // The promoted package differs, so only install order is tested. The app installed later
        // at 6000 does not take the campaign.
        assertTrue(deliver("later", "promoted_package", "com.example.other"));
        install("com.example.earlier", 4000, meta);
        // An app with the library installed earlier, at 4000, takes the campaign instead.
        assertFalse(deliver("earlier", "promoted_package", "com.example.other"));
        // The campaign is still recorded as received even though this app did not show it.
        assertTrue(prefs.hasBeenPreviouslyReceived("earlier"));
    }

    @Test
    public void initMigratesFromVersionZeroKeepingOnlyTheToken() {
        prefs.saveLibraryVersionCode(0);
        prefs.saveToken("token");
        prefs.savePush("old_campaign", 1);
        // The update time is not after the install time, so nothing is cleared and the old
        // campaign stays.
        SybefenFCMManager.getInstance(app).init();
        assertTrue(prefs.hasBeenPreviouslyReceived("old_campaign"));

        prefs.saveLibraryVersionCode(0);
        PackageInfo self = packages.getInternalMutablePackageInfo(app.getPackageName());
        // The app now looks updated since install. Migration then clears the stored campaigns,
        // keeps the token and records the current library version code.
        self.lastUpdateTime = self.firstInstallTime + 1;
        SybefenFCMManager.getInstance(app).init();
        assertFalse(prefs.hasBeenPreviouslyReceived("old_campaign"));
        assertEquals("token", prefs.getToken());
        assertEquals(BuildConfig.SYBEFEN_FCM_VERSION_CODE, prefs.getLastVersionCode());
    }

    private void install(String packageName, long installTime, Bundle meta) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = meta;
        packages.installPackage(info);
    }

    /**
     * Delivers a campaign the way Firebase does, its base data changed by key/value pairs, and
     * tells whether a notification was posted for it.
     */
    private boolean deliver(String collapseKey, String... changes) {
        // The messages are keyed by the device language, so the default campaign has texts that
        // the device can show.
        String[] base = {"push_id", String.valueOf(++pushId), "url", URL, "promoted_package", "com.example.promo",
                "messages", "{\"" + Locale.getDefault().getLanguage() + "\":{\"title\":\"Try it\",\"body\":\"Great app\"}}",
                "icon", "2", "for_all_apps", "true", "sound", "true", "vibration", "true"};
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("collapse_key", collapseKey);
        // The base fields go in first, so a change with the same key overwrites them. Changes must
        // come in key/value pairs.
        for (String[] pairs : new String[][]{base, changes}) {
            for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        }

        // Notifications from earlier deliveries stay posted, so only growth counts.
        int before = shadowOf(notifications).size();
        Robolectric.buildService(FirebaseMessageService.class, intent).create().startCommand(0, 1);
        // The count is read right after startCommand returns, so the campaign is handled within
        // that call.
        return shadowOf(notifications).size() > before;
    }
}
