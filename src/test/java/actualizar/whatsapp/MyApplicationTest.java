/*
 * Checks that each part the application's start sets up is in place, as seen after Robolectric
 * creates the application before the test. The parts are: logging trees, more-apps preloading, a
 * remote config value, the launch activity name, and a messaging topic named after the package.
 * The ads manager, the default event bus with one index, and the alarm for the start-service
 * receiver are checked as well.
 */
package actualizar.whatsapp;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.SybefenAdsManager;
import com.sybefen.safeguard.SafeguardManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import actualizar.whatsapp.receivers.MyStartServiceReceiver;
import timber.log.Timber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyApplicationTest extends AppTest {

    @Test
    public void startSetsUpEveryPart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Timber.treeCount() > 0);
        String crashlytics = ShadowLog.getLogsForTag("Crashlytics").toString();
        // The preloading message is passed as the failure text, so a miss prints what was logged
        // under that tag.
        assertTrue(crashlytics, crashlytics.contains("Starting preloading - fetching more apps data."));
        assertEquals(3, FirebaseRemoteConfig.getInstance().getLong("ads_show_interstitial_every"));
        assertEquals(SplashActivity.class.getName(), SafeguardManager.getInstance().getLaunchActivityName());
        // The topic subscription is read from the firebase_messaging preferences file and must
        // include the app's package name.
        assertTrue(app.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null).contains(app.getPackageName()));
        assertNotNull(SybefenAdsManager.getInstance());
        // The bus's toString shows exactly one subscriber index and event inheritance switched on.
        assertEquals("EventBus[indexCount=1, eventInheritance=true]", EventBus.getDefault().toString());
        // The next scheduled alarm's pending intent must target the start-service receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(MyStartServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
