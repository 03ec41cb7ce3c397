package actualizar.whatsapp;

import com.androidnetworking.AndroidNetworking;
import com.google.firebase.FirebaseApp;
import com.sybefen.ads.AdsPreferencesManager;
import com.sybefen.ads.SybefenAdsManager;
import com.sybefen.fcm.SybefenFCMManager;
import com.sybefen.fcm.preferences.FCMPreferencesManager;
import com.sybefen.generics.moreapps.MoreAppsManager;
import com.sybefen.generics.preferences.GenericsPreferencesManager;
import com.sybefen.safeguard.SafeguardManager;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric starts the app anew for each test but keeps the classes loaded, so the singletons
 * that a real process would lose are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void endProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{SybefenAdsManager.class, AdsPreferencesManager.class,
                SybefenFCMManager.class, FCMPreferencesManager.class, MoreAppsManager.class,
                GenericsPreferencesManager.class, SafeguardManager.class}) {
            clear(type, "instance");
        }
        clear(FirebaseApp.class, "context");
        clear(AndroidNetworking.class, "client");
        clear(EventBus.class, "defaultInstance");
        Timber.uprootAll();
    }

    /** Runs the main looper's work until the condition holds, failing after the given time. */
    protected static void await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        fail("timed out");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
