/*
 * Sets up crash reporting and logging before the base class runs its startup sequence, then
 * initializes networking, the default EventBus with the generated index, and the alarm. It
 * overrides the base FCM hook so that received messages and shown notifications are logged as
 * Answers custom events. Each event carries the campaign key, the system language and the SDK
 * level.
 */
package actualizar.whatsapp;

import actualizar.whatsapp.utils.Utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sybefen.fcm.SybefenFCMManager;
import com.sybefen.fcm.model.OnFcmMessage;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MyApplication extends SybefenApplication {

    /**
     * Forwards Timber logs of DEBUG priority and above to Crashlytics and drops VERBOSE. When a
     * throwable is attached, it is also reported as a non-fatal exception. The constructor tags
     * reports with the Firebase instance id.
     */
    private static class CrashlyticsTree extends Timber.Tree {
        CrashlyticsTree() {
            Crashlytics.setUserIdentifier(FirebaseInstanceId.getInstance().getId());
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority < Log.DEBUG) return;

            Crashlytics.log("[" + tag + "] : " + message);

            if (t != null) {
                Crashlytics.logException(t);
            }
        }
    }

    @Override
    protected void initializeSybefenFCM() {
        Timber.i("Override initialization : FCM");
        SybefenFCMManager.getInstance(this).init(new OnFcmMessage() {

            private void logFcmEvent(String eventName, String campaign) {
                String language;
                // Locale lists exist from API 24 (N); older releases fall back to the single
                // locale field. Both branches read the system configuration rather than the app's
                // resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
                } else {
                    language = Resources.getSystem().getConfiguration().locale.getLanguage();
                }

                Answers.getInstance().logCustom(new CustomEvent(eventName)
                        .putCustomAttribute("Collapse-Key", campaign)
                        .putCustomAttribute("Locale", language)
                        .putCustomAttribute("SDK Version", String.valueOf(Build.VERSION.SDK_INT)));
            }

            @Override
            public void onMessageReceive(String campaign) {
                logFcmEvent("FCM Message Received", campaign);
            }

            @Override
            public void onNotificationShown(String campaign) {
                logFcmEvent("FCM Notification Shown", campaign);
            }
        });
    }

    @Override
    public void onCreate() {
        // Crash reporting and the Timber tree are set up before super.onCreate, so the base
        // class's startup logging already reaches Crashlytics.
        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());
        super.onCreate();

        // Initialize Network manager
        AndroidNetworking.initialize(getApplicationContext());

        // installDefaultEventBus must run before anything calls EventBus.getDefault(), and
        // EventBus throws if the default instance already exists.
        EventBus.builder()
                .addIndex(new CustomEventBusIndex())
                .installDefaultEventBus();

        Utils.scheduleAlarm(this);
    }
}
