/*
 * Tests the version-check service from four sides. First, a tap on the last-version card starts
 * the service, and the home screen follows its EventBus status events. Second, a full run against
 * a local TestServer that serves the release feed and the web page. Third, the run is skipped when
 * the last check is too recent. Fourth, the notification reflects the sound, light, vibration and
 * night-silence settings. check() drives the service through its normal start path and waits until
 * it stops itself. hourNow() moves the default time zone so that the clock reads a chosen hour.
 */
package actualizar.whatsapp.services;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.HomeFragmentTest;
import actualizar.whatsapp.MainActivity;
import actualizar.whatsapp.TestServer;
import actualizar.whatsapp.fragments.HomeFragment;
import actualizar.whatsapp.preferences.AppConstants;
import actualizar.whatsapp.preferences.HandleSharePref;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.wanotifir.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FindUpdateServiceTest extends AppTest {
    /**
     * The feed address is registered with the server under exactly this string.
     */
    private static final String FEED = "http://www.apkmirror.com/apk/whatsapp-inc/whatsapp/variant-%7B%22arches_slug%22%3A%5B%22armeabi%22%2C%22armeabi-v7a%22%2C%22mips%22%2C%22x86%22%5D%7D/feed/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void lastVersionCardRunsACheckAndFollowsItsEvents() throws Exception {
        // The installed version 2.19.7 is lower than the 2.19.10 saved below, so the card must
        // report a new version.
        HomeFragmentTest.installWhatsApp("2.19.7");
        HomeFragment home = HomeFragmentTest.home(HomeFragmentTest.start().get());
        // Clears the services started while the screen was set up, so the next started service is
        // the one the click starts.
        shadowOf(app).clearStartedServices();
        home.getView().findViewById(R.id.cardview_lastVersion).performClick();
        assertEquals(FindUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        View progress = home.getView().findViewById(R.id.progressBar_checkVersion);
        // Each status event is posted from another thread, as the service's worker would post it.
        // The view is checked only after the main looper has run.
        postFromWorker(FindUpdateService.RequestStatus.CHECK_START);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Saved before CHECK_FINISH because the asserts show the fragment reads the stored
        // versions when that event arrives.
        HandleSharePref.saveWhatsAppWhatsAppBetaVersion(app, "2.19.10");
        postFromWorker(FindUpdateService.RequestStatus.CHECK_FINISH);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals("2.19.10", HomeFragmentTest.text(home, R.id.textView_lastVersion));
        assertEquals("A new version is available", HomeFragmentTest.text(home, R.id.textView_newVersionAvailable));
    }

    @Test
    public void checkStoresTheRemoteVersionAndNotifies() throws Exception {
        HomeFragmentTest.installWhatsApp("2.19.7");
        try (TestServer server = new TestServer()) {
            // The first title carries an "(x86)" suffix. The stored latest version becomes
            // 2.19.10, the higher of the two items, without that suffix.
            server.page(FEED, 200, "<rss><channel><item><title>WhatsApp Messenger 2.19.10 (x86)</title></item>"
                    + "<item><title>WhatsApp Messenger 2.19.9</title></item></channel></rss>");
            // The page reports 2.19.7, equal to the installed version, so this source offers
            // nothing newer.
            server.page("https://www.whatsapp.com/android/", 200,
                    "<html><body><div><div class=\"inner\"><p>Version 2.19.7</p></div></div></body></html>");
            // Beta mode is left at its default here. The notification text shows that the beta
            // feed's 2.19.10 counts.
            Notification notification = check();
            assertEquals("2.19.7", HandleSharePref.getWhatsAppLocalVersion(app));
            assertEquals("2.19.10", HandleSharePref.getLatestVersionAvailable(app));
            assertEquals("Version 2.19.10 is available on beta", shadowOf(notification).getContentText());
            // The last saved intent of the content PendingIntent is the one that opens the app.
            Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
            assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

            // Beta mode is turned off. The last check is reset to 0 so the minimum gap does not
            // skip the run. Notifications are cleared so that a null result from check() means
            // nothing was posted.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConstants.USER_PREF_BETA_MODE, false).apply();
            HandleSharePref.saveWhatsAppLastCheck(app, 0);
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            assertNull(check());
            // Without beta, the latest version comes from the web page. Since 2.19.7 equals the
            // installed version, nothing is notified.
            assertEquals("2.19.7", HandleSharePref.getLatestVersionAvailable(app));
            assertEquals(2, server.requestCount());
        }
    }

    @Test
    public void checkIsSkippedInsideTheMinimumGap() throws Exception {
        try (TestServer server = new TestServer()) {
            HandleSharePref.saveWhatsAppLastCheck(app, System.currentTimeMillis());
            // onHandleIntent is called directly on the test thread, so its full effect is visible
            // to the asserts that follow.
            Robolectric.buildService(FindUpdateService.class).create().get().onHandleIntent(null);
            assertEquals(0, server.requestCount());
            // Still -1 after the call, so the installed version was never read.
            assertEquals("-1", HandleSharePref.getWhatsAppLocalVersion(app));
        }
    }

    @Test
    public void notificationFollowsTheSettings() {
        // Saved so the finally block can undo the time-zone changes made by hourNow.
        TimeZone zone = TimeZone.getDefault();
        String sound = "content://media/external/audio/media/7";
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_SILENCE_AT_NIGHT, true)
                .putString(AppConstants.USER_PREF_KEY_NOTIFICATION_SOUND, sound)
                .putBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_ENABLED, false)
                .putBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_VIBRATION, false).apply();
        FindUpdateService service = Robolectric.buildService(FindUpdateService.class).create().get();
        try {
            // 23:00 local time falls inside night silence, so no sound is set even though a sound
            // is chosen.
            hourNow(23);
            service.showNotification("");
            // Id 1 is where the service posts its notification. The second post below replaces
            // this one.
            Notification quiet = notifications.getNotification(1);
            assertNull(quiet.sound);
            assertEquals(0, quiet.ledOnMS);
            assertNull(quiet.vibrate);

            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_ENABLED, true)
                    .putInt(AppConstants.USER_PREF_KEY_NOTIFICATION_PULSE_COLOR, 0xFF00FF00)
                    .putBoolean(AppConstants.USER_PREF_KEY_NOTIFICATION_VIBRATION, true).apply();
            // Noon is outside night silence, so the chosen sound, the green pulse and vibration
            // all apply.
            hourNow(12);
            service.showNotification("");
            Notification loud = notifications.getNotification(1);
            assertEquals(sound, String.valueOf(loud.sound));
            assertEquals(0xFF00FF00, loud.ledARGB);
            // The light blinks 900 ms on and 1500 ms off, whatever colour is chosen.
            assertEquals(900, loud.ledOnMS);
            assertEquals(1500, loud.ledOffMS);
            // Vibration pattern: no delay, 300 ms on, 1000 ms off.
            assertArrayEquals(new long[]{0, 300, 1000}, loud.vibrate);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Runs the service as Android starts it and waits for its worker to finish the intent. */
    private Notification check() throws Exception {
        // startCommand goes through onStartCommand, so the intent is handled on the service's own
        // worker, not on the test thread.
        ServiceController<FindUpdateService> service = Robolectric.buildService(FindUpdateService.class,
                new Intent(app, FindUpdateService.class)).create().startCommand(0, 1);
        // Waits up to 20 s for stopSelf. The requests to the TestServer happen on the worker until
        // then.
        await(20000, () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Null when nothing was posted under id 1.
        return notifications.getNotification(1);
    }

    private static void postFromWorker(int status) throws InterruptedException {
        // Posting from a separate thread and joining it means the event exists before the main
        // looper is idled.
        Thread worker = new Thread(() -> EventBus.getDefault().post(new FindUpdateService.RequestStatus(status)));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a default time zone in which the hour now is the given one (and the next one alike). */
    private static void hourNow(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offset = floorMod(hour − utc + 11, 24) − 11, which always lies from −11 to +12. Example:
        // hour 23 with UTC hour 5 gives floorMod(29, 24) − 11 = −6, and 5 − 6 is hour 23 of the
        // previous day.
        int offset = Math.floorMod(hour - utc + 11, 24) - 11;
        // %+03d always writes a sign and two digits, for example GMT-06:00 or GMT+05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset)));
    }
}
