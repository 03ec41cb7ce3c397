/*
 * Hosts the main three-tab screen. onCreateSafeguarded builds the toolbar, banner and interstitial
 * ads, the tab strip and a ViewPager, and links tabs and pager both ways. It then runs
 * first-launch setup and starts FindUpdateService. The selected tab is saved through
 * HandleSharePref in onPause and reselected in onStart, which also starts the update service
 * again. Fragments report clicks back through the listener interfaces. FAQ clicks and
 * relevantAdActionPerformed go through AdManager's interstitial, with a callback to run
 * afterwards, while info clicks run their callback directly.
 */
package actualizar.whatsapp;

import actualizar.whatsapp.fragments.FAQFragment;
import actualizar.whatsapp.fragments.HomeFragment;
import actualizar.whatsapp.fragments.MoreAppFragment;
import actualizar.whatsapp.preferences.AppConstants;
import actualizar.whatsapp.preferences.HandleSharePref;
import actualizar.whatsapp.services.FindUpdateService;
import actualizar.whatsapp.utils.Utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.AdManager;
import com.sybefen.generics.apprater.AppRater;
import com.sybefen.generics.moreapps.MoreAppsFragmentBase;
import com.sybefen.safeguard.SafeguardedActivity;
import com.wanotifir.R;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

public class MainActivity extends SafeguardedActivity implements AdsActivity, FAQFragment.OnFaqClickedListener, HomeFragment.OnInfoItemListener {

    static {
        // Timber applies a tag set this way only to the next log call made on the same thread.
        Timber.tag("MainActivity");
    }

    private MoreAppsFragmentBase moreAppsFragment;
    private FAQFragment faqFragment;
    private HomeFragment homeFragment;

    private TabLayout tabLayout;
    private AdView bannerAdView;
    private AdManager adManager;
    private FirebaseRemoteConfig remoteConfig;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The preference flag limits the intro screen, the alarm scheduling and the flag reset to the
     * first launch; the Utils.getWhatsAppVersionName call below runs on every call.
     */
    private void initFirstLaunch() {
        if (HandleSharePref.getFirstTimeLaunched(this)) {
            startActivity(new Intent(this, IntroActivity.class));
            Utils.scheduleAlarm(this);
            HandleSharePref.saveFirstTimeLaunched(this, false);
        }

        Utils.getWhatsAppVersionName(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false even for handled items, which tells the framework the selection was not
        // consumed.
        switch (item.getItemId()) {
            case R.id.menuItem_homeActivity_rate:
                AppRater.rateNow(this);
                break;

            case R.id.menuItem_homeActivity_share:
                shareApp();
                break;

            case R.id.menuItem_homeActivity_settings:
                Intent settingsIntent = new Intent(this, EditPreferences.class);
                startActivity(settingsIntent);
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Shares the store link as plain text through a chooser, so the user picks the target app each
     * time. The Answers share event is logged as soon as the chooser is launched, whether or not
     * anything is sent.
     */
    private void shareApp() {
        String linkStr = Utils.getMarketLink(this);
        String title = getString(R.string.txt_share_subject);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkStr);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.txt_share_with_title)));

        Answers.getInstance().logShare(new ShareEvent().putMethod("Menu-Share").putContentType("google-play-url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Stores the current tab before pausing so onStart can reselect it. This needs tabLayout,
        // which is only assigned in onCreateSafeguarded.
        HandleSharePref.saveLastSelectedTab(this, tabLayout.getSelectedTabPosition());
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreateSafeguarded(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        //ads
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The banner view must be looked up before initAds, because initAds loads a request into
        // it.
        bannerAdView = findViewById(R.id.banner);
        initAds();

        //tabs
        tabLayout = findViewById(R.id.tab_layout);
        // The adapter maps pages through the AppConstants.SECTION_* values, so the order of these
        // three tabs must agree with those constants.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_section_faq)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_section_home)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_section_complements)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);

        // The page count comes from the tab strip, three here; the adapter keeps only the
        // application context, for title lookup.
        final TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager(), tabLayout.getTabCount(), this);
        viewPager.setAdapter(adapter);
        // Both links are needed: this page listener moves the tab indicator on swipe, and the tab
        // listener below moves the pager on tap.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        //init services
        initFirstLaunch();

        // The service is also started in onStart, so a fresh creation sends it two start requests,
        // each delivered to its onStartCommand.
        Intent findUpdateIntent = new Intent(this, FindUpdateService.class);
        startService(findUpdateIntent);

        AppRater.setDontRemindButtonVisible(true);
        AppRater.app_launched(this, 2, 3, 3, 5);
    }

    @Override
    protected void onDestroySafeguarded() {
        // Drops any subscriptions held in the composite when the activity is destroyed.
        disposables.clear();
    }

    private void initAds() {
        adManager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.INTERSTITIAL_UNIT_ID)
                .build();

        AdRequest adBannerRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adBannerRequest);
        adManager.initializeAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getTabAt returns null for an out-of-range index, such as a stale saved value, and the
        // check skips selection then. Selecting a tab fires the listener that moves the pager.
        TabLayout.Tab tab = tabLayout.getTabAt(HandleSharePref.getLastSelectedTab(this));
        if (tab != null) tab.select();

        Intent serviceHasBringMeHereIntent = new Intent(getApplicationContext(), FindUpdateService.class);
        startService(serviceHasBringMeHereIntent);
    }

    @Override
    public void relevantAdActionPerformed(double points, AdManager.InterstitialAction afterAdAction) {
        adManager.displayInterstitial(points, true, afterAdAction);
    }

    @Override
    public void onInfoViewClick(AdManager.InterstitialAction afterAdAction) {
        // Info clicks show no interstitial; the follow-up action runs at once.
        afterAdAction.doAfterInterstitialAction();
    }

    @Override
    public void onFaqClick(AdManager.InterstitialAction afterAdAction) {
        // The points come from the Remote Config key ads_tertiary_action_points, whose default is
        // loaded in SybefenApplication before any fetch.
        adManager.displayInterstitial(remoteConfig.getDouble("ads_tertiary_action_points"), true, afterAdAction);
    }

    /**
     * As an inner class, the adapter writes the activity's fragment fields, so each section keeps
     * one cached instance that getItem hands back on later calls.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private int tabCount;
        private Context context;

        TabPagerAdapter(FragmentManager fm, int tabCount, Context context) {
            super(fm);
            this.tabCount = tabCount;
            this.context = context.getApplicationContext();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // For example, the first call for SECTION_FAQ creates faqFragment, and every later
                // call returns that same object.
                case AppConstants.SECTION_FAQ: {
                    if (faqFragment == null) { faqFragment = new FAQFragment(); }
                    return faqFragment;
                }
                case AppConstants.SECTION_HOME: {
                    if (homeFragment == null) { homeFragment = new HomeFragment(); }
                    return  homeFragment;
                }
                // Any other position gets the more-apps fragment.
                default: {
                    if (moreAppsFragment == null) { moreAppsFragment = new MoreAppFragment(); }
                    return moreAppsFragment;
                }
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case AppConstants.SECTION_FAQ: return context.getString(R.string.title_section_faq);
                case AppConstants.SECTION_HOME: return context.getString(R.string.title_section_home);
                case AppConstants.SECTION_COMPLEMENTS: return context.getString(R.string.title_section_complements);
                default: return null;
            }
        }
    }
}
