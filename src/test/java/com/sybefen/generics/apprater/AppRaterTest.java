/*
 * Tests the rate prompt. The rate menu item opens the store app's link, or the web page when only
 * a browser resolves it. The prompt also appears on a schedule set by the launch count and the
 * days since first launch, with remind-later and no-thanks choices. launch() starts the main
 * screen and returns the prompt it finds by title. daysBack() rewrites the stored first launch
 * time and launch count in the rater's preferences.
 */
package com.sybefen.generics.apprater;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sybefen.generics.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import actualizar.whatsapp.AppTest;
import actualizar.whatsapp.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppRaterTest extends AppTest {
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.wanotifir";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rater's own preferences file. The test reads and writes its keys directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sp_apprater", Context.MODE_PRIVATE);

    @Test
    public void menuRateOpensTheStoreAppOrElseTheWebPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the activities started during setup, so the next one is the menu's.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(com.wanotifir.R.id.menuItem_homeActivity_rate);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.wanotifir"), market.getData());

        // No store app: only a browser handles the link.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        shadowOf(main).clickMenuItem(com.wanotifir.R.id.menuItem_homeActivity_rate);
        assertEquals(Uri.parse(WEB), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void promptAfterLaunchesAndDaysWithRemindLaterAndNoThanks() {
        assertNull(launch());
        assertNull(launch());
        assertNull(launch());
        // Three launches and two days back: the next launch is the fourth and shows the prompt.
        daysBack(2, 3);
        AlertDialog dialog = launch();
        press(dialog, AlertDialog.BUTTON_NEUTRAL);

        // Remind later: 3 days and 5 launches from now on.
        assertNull(launch());
        // Three days back with the count at 3. One more launch makes 4, which is still short of 5.
        // The launch after that makes 5 and brings the prompt back.
        daysBack(3, 3);
        assertNull(launch());
        dialog = launch();
        // The no-thanks button is visible on the repeated prompt.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);

        assertNull(launch());
        // The count stays at 5, its value when no thanks was pressed, so launches are no longer
        // counted.
        assertEquals(5, prefs.getInt("launch_count", 0));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the click's handlers finish before the next launch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void daysBack(int days, int launches) {
        prefs.edit().putLong("first_launch_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
                .putInt("launch_count", launches).commit();
    }

    /** Starts the main screen and returns the rate prompt it shows, if any. */
    private AlertDialog launch() {
        // Only dialogs shown by this launch are examined.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && app.getString(R.string.apprater_title).equals(shadowOf(dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
