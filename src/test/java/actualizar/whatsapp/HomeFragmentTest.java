/*
 * Tests the Home tab of MainActivity: its version and status texts, and the chain of dialogs
 * behind the update card. State is set through the default preferences, HandleSharePref and a
 * faked installed package. The tab picks that state up on resume, which is why the tests call
 * pause().resume() after changing it. The helpers at the end build the activity, find the fragment
 * and press MaterialDialog buttons after checking each dialog's title.
 */
package actualizar.whatsapp;

import actualizar.whatsapp.fragments.HomeFragment;
import actualizar.whatsapp.preferences.AppConstants;
import actualizar.whatsapp.preferences.HandleSharePref;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.wanotifir.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void homeTabShowsVersionsAndStatus() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConstants.USER_PREF_BETA_MODE, false).apply();
        // 150000 ms is two and a half minutes before now, which the tab must show as 2 min ago.
        HandleSharePref.saveWhatsAppLastCheck(app, System.currentTimeMillis() - 150000);
        // Robolectric plays an endless loop twice only, and an idle looper runs every frame at once:
        // here frames (and the layout that the loaded animations wait behind) run only as the clock moves
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With the choreographer paused, advancing the clock by 100 ms lets the first frames and
        // the layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        HomeFragment home = home(main.get());
        // There is no WhatsApp package and no saved version yet, so both version fields show their
        // empty-state text.
        assertEquals("Not installed", text(home, R.id.textView_installedVersion));
        assertEquals("Unavailable", text(home, R.id.textView_lastVersion));
        assertEquals("Last check: 2 min ago", text(home, R.id.textView_lastCheck));
        assertEquals("Latest stable version", text(home, R.id.tvVersionMode));

        installWhatsApp("2.19.7");
        HandleSharePref.saveWhatsAppWhatsAppBetaVersion(app, "2.19.10");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppConstants.USER_PREF_BETA_MODE, true).apply();
        // Pausing and resuming makes the tab read the new package, the saved version and beta
        // mode.
        main.pause().resume();
        assertEquals("2.19.7", text(home, R.id.textView_installedVersion));
        assertEquals("2.19.10", text(home, R.id.textView_lastVersion));
        assertEquals("A new version is available", text(home, R.id.textView_newVersionAvailable));
        assertEquals("Latest beta version", text(home, R.id.tvVersionMode));
        assertAnimations(home, View.VISIBLE);
        // Each pass moves the clock by one 16 ms frame, so the paused frames run until both
        // animations report playing, within 3000 ms.
        await(3000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return animating(home, R.id.animation_view) && animating(home, R.id.animation_view2);
        });

        installWhatsApp("2.19.10");
        main.pause().resume();
        assertEquals("You have the latest version", text(home, R.id.textView_newVersionAvailable));
        // When the installed and latest versions match, both animations are hidden, as INVISIBLE
        // rather than GONE.
        assertAnimations(home, View.INVISIBLE);
    }

    @Test
    public void updateCardToastsOrWarnsBeforeTheStore() {
        installWhatsApp("2.19.7");
        HandleSharePref.saveWhatsAppWhatsAppBetaVersion(app, "2.19.7");
        Activity main = start().get();
        View card = home(main).getView().findViewById(R.id.cardview_updateAvailable);
        // Equal versions give a toast and no dialog.
        card.performClick();
        assertEquals("You are up to date", ShadowToast.getTextOfLatestToast());

        HandleSharePref.saveWhatsAppWhatsAppBetaVersion(app, "2.19.10");
        card.performClick();
        // While the warning is still on, OK on Warning leads to Instructions, whose OK opens the
        // store page.
        press("Warning", DialogAction.POSITIVE);
        press("Instructions", DialogAction.POSITIVE);
        assertEquals("market://details?id=com.whatsapp", shadowOf(main).getNextStartedActivity().getDataString());
        // The warning stays on because its checkbox was left unchecked.
        assertTrue(HandleSharePref.shouldShowBetaWarningDialog(app));

        card.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).setPromptCheckBoxChecked(true);
        // Checking the prompt box and choosing the negative button leads to Stable versions, whose
        // positive button opens the settings screen.
        press("Warning", DialogAction.NEGATIVE);
        press("Stable versions", DialogAction.POSITIVE);
        assertEquals(EditPreferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HandleSharePref.shouldShowBetaWarningDialog(app));
        // With the warning off, the card goes straight to Instructions.
        card.performClick();
        press("Instructions", DialogAction.POSITIVE);
    }

    @Test
    public void becomingATesterOpensTheTestingPageThenWarns() {
        installWhatsApp("2.19.7");
        HandleSharePref.saveWhatsAppWhatsAppBetaVersion(app, "2.19.10");
        Activity main = start().get();
        View card = home(main).getView().findViewById(R.id.cardview_updateAvailable);
        card.performClick();
        // The neutral button starts the testing page for a result.
        press("Warning", DialogAction.NEUTRAL);
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("https://play.google.com/apps/testing/com.whatsapp/", page.intent.getDataString());
        // Returning RESULT_OK is what brings up the note about the store delay.
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, null);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Joining the beta can take a while to show in the store.", warning.getContentView().getText().toString());

        card.performClick();
        press("Warning", DialogAction.NEGATIVE);
        // Here the negative button on Stable versions opens the store page directly.
        press("Stable versions", DialogAction.NEGATIVE);
        assertEquals("market://details?id=com.whatsapp", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Starts the main screen (Home tab by default) with the intents it starts at launch taken. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work posted during launch. Clearing afterwards leaves only the intents
        // started by the test's own clicks.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    public static HomeFragment home(Activity main) {
        // Searches the platform FragmentManager's fragments, not the support library's, and fails
        // if no HomeFragment is attached.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) return (HomeFragment) fragment;
        }
        throw new AssertionError("No Home tab");
    }

    public static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    public static void installWhatsApp(String version) {
        // Registers the package with the shadow package manager; calling this again with the same
        // name is how the tests change the installed version.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void assertAnimations(Fragment home, int visibility) {
        assertEquals(visibility, home.getView().findViewById(R.id.animation_view).getVisibility());
        assertEquals(visibility, home.getView().findViewById(R.id.animation_view2).getVisibility());
    }

    private static boolean animating(Fragment home, int id) {
        // isAnimating reports whether the Lottie view is currently playing.
        return ((LottieAnimationView) home.getView().findViewById(id)).isAnimating();
    }

    private static void press(String title, DialogAction button) {
        // The title is checked first, so an unexpected dialog fails the test instead of having its
        // button pressed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        dialog.getActionButton(button).performClick();
    }
}
