/*
 * Checks the update-check alarm from end to end. With a check interval of "2", scheduling must
 * produce exactly one repeating RTC_WAKEUP alarm, anchored on the last notification time. Firing
 * that alarm must start FindUpdateService with a wake-lock extra. A boot broadcast must then put
 * the same alarm back after it has been cancelled. The steps share one shadow alarm manager, so
 * their order matters.
 */
package actualizar.whatsapp.receivers;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.preferences.AppConstants;
import actualizar.whatsapp.preferences.HandleSharePref;
import actualizar.whatsapp.services.FindUpdateService;
import actualizar.whatsapp.utils.Utils;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchedulingTest extends AppTest {

    @Test
    public void alarmFromTheIntervalStartsTheCheckAndBootSchedulesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One second in the past, so the trigger time derived from it is fixed and can be compared
        // exactly.
        long last = System.currentTimeMillis() - 1000;
        // The interval is stored as a string. The asserts below show that "2" means two days:
        // trigger at last + 172,800,000 ms, repeating every 172,800,000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppConstants.USER_PREF_CHECK_INTERVAL, "2").apply();
        HandleSharePref.setLastNotificationTime(app, last);
        Utils.scheduleAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(last + 2 * AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
        assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the PendingIntent delivers the alarm as the system would. Idling the main looper
        // lets the receiver run before the started service is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(FindUpdateService.class.getName(), check.getComponent().getClassName());
        // This extra shows that the service was started while holding a wake lock.
        assertTrue(check.hasExtra("android.support.content.wakelockid"));

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // The cancel above leaves no alarm, so the boot broadcast alone must create the next one.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // After boot, the alarm is rebuilt from the same stored last notification time, so the
        // trigger time is unchanged.
        assertEquals(last + 2 * AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
