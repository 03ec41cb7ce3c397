package com.sybefen.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manager class to interact with Sybefen Ads library. It is in charge of:
 * <ul>
 * <li>Store the library configuration.</li>
 * <li>Initialize Google Admob.</li>
 * </ul>
 */
public class SybefenAdsManager {

    /*
       Uninitialized instances of this class will be NULL.
     */
    private static SybefenAdsManager instance;

    /*
        Library configuration
     */
    private AdsConfiguration configuration = null;

    /**
     * Ads or Interstitial amount of times shown.
     */
    private AdsPreferencesManager preferencesManager;

    /**
     * Indicates if interstitial and native ads should be shown in the app.
     */
    private boolean visible;

    /**
     * Class is using Singleton pattern, so it only can be created
     * and initialized by init method.
     *
     * @param context Application context.
     */
    private SybefenAdsManager(Context context) {
        preferencesManager = AdsPreferencesManager.getInstance(context);
        // Visibility starts true and lives only on this manager. It is not part of
        // AdsConfiguration.
        visible = true;
    }

    /**
     * Initializes MobileAds library and Sybefen Ads library.
     *
     * @param context             Application context.
     * @param applicationAdsToken AdMob application ads token.
     */
    public static void init(Context context, String applicationAdsToken) {

        // MobileAds is initialized on every call to init, even when the manager already exists.
        // Only the creation of the manager below is guarded.
        MobileAds.initialize(context, applicationAdsToken);

        // A second call to init keeps the first instance and its configuration. Only
        // setConfiguration replaces the configuration afterwards.
        if (instance == null) {

            // init always installs this fixed configuration: ads, native and interstitial ads
            // enabled, an interstitial every 3 times, and time protection of 30 seconds. Random
            // mode stays off and the test device list is empty. For other values, call
            // setConfiguration after init.
            AdsConfiguration configuration = new AdsConfiguration
                    .AdsConfigurationBuilder(context)
                    .enableAds(true)
                    .enableNativeAds(true)
                    .enableInterstitialAds(true)
                    .showInterstitialsEvery(3)
                    .enableTimeProtection(30)
                    .build();

            // The application context is kept, so the singleton holds no reference to an Activity.
            instance = new SybefenAdsManager(context.getApplicationContext());
            // The configuration must be set before getInstance can return this instance, because
            // every is and get accessor reads configuration directly and would throw a
            // NullPointerException if it were null.
            instance.setConfiguration(configuration);
        }
    }

    /**
     * Retrieves the Sybefen Ads libray instance. It must be initialized with
     * init method before it can be used.
     *
     * @return SybefenAdsManager instance.
     */
    public static SybefenAdsManager getInstance() {
        if (instance == null) {
            // Any call made before init has run once fails here.
            throw new RuntimeException("You must initialize SybefenAdsManager before use it");
        }

        return instance;
    }


    /**
     * Sets new library configuration.
     *
     * @param configuration New library configuration.
     */
    public void setConfiguration(AdsConfiguration configuration) {
        // Passing null here makes every configuration accessor throw a NullPointerException. The
        // visibility flag is kept across configuration changes.
        this.configuration = configuration;
    }

    /**
     * Whether ads are enabled by configuration.
     */
    boolean isAdsEnabled() {
        return configuration.adsEnabled;
    }

    /**
     * Changes the visibility of the ads.
     *
     * @param visibility New visibility value. If TRUE, interstitial and
     *                   native ads can be visible; if FALSE they will not.
     */
    public void setVisibility(boolean visibility) {
        this.visible = visibility;
    }

    /**
     * Indicates if native and interstitial ads should be visible
     * in the app.
     *
     * @return TRUE if ads should be visible; FALSE otherwise.
     */
    boolean isVisible() {
        return this.visible;
    }

    /**
     * Whether interstitial ads are enabled by configuration.
     */
    boolean isInterstitialAdsEnabled() {
        return configuration.interstitialAdsEnabled;
    }

    /**
     * Whether native ads are enabled by configuration.
     */
    boolean isNativeAdsEnabled() {
        return configuration.nativeAdsEnabled;
    }

    /**
     * Whether random mode is enabled by configuration.
     */
    boolean isRandomModeEnabled() {
        return configuration.randomModeEnabled;
    }

    /**
     * Minimum random mode allowed numeric value.
     */
    int getRandomMin() {
        return configuration.randomMin;
    }

    /**
     * Maximum random mode allowed numeric value.
     */
    int getRandomMax() {
        return configuration.randomMax;
    }

