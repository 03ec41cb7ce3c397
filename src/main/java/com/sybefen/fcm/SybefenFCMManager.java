package com.sybefen.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sybefen.fcm.model.OnFcmMessage;
import com.sybefen.fcm.preferences.FCMPreferencesManager;
import com.sybefen.fcm.utils.PackageUtils;

import timber.log.Timber;

/**
 * FCM manager used to configure and subscribe to topics.
 */
public class SybefenFCMManager {

    private static SybefenFCMManager instance;

    private static final String TAG = "SybefenFCMManager";

    private OnFcmMessage fcmListener;

    private Context context;

    private FCMPreferencesManager preferences;

    /*
        Private constructor to avoid direct instiation and implement singleton
        pattern.
     */
    private SybefenFCMManager(Context context) {
        Timber.tag(TAG);
        this.context = context.getApplicationContext();
        this.preferences = FCMPreferencesManager.getInstance(this.context);
    }

    /**
     * Singleton. Gets the SybefenFCMmanager instance.
     *
     * @return SybefenFCMmanager instance
     */
    public static SybefenFCMManager getInstance(Context context) {
        // The context is used only on the first call. Later calls return the existing instance and
        // ignore it.
        if (instance == null) {
            instance = new SybefenFCMManager(context);
        }

        return instance;
    }

    private void runMigration() {
        int preferencesPreviousLibraryVersion = this.preferences.getLastVersionCode();

        // Only a stored library version code of 0 is migrated. Any other value leaves preferences
        // untouched.
        switch (preferencesPreviousLibraryVersion) {
            case 0:
                Timber.d("Running migration from version (%d) to (1)", preferencesPreviousLibraryVersion);

                // The token is read before cleanPreferences so it survives the wipe and is written
                // back as the only kept value.
                String fcmToken = this.preferences.getToken();
                this.preferences.cleanPreferences();

                this.preferences.saveToken(fcmToken);
                break;
        }

    }

    /**
     * Initializes FCM preferences.
     */
    public void init() {

        Timber.d("Sybefen FCM Library initialization. Library version : %d", BuildConfig.SYBEFEN_FCM_VERSION_CODE);

        // It counts as a fresh install when the install time equals the last update time, meaning
        // the app was never updated. A fresh install skips migration.
        boolean isFreshInstall = PackageUtils.getPackageInstallationTime(this.context.getPackageManager(), this.context.getPackageName())
                == PackageUtils.getPackageUpdateTime(this.context.getPackageManager(), this.context.getPackageName());

        if (isFreshInstall) {
            Timber.d("It is a fresh install");
        } else {
            this.runMigration();
        }

        // we override preferences with this library version
        this.preferences.saveLibraryVersionCode(BuildConfig.SYBEFEN_FCM_VERSION_CODE);

        // The default logger is used only when no listener was set. init(listener) assigns its
        // listener before calling this, so that listener is kept.
        if (this.fcmListener == null) {
            this.fcmListener = new FcmMessageLogger();
        }

        // Every init subscribes to a topic named after the app's package name.
        subscribeToTopic(this.context.getPackageName());

    }

    /**
     * Initializes the FCM components.
     *
     * @param listener Listener where messages are received.
     */
    public void init(OnFcmMessage listener) {
        this.fcmListener = listener;
        this.init();
    }


    /**
     * Subscribe to a new topic using FirebaseCloudMessaging.
     *
     * @param topic New topic to subscribe.
     */
    public void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }


    /**
     * Unsubscribe from the given topic.
     *
     * @param topic Topic to unsubscribe
     */
    public void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public OnFcmMessage getFcmListener() {
        return fcmListener;
    }

    private static class FcmMessageLogger implements OnFcmMessage {
        @Override
        public void onMessageReceive(String messageSentId) {
            Timber.d("onMessageReceived - key: %s", messageSentId);
        }

        @Override
        public void onNotificationShown(String messageSentId) {
            Timber.d("onNotificationShown - key: %s", messageSentId);
        }
    }
}
