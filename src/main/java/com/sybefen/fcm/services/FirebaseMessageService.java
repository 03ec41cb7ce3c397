/*
 * Decides, for each incoming FCM message, whether this app should post a promotional notification.
 * onCreate takes a listener from SybefenFCMManager, and onMessageReceived reports the collapse key
 * to it before filtering. The message is kept only if it is valid, allowed for this SDK level and
 * locale, and its promoted package is not installed. Installed packages that declare the library
 * in their manifest metadata are then filtered by library version and target app codes, and sorted
 * by install time. Only the package at the head of that list shows the notification. The
 * per-collapse-key history in FCMPreferencesManager blocks repeats unless the message is
 * repetitive and its threshold has passed.
 */
package com.sybefen.fcm.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sybefen.fcm.SybefenFCMManager;
import com.sybefen.fcm.R;
import com.sybefen.fcm.model.OnFcmMessage;
import com.sybefen.fcm.model.SybefenRemoteMessage;
import com.sybefen.fcm.model.RelevantFcmApp;
import com.sybefen.fcm.preferences.FCMPreferencesManager;
import com.sybefen.fcm.utils.GeneralUtils;
import com.sybefen.fcm.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FirebaseMessageService extends FirebaseMessagingService {

    /**
     * Manifest metadata keys that are read from every installed package, not just this one.
     */
    public static final String SYBEFEN_FCM_APPLICATION_CODE = "sybefen_fcm_application_code";
    public static final String SYBEFEN_FCM_ENABLED = "sybefen_fcm_enabled";
    /**
     * Set in onCreate and used when a message arrives and when a notification is shown.
     */
    private OnFcmMessage fcmListener;

    /**
     * Orders apps by installation time, earliest first.
     */
    private static class RelevantAppComparator implements Comparator<RelevantFcmApp> {

        private PackageManager packageManager;

        public RelevantAppComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public int compare(RelevantFcmApp o1, RelevantFcmApp o2) {
            return compareInstallTime(o1, o2);
        }


        public int compareInstallTime(RelevantFcmApp relevantFcmApp1, RelevantFcmApp relevantFcmApp2) {

            // Returns only the sign of the long difference, so a large gap between install times
            // cannot lose its sign by being narrowed to an int.
            long difference = PackageUtils.getPackageInstallationTime(packageManager, relevantFcmApp1.getPackageName())
                    - PackageUtils.getPackageInstallationTime(packageManager, relevantFcmApp2.getPackageName());

            if (difference > 0) {
                return 1;
            } else if (difference < 0) {
                return -1;
            }

            return 0;
        }


        @Override
        public boolean equals(Object obj) {
            return false;
        }
    }

    /**
     * A package counts only if PackageUtils.isRelevantPackage accepts it, its metadata enables the
     * library, and its declared version is at least requiredVersion. For example, with
     * requiredVersion 3, an app declaring version 2 is dropped. Bundle.getInt and getBoolean
     * return 0 and false for absent keys, so undeclared packages fail the check. This app is
     * listed too if its own manifest qualifies.
     */
    private List<RelevantFcmApp> getRelevantApps(int requiredVersion) {

        List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        List<RelevantFcmApp> relevantApps = new ArrayList<>();

        for (PackageInfo info : packageInfoList) {
            Bundle metadata = info.applicationInfo.metaData;

            if (PackageUtils.isRelevantPackage(info)) {
                int version = metadata.getInt("sybefen_fcm_version");
                boolean enabled = metadata.getBoolean(SYBEFEN_FCM_ENABLED);

                if (enabled && version >= requiredVersion) {
                    String packageName = info.packageName;
                    int applicationCode = metadata.getInt(SYBEFEN_FCM_APPLICATION_CODE);

                    RelevantFcmApp relevantFcmApp = new RelevantFcmApp(packageName, applicationCode);
                    relevantApps.add(relevantFcmApp);
                }
            }
        }

        // Sorting by install time puts the earliest installed qualifying app at index 0, which is
        // the app that later shows the notification.
        Collections.sort(relevantApps, new RelevantAppComparator(getPackageManager()));

        return relevantApps;
    }

    /**
     * Handles the remote messages (push)
     *
     * @param remoteMessage the received message
     */
    private void handleRemoteMessage(RemoteMessage remoteMessage) {

        Timber.d("-> handleMessage");

        Timber.d("DATA: %s", remoteMessage.getData().toString());

        SybefenRemoteMessage message = new SybefenRemoteMessage(remoteMessage);

        // The message goes on only if all four checks pass. The else branch logs each failed check
        // separately, so several reasons can be logged for one message.
        if (message.isValid()
                && (message.getMinSdkVersion() <= Build.VERSION.SDK_INT)
                && message.isForThisDeviceLocale()
                && !PackageUtils.isPackageInstalled(getPackageManager(), message.getPromotedPackage())) {

            Timber.d("The push message should be processed." +
                    "Exceeds the minimum version, it is for the current locale and the package is not already installed.");

            // Either every relevant app is a candidate, or only those whose application code is
            // among the message's target codes.
            ArrayList<RelevantFcmApp> candidateApps = getCandidateApps(message.isForAllApps(),
                    message.getTargetApps(),
                    message.getMinLibraryVersionRequired());

            if (!candidateApps.isEmpty()) {

                Timber.d("There are candidate apps to show the notification");

                for (RelevantFcmApp relevantFcmApp : candidateApps) {
                    Timber.d("\t - %s", relevantFcmApp.getPackageName());
                }

                FCMPreferencesManager preferencesManager = FCMPreferencesManager.getInstance(this);
                boolean hasBeenPreviouslyReceived = preferencesManager.hasBeenPreviouslyReceived(remoteMessage.getCollapseKey());
                // Returns 0 when there is no record for this collapse key.
                long lastTime = preferencesManager.getPushTime(remoteMessage.getCollapseKey());


                Timber.d("Has been previously received : %b", hasBeenPreviouslyReceived);

                // Only logs the elapsed hours. The check below proceeds when the collapse key is
                // new, or when the message is repetitive and at least its threshold in hours has
                // passed.
                if (hasBeenPreviouslyReceived) {
                    long hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastTime);

                    Timber.d("Time elapsed since this push was previously received: %d hours", hours);
                    Timber.d("The push threshold is %d hours; Exceeds the threshold time? : %b", message.getThresholdTime(), hours >= message.getThresholdTime());
                }

                //If it has not been previously received OR
                //if (is repetitive and its threshold time exceeds)
                if (!hasBeenPreviouslyReceived
                        || ((message.isRepetitive()) && isThresholdExceeded(lastTime, message.getThresholdTime()))) {


                    //If I am the first candidate
                    if (candidateApps.get(0).getPackageName().equalsIgnoreCase(getPackageName())) {

                        // This package heads the candidate list, so it posts the notification.
                        // Other candidates only record the push.
                        Timber.d("*IMPORTANT* I(%s) am going to show the notification", getPackageName());
                        showNotification(message);

                    } else {

                        Timber.d("The notification should be shown by (%s), not by me.", candidateApps.get(0).getPackageName());
                    }

                    // The push is recorded whether or not this app showed it, so the threshold
                    // runs from this delivery on every candidate.
                    Timber.d("Saving in preferences the push info.");
                    preferencesManager.saveLastPushTime(System.currentTimeMillis());
                    preferencesManager.savePush(remoteMessage.getCollapseKey(), System.currentTimeMillis());
                }

            } else {
                Timber.d("There aren't candidate apps to show the notification");
            }

        } else {
            if (!message.isValid()) {
                Timber.d("Remote message is not valid");
            }

            if (!message.isForThisDeviceLocale()) {
                Timber.d("The message is not for this device locale");
            }

            if (message.getMinSdkVersion() > Build.VERSION.SDK_INT) {
                Timber.d("The device sdk version(%d) is lower than the minimum required (%d)", Build.VERSION.SDK_INT, message.getMinSdkVersion());
            }

            if (PackageUtils.isPackageInstalled(getPackageManager(), message.getPromotedPackage())) {
                Timber.d("The promoted package is already installed.");
            }
        }

        Timber.d("<- handleMessage");
    }

    /**
     * Elapsed time is cut to whole hours. Something received 5h59m ago counts as 5 hours, so with
     * a 6-hour threshold it is not yet exceeded.
     */
    private boolean isThresholdExceeded(long timeToCompare, int hours) {

        long timeDifference = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - timeToCompare);

        return timeDifference >= hours;
    }

    /**
     * Used to retrieve the list of possible candidate apps to show the notification
     *
     * @return the candidate apps.
     */
    private ArrayList<RelevantFcmApp> getCandidateApps(boolean isForAllApps, int[] targetApps, int minLibraryVersionRequired) {
        // The cast holds because getRelevantApps builds an ArrayList.
        ArrayList<RelevantFcmApp> relevantApps = (ArrayList<RelevantFcmApp>) getRelevantApps(minLibraryVersionRequired);
        ArrayList<RelevantFcmApp> candidateApps = new ArrayList<>();

        for (RelevantFcmApp app : relevantApps) {

            // Filtering in list order keeps the install-time ordering, so index 0 is still the
            // earliest installed candidate.
            if (isForAllApps || GeneralUtils.isTargetAppId(targetApps, app.getAppCode())) {
                candidateApps.add(app);
            }
        }

        return candidateApps;
    }


    /**
     * Used to display the push notification
     *
     * @param message the message to display
     */
    private void showNotification(SybefenRemoteMessage message) {

        // Nothing is shown, and the listener is not told, when the message has no localized text.
        if (message.getLocalizedMessage() != null) {

            /* Android notification API */
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(getIconResource(message.getIcon()))
                    .setContentTitle(message.getLocalizedMessage().getTitle())
                    .setContentText(message.getLocalizedMessage().getBody())
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setSound(null)
                    .setVibrate(null)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(message.getLocalizedMessage().getTitle())
                            .bigText(message.getLocalizedMessage().getBody()))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);


            /* Configure Date/Time to Set the Sound and/or vibration on or OFF */
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Sound and vibration are allowed from 10:00 to 22:59 local time. At hour 9 or 23 the
            // notification still appears, but silently and without vibration.
            boolean soundVibrationAvailable = (currentHour >= 10) && (currentHour < 23);

            if (soundVibrationAvailable) {
                if (message.isSoundEnabled()) {
                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                if (message.isVibrationEnabled()) {
                    // Android vibration patterns alternate delay and duration: start at once,
                    // vibrate 400 ms, pause 200 ms, then vibrate 400 ms.
                    notificationBuilder.setVibrate(new long[]{0, 400, 200, 400});
                }
            }

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getUrl()));
            // Tapping the notification opens the message URL with ACTION_VIEW.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            notificationBuilder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The push ID is narrowed to an int and used as the notification ID, so a later push
            // with the same ID replaces the shown notification.
            notificationManager.notify((int) message.getPushID(), notificationBuilder.build());

            fcmListener.onNotificationShown("push_" + message.getPushID());
        }
    }

    @DrawableRes
    private int getIconResource(int iconType) {

        // Maps the message's icon code to a bundled drawable or mipmap. Codes outside 0 to 10 fall
        // back to the assistant icon.
        switch (iconType) {

            case 0:
                return R.drawable.ic_fcm_assistant;
            case 1:
                return R.drawable.ic_fcm_bubble;
            case 2:
                return R.drawable.ic_fcm_download;
            case 3:
                return R.drawable.ic_fcm_hot;
            case 4:
                return R.drawable.ic_fcm_loyalty;
            case 5:
                return R.drawable.ic_fcm_videogame;
            // Social app icons
            case 6:
                return R.mipmap.ic_facebook;
            case 7:
                return R.mipmap.ic_instagram;
            case 8:
                return R.mipmap.ic_line;
            case 9:
                return R.mipmap.ic_twitter;
            case 10:
                return R.mipmap.ic_whatsapp;
            default:
                return R.drawable.ic_fcm_assistant;

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Every incoming message is reported to the listener before any filtering, including ones
        // that are never shown.
        fcmListener.onMessageReceive(remoteMessage.getCollapseKey());
        handleRemoteMessage(remoteMessage);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Takes the listener once, when the service is created.
        SybefenFCMManager fcmManager = SybefenFCMManager.getInstance(this);
        fcmListener = fcmManager.getFcmListener();
    }
}