    /**
     * Returns the number of times interstitial must be shown before it is really shown.
     */
    int getTimesToShowInterstitial() {
        // In random mode the count comes from preferencesManager, given randomMin. Otherwise the
        // fixed showInterstitialsEvery is used, which is 3 with the configuration installed by
        // init.
        return isRandomModeEnabled()
                ? preferencesManager.getTimesToShowInterstitial(getRandomMin())
                : configuration.showInterstitialsEvery;
    }

    /**
     * Whether time protections is enabled by configuration.
     */
    boolean isTimeProtectionEnabled() {
        return configuration.timeProtectionEnabled;
    }

    /**
     * Number of seconds of diff until current date and installation date needed to show
     * an interstitial.
     */
    int getTimeProtectionSeconds() {
        return configuration.timeProtectionSeconds;
    }

    /**
     * List of test device ids.
     */
    List<String> getTestDevices() {
        // This returns the configuration's own list, not a copy.
        return configuration.testDevices;
    }

    /**
     * Class that encapsulates library configuration. It should be built
     * using an AdsConfigurationBuilder instance.
     */
    public static class AdsConfiguration {

        /**
         * Whether Sybefen Ads library is enabled.
         */
        private final boolean adsEnabled;

        /**
         * Application context.
         */
        private Context context;

        /**
         * Whether interstitial ads should be shown in the app.
         */
        private final boolean interstitialAdsEnabled;

        /**
         * Whether native ads should be shown in the app.
         */
        private final boolean nativeAdsEnabled;

        /**
         * Whether the library should take into account
         * the install time of the app.
         */
        private final boolean timeProtectionEnabled;

        /**
         * Number of seconds of diff until current date and installation date needed to show
         * an interstitial.
         */
        private final int timeProtectionSeconds;

        /**
         * Times needed to show an interstitial ad. This value will be
         * ignored if randomModeEnabled value is TRUE.
         */
        private final int showInterstitialsEvery;

        /**
         * Minimum random value allowed.
         */
        private final int randomMin;

        /**
         * Maximum random value allowed.
         */
        private final int randomMax;

        /**
         * Whether the random mode configuration should be enabled.
         */
        private final boolean randomModeEnabled;

        /**
         * List of ids wich will be used in test ads mode.
         */
        private ArrayList<String> testDevices;

        /**
         * Creates an AdsConfiguration instance with builder parameters.
         *
         * @param builder AdsConfigurationBuilder instance that defines library
         *                configuration.
         */
        AdsConfiguration(AdsConfigurationBuilder builder) {
            // The constructor is package-private, so configurations are created through
            // AdsConfigurationBuilder.build().
            this.adsEnabled = builder.adsEnabled;
            this.context = builder.context;
            this.interstitialAdsEnabled = builder.interstitialAdsEnabled;
            this.nativeAdsEnabled = builder.nativeAdsEnabled;
            this.timeProtectionEnabled = builder.timeProtectionEnabled;
            this.timeProtectionSeconds = builder.timeProtectionSeconds;
            this.showInterstitialsEvery = builder.interstitialsEvery;
            this.randomMin = builder.randomMin;
            this.randomMax = builder.randomMax;
            this.randomModeEnabled = builder.randomModeEnabled;
            // The builder's test device list is shared, not copied. Devices added to the builder
            // after build() also appear in this configuration and in every other configuration
            // built from the same builder.
            this.testDevices = builder.testDevices;
        }

        /**
         * This class simplifies the creation of a new AdsConfiguration object.
         */
        public static class AdsConfigurationBuilder {

            /**
             * Number of seconds of diff until current date and installation date needed to show
             * an interstitial.
             */
            private int timeProtectionSeconds;

            /**
             * Application context.
             */
            private Context context;

            /**
             * Whether Sybefen Ads library is enabled.
             */
            private boolean adsEnabled;

            /**
             * Whether interstitial ads should be shown in the app.
             */
            private boolean interstitialAdsEnabled;

            /**
             * Whether native ads should be shown in the app.
             */
            private boolean nativeAdsEnabled;

            /**
             * Times needed to show an interstitial ad. Default
             * value is 3.
             */
            private int interstitialsEvery;

            /**
             * Whether time protection is active and the library should take into account
             * the install time of the app.
             */
            private boolean timeProtectionEnabled;

            /**
             * Whether the random mode should be enabled.
             */
            private boolean randomModeEnabled;

            /**
             * Minimum random value allowed.
             */
            private int randomMin;

            /**
             * Maximum random value allowed.
             */
            private int randomMax;

            /**
             * List of test device ids.
             */
            private ArrayList<String> testDevices;

