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

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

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

    private static void clear(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
