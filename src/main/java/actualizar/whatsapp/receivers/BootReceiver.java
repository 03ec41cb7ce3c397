/*
 * Re-arms the repeating update-check alarm whenever this receiver gets a broadcast. The stored
 * last-notification time is the base for the next trigger.
 */
package actualizar.whatsapp.receivers;

import actualizar.whatsapp.utils.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class BootReceiver extends BroadcastReceiver
{
    public BootReceiver()
    {
        Timber.tag("BootReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Timber.v("onReceive");
        Utils.scheduleAlarm(context);
    }
}
