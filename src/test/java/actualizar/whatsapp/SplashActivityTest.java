/*
 * Checks the splash screen, started through the manifest's launch intent as a user would start it.
 * One test pauses frame callbacks and steps the clock. It checks the fade-ins, then the logo's
 * scale animation once the Lottie view stops. The other test presses the button on three fresh
 * splash screens. Each press must open the main screen and add ad points, and the third press
 * shows an interstitial.
 */
package actualizar.whatsapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.airbnb.lottie.LottieAnimationView;
import com.sybefen.ads.AdsPreferencesManager;
import com.wanotifir.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must resolve to the splash activity.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void textsFadeInAndLogoShowsThenGrowsWithTheLottie() {
        // Frames run only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        Activity splash = launch();
        // The two names and the button fade in over 1300 and 1700 ms and keep their end state.
        assertFadeIn(splash.findViewById(R.id.firstName), 1300);
        assertFadeIn(splash.findViewById(R.id.secondName), 1700);
        assertFadeIn(splash.findViewById(R.id.angry_btn), 1300);
        View logo = splash.findViewById(R.id.logoImage);
        LottieAnimationView lottie = splash.findViewById(R.id.animation_view);
        assertTrue(lottie.isAnimating());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertFadeIn(logo, 1300);

        // The first frame only sets the animator's start time. At half speed the animation then
        // takes twice its length.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lottie.getDuration()));
        }
        assertFalse(lottie.isAnimating());
        // When the Lottie animation ends, the logo gets a scale animation that keeps its end
        // state, and the Lottie view is removed from layout.
        assertTrue(logo.getAnimation() instanceof ScaleAnimation);
        assertTrue(logo.getAnimation().getFillAfter());
        assertEquals(View.GONE, lottie.getVisibility());
    }

    @Test
    public void buttonOpensMainScreenAfterAnInterstitialEveryThirdPress() {
        AdsPreferencesManager ads = AdsPreferencesManager.getInstance(app);
        // Points persist in the ads preferences across splash instances, so the count goes 1, 2,
        // then back to 0.
        for (int press = 1; press <= 3; press++) {
            Activity splash = launch();
            splash.findViewById(R.id.angry_btn).performClick();
            Intent main = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // Main is opened with clear-top and single-top, so an existing main screen is brought
            // forward rather than a new one stacked.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
            assertTrue(splash.isFinishing());
            // The third press reaches the threshold: the ad is shown, then the points start again.
            assertEquals(press < 3 ? press : 0, ads.getCurrentPointsToInterstitial(), 0);
            // The last interstitial time stays 0 until the third press records one.
            assertEquals(press < 3, ads.getLastTimeInterstitialShowed() == 0);
        }
    }

    /**
     * Asserts that the view's current animation is an alpha fade of the given length in ms that
     * holds its end state.
     */
    private static void assertFadeIn(View view, long duration) {
        Animation fade = view.getAnimation();
        assertTrue(fade instanceof AlphaAnimation);
        assertEquals(duration, fade.getDuration());
        assertTrue(fade.getFillAfter());
    }
}
