/*
 * Base Application that runs a fixed startup order. It gets Remote Config, applies bundled
 * defaults and activates any previously fetched values, then initializes safeguard, more-apps
 * preloading, FCM and ads. Ads are configured twice: once at once from the active values, and
 * again when an asynchronous fetch succeeds and is activated. Subclasses override the protected
 * hooks; MyApplication replaces the FCM one. Every hook reads the static Remote Config field, so
 * each needs onCreate to have assigned it first.
 */
package actualizar.whatsapp;

import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.SybefenAdsManager;
import com.sybefen.fcm.SybefenFCMManager;
import com.sybefen.generics.moreapps.MoreAppsManager;
import com.sybefen.safeguard.SafeguardManager;
import com.wanotifir.R;

import timber.log.Timber;

/**
 * When extending this class you can override the following methods
 *
 * initializeSybefenFCM();
 * initializeSybefenAds();
 * initGenerics();
 *
 */

public class SybefenApplication extends MultiDexApplication {

    /**
     * Static and only assigned in onCreate; before that it is null.
     */
    protected static FirebaseRemoteConfig sFirebaseRemoteConfig;

    private void initSafeguard() {
        Timber.d("Default initialization : Safeguard");
        SafeguardManager.getInstance().init(this);
    }

    protected void initializeRemoteConfigDefaults() {
        // Bundled defaults make every getter in setUpAds return a value before any fetch has ever
        // succeeded.
        sFirebaseRemoteConfig.setDefaults(R.xml.remote_defaults);
    }

    protected void firebaseAdsInitialization() {
        // The fetch is asynchronous and has no failure branch. If it fails, ads keep the
        // configuration built from the values already active.
        sFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Once the config is successfully fetched it must be activated before newly fetched
                    // values are returned.
                    sFirebaseRemoteConfig.activateFetched();
                    setUpAds();
                }
            }
        });
    }

    /**
     * The long values are narrowed with (int) casts, which keep only the low 32 bits, so a value
     * above Integer.MAX_VALUE would change.
     */
    protected void setUpAds() {
        SybefenAdsManager.AdsConfiguration adsConfiguration = new SybefenAdsManager.AdsConfiguration.AdsConfigurationBuilder(this)
                .enableAds(sFirebaseRemoteConfig.getBoolean("ads_enabled"))
                .enableNativeAds(sFirebaseRemoteConfig.getBoolean("ads_natives_enabled"))
                .enableInterstitialAds(sFirebaseRemoteConfig.getBoolean("ads_interstitials_enabled"))
                .showInterstitialsEvery((int) sFirebaseRemoteConfig.getLong("ads_show_interstitial_every"))
                .enableRandomModeBetween(sFirebaseRemoteConfig.getBoolean("ads_interstitial_random_mode"),
                        (int) sFirebaseRemoteConfig.getLong("ads_interstitial_random_min"),
                        (int) sFirebaseRemoteConfig.getLong("ads_interstitial_random_max"))
                .enableTimeProtection(
                        sFirebaseRemoteConfig.getBoolean("ads_time_protection_enabled"),
                        (int) sFirebaseRemoteConfig.getLong("ads_time_protection_seconds"))
                .addTestDevices(getResources().getStringArray(R.array.test_devices))
                .build();

        SybefenAdsManager.getInstance().setConfiguration(adsConfiguration);
    }

    protected void initializeSybefenAds() {
        Timber.d("Default initialization : Ads");
        // The manager is initialised with the app unit id before setConfiguration is called on it.
        // setUpAds then applies the active values at once, so ads do not wait for the fetch, which
        // may replace them later.
        SybefenAdsManager.init(this, getString(R.string.APP_UNIT_ID));
        setUpAds();
        firebaseAdsInitialization();
    }

    protected void initializeSybefenFCM() {
        Timber.d("Default initialization : FCM");
        SybefenFCMManager.getInstance(this).init();
    }

    /**
     * Package-private, so only subclasses in this package can override it.
     */
    void initGenerics() {
        Timber.d("Default initialization : Generics");
        MoreAppsManager.getInstance(this).preloadJsonAndImages();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        initializeRemoteConfigDefaults();
        // Applies values fetched in an earlier run but not yet activated; a fetch made in this run
        // is activated only in its completion callback.
        sFirebaseRemoteConfig.activateFetched();

        // Ads come last, after the Remote Config setup above that setUpAds reads.
        initSafeguard();
        initGenerics();
        initializeSybefenFCM();
        initializeSybefenAds();
    }
}
