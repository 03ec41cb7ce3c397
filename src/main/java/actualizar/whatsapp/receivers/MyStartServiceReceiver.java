/*
 * Starts the update-check service when the alarm fires. It uses startWakefulService, so a wake
 * lock keeps the device awake until the service calls completeWakefulIntent with the same intent.
 */
package actualizar.whatsapp.receivers;

import actualizar.whatsapp.services.FindUpdateService;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import timber.log.Timber;

public class MyStartServiceReceiver extends WakefulBroadcastReceiver
{

    static
    {
        Timber.tag("MyStartServiceReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Timber.v("onReceive");
        Timber.v("Acquire Wakelock");
        Intent intentService = new Intent(context, FindUpdateService.class);
        startWakefulService(context, intentService);
    }
}
