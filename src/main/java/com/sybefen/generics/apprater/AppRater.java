/*
 * app_launched updates the counters on each call and calls showRateDialog when the active
 * thresholds are reached. The dialog's button handlers write their choice back into the same
 * preferences. rateNow opens the store page and can also be called directly. Dismissing the dialog
 * without a button changes nothing, so it comes back on each later launch that still meets the
 * thresholds.
 */
package com.sybefen.generics.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sybefen.generics.R;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Counts launches and days since the first counted launch in its own preferences file, and asks
 * for a rating once both thresholds are met. "Remind later" restarts the count with the remind
 * thresholds; "Rate now" and "No thanks" stop the prompt for good.
 */
public class AppRater {

    private static final String PREFERENCES = "sp_apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String REMIND_MODE = "remind_mode";
    private static final String DONT_SHOW_AGAIN = "dont_show_again";

    /**
     * Static and false until set, so the No thanks button is hidden by default, and the setting
     * applies to every later dialog in the process.
     */
    private static boolean dontRemindButtonVisible;

    public static void setDontRemindButtonVisible(boolean visible) {
        dontRemindButtonVisible = visible;
    }

    /**
     * Call on each launch with an Activity context, which the dialog needs.
     */
    public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt,
                                    int daysUntilRemind, int launchesUntilRemind) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Returns before counting, so after Rate now or No thanks the counters stop changing.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;

        int launchCount = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        // The first call with no stored time uses now and saves it, so that launch fixes the start
        // of the day count.
        long firstLaunchTime = prefs.getLong(FIRST_LAUNCH_TIME, System.currentTimeMillis());
        prefs.edit().putInt(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH_TIME, firstLaunchTime).apply();

        boolean remindMode = prefs.getBoolean(REMIND_MODE, false);
        // Remind mode is set only by Remind later, and it swaps in the remind thresholds.
        int days = remindMode ? daysUntilRemind : daysUntilPrompt;
        int launches = remindMode ? launchesUntilRemind : launchesUntilPrompt;
        Timber.d("AppRater: launch %d, first launch %d", launchCount, firstLaunchTime);

        // Both limits must hold. Example with 5 launches and 3 days: the fifth launch two days
        // after the first shows nothing, and the sixth, on day three, shows the dialog.
        if (launchCount >= launches && System.currentTimeMillis() - firstLaunchTime >= TimeUnit.DAYS.toMillis(days)) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.apprater_title)
                .setMessage(R.string.apprater_message)
                .setPositiveButton(R.string.apprater_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        rateNow(context);
                    }
                })
                .setNeutralButton(R.string.apprater_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing both counters makes the next launch count as launch 1 at a new
                        // start time, now measured against the remind thresholds.
                        prefs.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH_TIME)
                                .putBoolean(REMIND_MODE, true).apply();
                    }
                });

        if (dontRemindButtonVisible) {
            builder.setNegativeButton(R.string.apprater_no_thanks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                }
            });
        }

        builder.show();
    }

    /**
     * Opens this app's store page, in the web browser when no store app handles it.
     */
    public static void rateNow(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Fallback when no app handles the market scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