            /**
             * Creates an AdsConfigurationBuilder with default values.
             *
             * @param context     Application context.
             */
            public AdsConfigurationBuilder(Context context) {
                // Defaults: ads, native and interstitial ads off, an interstitial every 3 times,
                // an empty test device list. Time protection and random mode stay false and 0
                // through Java field defaults. A null context throws here.
                this.context = context.getApplicationContext();
                this.adsEnabled = false;
                this.nativeAdsEnabled = false;
                this.interstitialAdsEnabled = false;
                this.interstitialsEvery = 3;
                this.testDevices = new ArrayList<>(0);
            }

            /**
             * Indicates that Ads library is enabled in the app or not.
             *
             * @param enable Enable value.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableAds(boolean enable) {
                this.adsEnabled = enable;
                return this;
            }

            /**
             * Indicates that native ads must be shown in the app or not.
             *
             * @param enable Enable value.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableNativeAds(boolean enable) {
                this.nativeAdsEnabled = enable;
                return this;
            }

            /**
             * Indicates that interstitial ads must be shown in the app or not.
             *
             * @param enable Enable value.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableInterstitialAds(boolean enable) {
                this.interstitialAdsEnabled = enable;
                return this;
            }

            /**
             * Indicates that time protection is enabled and the library should take into
             * account the install time of the app.
             *
             * @param seconds Number of seconds of diff until current date and installation date needed to show
             *                an interstitial.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableTimeProtection(int seconds) {
                // This overload always turns time protection on.
                this.timeProtectionEnabled = true;
                this.timeProtectionSeconds = seconds;
                return this;
            }


            /**
             * Indicates that time protection is enabled and the library should take into
             * account the install time of the app.
             *
             * @param enable  Time protection enabled value.
             * @param seconds Number of seconds of diff until current date and installation date needed to show
             *                an interstitial.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableTimeProtection(boolean enable, int seconds) {
                this.timeProtectionEnabled = enable;
                this.timeProtectionSeconds = seconds;
                return this;
            }

            /**
             * Indicates how many times an interstitial ad will be shown.
             * By default, it will be shown each 3 times.
             *
             * @param times Times needed to show an interstitial ad.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder showInterstitialsEvery(int times) {
                // No range check is done; zero or negative values are stored as given.
                this.interstitialsEvery = times;
                return this;
            }

            /**
             * Enables the random mode, in which the interstitial ads are shown randomly.
             * The min and max values define the range of the random number generator.
             *
             * @param min Minimum number generator value.
             * @param max Maximum number generator value.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableRandomModeBetween(int min, int max) {

                // The min and max must differ, and min must be lower. For example, (3, 3) and (4,
                // 2) both throw. The check runs on the values as passed.
                if (min >= max) {
                    throw new RuntimeException("The min value must be less than the max value");
                }

                this.randomModeEnabled = true;
                // Signs are dropped on storage, so (-1, 4) is stored as 1 and 4.
                this.randomMin = Math.abs(min);
                this.randomMax = Math.abs(max);
                return this;
            }

            /**
             * Enables the random mode, in which the interstitial ads are shown randomly.
             * The min and max values define the range of the random number generator.
             *
             * @param enable Random mode enabled value.
             * @param min    Minimum number generator value.
             * @param max    Maximum number generator value.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableRandomModeBetween(boolean enable, int min, int max) {

                // The range is checked even when enable is false, so an invalid range throws
                // regardless of the flag.
                if (min >= max) {
                    throw new RuntimeException("The min value must be less than the max value");
                }

                // With enable false, the range is still stored and replaces any earlier one.
                this.randomModeEnabled = enable;
                this.randomMin = Math.abs(min);
                this.randomMax = Math.abs(max);
                return this;
            }

            /**
             * Enables the random mode, in which the interstitial ads are shown randomly.
             *
             * @param enable Random mode enabled value.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder enableRandomMode(boolean enable) {
                this.randomModeEnabled = enable;
                // The range is fixed at 2 to 4 and overwrites any range set earlier, even when
                // enable is false.
                this.randomMin = 2;
                this.randomMax = 4;
                return this;
            }

            /**
             * Adds a new test device to enable Ads Test mode.
             *
             * @param testDevice Test device id.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder addTestDevice(String testDevice) {
                // Duplicates and null ids are added as they are.
                this.testDevices.add(testDevice);
                return this;
            }

            /**
             * Adds a list of test devices to enable Ads Test Mode.
             *
             * @param testDevices Arrays of test device ids.
             * @return AdsConfigurationBuilder instance.
             */
            public AdsConfigurationBuilder addTestDevices(String[] testDevices) {
                // A null array throws a NullPointerException. Duplicates are kept.
                this.testDevices.addAll(Arrays.asList(testDevices));
                return this;
            }

            /**
             * Creates a new AdsConfiguration object with current builder values
             *
             * @return AdsConfiguration
             */
            public AdsConfiguration build() {
                return new AdsConfiguration(this);
            }
        }
    }
}
