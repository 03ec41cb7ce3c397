/*
 * Performs one update check per start intent on the IntentService worker thread. It records the
 * installed WhatsApp version, fetches the newest published version, and posts a notification when
 * the install is behind. CHECK_START and CHECK_FINISH events on the default EventBus bracket each
 * check for any subscriber. Showing a notification stores its time and re-arms the alarm, so the
 * next alarm is counted from that moment.
 */
package actualizar.whatsapp.services;

import actualizar.whatsapp.MainActivity;
import actualizar.whatsapp.preferences.HandleSharePref;
import actualizar.whatsapp.utils.Utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.wanotifir.R;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FindUpdateService extends IntentService
{
    public static final int MINIMUM_TIME_BETWEEN_REQUESTS_SECONDS = 1;

    static
    {
        Timber.tag("FindUpdateService");
    }

    public FindUpdateService()
    {
        super("FindUpdateService");
    }

    /**
     * Posting under the fixed id 1 replaces an earlier update notification instead of adding
     * another. Sound, lights and vibration each follow a stored setting.
     */
    public void showNotification(String changelog)
    {
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyMgr
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String title = getResources().getString(R.string.new_update);
        String text = getResources().getString(R.string.update_whatsapp);
        String version = HandleSharePref.getLatestVersionAvailable(this);
        // Shows "Google Play" when latestVersion picked the store version as newest, otherwise
        // "beta".
        String googlePlay = HandleSharePref.getGooglePlayIsLatest(FindUpdateService.this) ? "Google Play" : "beta";
        text = String.format(text, version);
        text += " " + googlePlay;
        mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_white)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher))
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(Uri.parse(HandleSharePref.getNotificationSound(this)))
                        .setVibrate(null);

        Intent notifyIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notifyIntent);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        // With night silence on, a notification posted from 22:00 to 07:59 local time has no
        // sound. For example, 23:30 and 06:15 are silent, while 08:00 plays the chosen sound.
        if (HandleSharePref.isSilenceAtNightEnabled(this) && Utils.isInTheRange(System.currentTimeMillis(), 22, 8))
        {
            mBuilder.setSound(null);
        }
        else
        {
            mBuilder.setSound(Uri.parse(HandleSharePref.getNotificationSound(this)));
        }


        if (HandleSharePref.isLightsEnabled(this))
        {
            mBuilder.setLights(HandleSharePref.getLightColor(this), 900, 1500);
        }
        else
        {
            mBuilder.setLights(Color.TRANSPARENT, 0, 0);
        }

        if (HandleSharePref.isVibrationEnabled(this))
        {
            mBuilder.setVibrate(new long[]{0, 300, 1000});
        }

        mNotifyMgr.notify(1, mBuilder.build());

        // Saved before rescheduling because scheduleAlarm reads this time as the base of the next
        // trigger.
        HandleSharePref.setLastNotificationTime(this, System.currentTimeMillis());

        Utils.scheduleAlarm(this);

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {

        // Elapsed milliseconds are truncated to whole seconds. For example, 1,500 ms gives 1 and
        // the check runs, while 900 ms gives 0 and the whole check is skipped.
        if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - HandleSharePref.getWhatsAppLastCheck(FindUpdateService.this)) >= MINIMUM_TIME_BETWEEN_REQUESTS_SECONDS)
        {
            EventBus.getDefault().post(new RequestStatus(RequestStatus.CHECK_START));

            // Order matters here: the local and remote versions are stored first, and
            // latestVersion and updateStatus then read them back from preferences.
            // whatsAppLastVersion blocks this thread for up to 15 seconds.
            Utils.getWhatsAppVersionName(FindUpdateService.this);
            Utils.whatsAppLastVersion(FindUpdateService.this);

            HandleSharePref.saveWhatsAppLastCheck(FindUpdateService.this, System.currentTimeMillis());

            Utils.latestVersion(FindUpdateService.this);

            if (Utils.updateStatus(FindUpdateService.this))
            {

                showNotification("");

            }

            EventBus.getDefault().post(new RequestStatus(RequestStatus.CHECK_FINISH));
        }


        // Runs even when the check was skipped, so the wake lock taken by MyStartServiceReceiver
        // is released for every non-null intent.
        if (intent != null)
        {
            Timber.v("Release wakelock");
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }

    }

    /**
     * Progress event for EventBus subscribers; this service posts only CHECK_START and
     * CHECK_FINISH.
     */
    public static class RequestStatus
    {
        public static final int CHECK_START = 0;
        public static final int CHECK_FINISH = 1;
        public static final int CHECK_SUCCESS = 2;
        public static final int CHECK_FAIL = 3;
        private int status;

        RequestStatus(int status)
        {
            this.status = status;
        }

        public int getStatus()
        {
            return this.status;
        }

    }

}
