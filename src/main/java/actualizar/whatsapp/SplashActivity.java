/*
 * Shows an animated splash screen. Texts, button and logo fade in while a Lottie animation plays
 * at half speed. When that animation ends, the logo scales up and the Lottie view is hidden.
 * Pressing the button requests an interstitial weighted by the Remote Config value
 * ads_critical_action_points. After it, the splash opens MainActivity and finishes; this button is
 * the only way forward, with no timer.
 */
package actualizar.whatsapp;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.AdManager;
import com.wanotifir.R;

import timber.log.Timber;

public class SplashActivity extends Activity {

    private TextView firstNameView;
    private TextView secondNameView;
    private Button angryButton;
    private ImageView logoImage;
    private Animation fadeInShortAnimation;
    private Animation fadeInLongAnimation;

    private LottieAnimationView lottieView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Kept local and final so that the click listener below can capture it.
        final AdManager adManager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.INTERSTITIAL_UNIT_ID)
                .build();
        adManager.initializeAds();
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        firstNameView = findViewById(R.id.firstName);
        secondNameView = findViewById(R.id.secondName);
        angryButton = findViewById(R.id.angry_btn);
        lottieView = findViewById(R.id.animation_view);

        logoImage = findViewById(R.id.logoImage);

        // The long fade lasts 1700 ms and the short one 1300 ms. Only the second name uses the
        // long one, so it finishes 400 ms after the rest.
        fadeInLongAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInLongAnimation.setFillAfter(true);
        fadeInLongAnimation.setDuration(1700);

        fadeInShortAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInShortAnimation.setFillAfter(true);
        fadeInShortAnimation.setDuration(1300);

        // One short-fade instance drives three views, so the first name, the button and the logo
        // fade in together.
        firstNameView.startAnimation(fadeInShortAnimation);
        secondNameView.startAnimation(fadeInLongAnimation);
        angryButton.startAnimation(fadeInShortAnimation);
        logoImage.startAnimation(fadeInShortAnimation);

        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Timber.d("Animation start");
                // The logo is made visible only once the Lottie animation starts.
                logoImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Timber.d("Animation end");

                // Scales the logo from 1x to 1.5x around its centre, using pivots in absolute
                // pixels. For example, a 200 by 120 logo pivots at (100, 60). fillAfter keeps it
                // enlarged when the 300 ms run ends.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                        logoImage.getWidth() / 2f, logoImage.getHeight() / 2f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setInterpolator(SplashActivity.this, android.R.interpolator.accelerate_decelerate);
                scaleAnimation.setFillAfter(true);

                logoImage.startAnimation(scaleAnimation);
                // GONE also frees the layout space the Lottie view took.
                lottieView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Timber.d("Animation Cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Timber.d("Animation Repeat");
            }
        });

        // Half speed doubles the animation's playback time.
        float speed = 0.5f;
        lottieView.setSpeed(speed);
        lottieView.playAnimation();

        angryButton = findViewById(R.id.angry_btn);
        angryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adManager.displayInterstitial(
                        firebaseRemoteConfig.getDouble("ads_critical_action_points"),
                        false,
                        new AdManager.InterstitialAction() {
                            @Override
                            public void doAfterInterstitialAction() {
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the
                                // task instead of stacking a new one. finish removes the splash,
                                // so Back does not return to it.
                                startActivity(new Intent(getApplicationContext(), MainActivity.class).
                                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                finish();
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
