/*
 * Shows the installed and latest known version of the app with package com.whatsapp, and sends
 * taps on its two cards through the host AdsActivity's ad gate before acting. Version text,
 * last-check time and the update animations are rebuilt by refreshVersionInfo on every resume and
 * whenever FindUpdateService posts a finished check over EventBus. The subscription lasts only
 * from onResume to onPause, so status events sent while paused are not handled here. Tapping the
 * update card leads through MaterialDialog chains to update instructions, stable-version
 * preferences or the beta testing page, whose return is matched by request code 125.
 */
package actualizar.whatsapp.fragments;

import actualizar.whatsapp.AdsActivity;
import actualizar.whatsapp.EditPreferences;
import actualizar.whatsapp.preferences.HandleSharePref;
import actualizar.whatsapp.services.FindUpdateService;
import actualizar.whatsapp.utils.Utils;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.AdManager;
import com.wanotifir.R;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class HomeFragment extends Fragment {
    private final String logTag = "OnTimeFragment";

    // "Installed" version textView
    private TextView installedVersionText;
    // "Available" version textView
    private TextView newVersionText;
    private TextView lastVersionText;
    private TextView lastCheckText;
    private CardView updateAvailableCard;
    private CardView lastVersionCard;
    private ProgressBar checkProgressBar;
    private FirebaseRemoteConfig remoteConfig;
    private TextView versionModeText;
    /**
     * Host activity cast in onCreateView; the fragment must be attached to an AdsActivity or that
     * cast throws ClassCastException.
     */
    private AdsActivity adsActivity;

    /**
     * Both animation views are shown or hidden together, and only updateAvailabilityViews changes
     * them.
     */
    private LottieAnimationView animationView;
    private LottieAnimationView secondAnimationView;

    public interface OnInfoItemListener {
        void onInfoViewClick(AdManager.InterstitialAction action);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Source of the point values handed to the ad gate; they are read with getDouble at each
        // tap, not cached.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        Timber.tag(this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        installedVersionText = view.findViewById(R.id.textView_installedVersion);
        newVersionText = view.findViewById(R.id.textView_newVersionAvailable);
        lastVersionText = view.findViewById(R.id.textView_lastVersion);
        lastCheckText = view.findViewById(R.id.textView_lastCheck);
        updateAvailableCard = view.findViewById(R.id.cardview_updateAvailable);
        lastVersionCard = view.findViewById(R.id.cardview_lastVersion);
        versionModeText = view.findViewById(R.id.tvVersionMode);
        checkProgressBar = view.findViewById(R.id.progressBar_checkVersion);
        animationView = view.findViewById(R.id.animation_view);
        secondAnimationView = view.findViewById(R.id.animation_view2);
        adsActivity = (AdsActivity) getActivity();

        updateAvailableCard.setOnClickListener(clickedView -> {
            Timber.d("onClick on update available");
            clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The action is wrapped in a callback passed with the ads_critical_action_points
            // value, so the host activity's relevantAdActionPerformed decides how and whether it
            // runs.
            adsActivity.relevantAdActionPerformed(remoteConfig.getDouble("ads_critical_action_points"), () -> {
                // Goes on when the package is not installed or Utils.updateStatus reports an
                // update; otherwise the user only gets the up-to-date toast.
                if (!Utils.isWhatsappInstalled("com.whatsapp", getActivity()) || Utils.updateStatus(getActivity())) {
                    // The beta warning appears only in beta mode while the stored flag still
                    // allows it; in every other case the instructions dialog opens directly.
                    if (HandleSharePref.isBetaMode(getActivity()) &&
                            HandleSharePref.shouldShowBetaWarningDialog(getActivity())) {
                        new MaterialDialog.Builder(getActivity())
                                .iconRes(R.mipmap.ic_launcher)
                                .limitIconToDefaultSize()
                                .title(R.string.txt_warning_title)
                                .content(getString(R.string.beta_warning_content))
                                .positiveText(R.string.already_beta_tester)
                                .stackingBehavior(StackingBehavior.ADAPTIVE)
                                .neutralText(R.string.become_beta_tester)
                                .negativeText(R.string.no_beta_tester)
                                .onAny(((dialog, which) -> {
                                    switch (which) {
                                        case POSITIVE: {
                                            showUpdateInstructionsDialog();
                                            break;
                                        }
                                        case NEGATIVE: {
                                            showStableVersionsDialog();
                                            break;
                                        }
                                        case NEUTRAL: {
                                            openBetaTestingPage();
                                            break;
                                        }
                                    }
                                    // Runs after whichever button was pressed: a ticked
                                    // don't-show-again box stores false, so later taps in beta
                                    // mode go straight to the instructions dialog.
                                    HandleSharePref.setShouldShowBetaWarningDialog(
                                            getActivity(),
                                            !dialog.isPromptCheckBoxChecked());
                                }))
                                .checkBoxPromptRes(R.string.dont_show_again, false, null)
                                .show();
                    } else {
                        showUpdateInstructionsDialog();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_up_to_date, Toast.LENGTH_SHORT).show();
                }
            });
        });

        // Starts FindUpdateService through the same ad gate with the ads_secondary_action_points
        // value; the service's start and finish events then drive the progress bar in
        // onCheckVersionUpdateStatus.
        lastVersionCard.setOnClickListener(clickedView -> {
            clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            adsActivity.relevantAdActionPerformed(remoteConfig.getDouble("ads_secondary_action_points"), () -> {
                getActivity().startService(new Intent(getActivity(), FindUpdateService.class));
            });
        });


        return view;
    }

    private void openBetaTestingPage() {
        // Request code 125 must match the value checked in onActivityResult, which shows the
        // follow-up warning on return.
        startActivityForResult(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/apps/testing/com.whatsapp/")),
                125);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the beta testing page
        if (requestCode == 125) {

            // After the warning, background processes of the com.android.vending package are
            // killed through ActivityManager, which needs the KILL_BACKGROUND_PROCESSES permission
            // to have effect.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.txt_warning_title)
                    .content(R.string.warning_take_a_while_beta)
                    .positiveText(R.string.accept)
                    .show();
            ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE))
                    .killBackgroundProcesses("com.android.vending");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.v("onResume");
        refreshVersionInfo();
        // Hidden on every resume; it becomes visible again only on a CHECK_START event received
        // after the registration below.
        checkProgressBar.setVisibility(View.INVISIBLE);

        // The label over the last-version value follows the beta-mode preference as read at resume
        // time.
        versionModeText.setText(HandleSharePref.isBetaMode(getActivity()) ?
                getString(R.string.last_beta_version) :
                getString(R.string.last_stable_web_version));

        // Pairs with the unregister in onPause; registering the same subscriber twice makes
        // EventBus throw, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread so the views can be changed directly; priority 1 places this
     * handler ahead of default-priority subscribers for the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onCheckVersionUpdateStatus(FindUpdateService.RequestStatus status) {
        Timber.v("onCheckVersionUpdateStatus - status: %d", status.getStatus());
        // Statuses other than start and finish are ignored.
        switch (status.getStatus()) {
            case FindUpdateService.RequestStatus.CHECK_START: {
                checkProgressBar.setVisibility(View.VISIBLE);
                break;
            }
            case FindUpdateService.RequestStatus.CHECK_FINISH: {
                refreshVersionInfo();
                checkProgressBar.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    private void showUpdateInstructionsDialog() {
        // Only the positive button acts, opening the store through Utils.launchGooglePlay;
        // dismissing the dialog any other way does nothing.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.instructions)
                .content(R.string.instructions_detail)
                .positiveText(R.string.accept)
                .onAny((dialog, which) -> {
                    switch (which) {
                        case POSITIVE: {
                            Utils.launchGooglePlay(getActivity());
                            break;
                        }
                    }
                })
                .show();
    }

    private void showStableVersionsDialog() {
        // The positive button opens EditPreferences to switch version mode, while the negative
        // button still sends the user to the store.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_stable_versions)
                .content(R.string.dialog_content_change_preferences)
                .positiveText(R.string.dialog_option_change_preferences)
                .negativeText(R.string.dialog_option_later)
                .onAny((dialog, which) -> {
                    switch (which) {
                        case POSITIVE: {
                            getActivity().startActivity(new Intent(getActivity(), EditPreferences.class));
                            break;
                        }
                        case NEGATIVE: {
                            Utils.launchGooglePlay(getActivity());
                            break;
                        }
                    }
                })
                .show();
    }

    private void updateInstalledVersion() {
        // Returns early when detached, because getActivity() is then null and the Utils and
        // preference calls below need a Context.
        if (getActivity() == null) return;
        String installedVersionNumber;
        boolean isWhatsAppInstalled = Utils.isWhatsappInstalled("com.whatsapp", getActivity());
        if (isWhatsAppInstalled) { // if WhatsApp is installed
            Utils.getWhatsAppVersionName(getActivity());
            // The text shown is the local version stored in preferences, read right after
            // Utils.getWhatsAppVersionName is called.
            installedVersionNumber = HandleSharePref.getWhatsAppLocalVersion(getActivity());

            installedVersionText.setText(installedVersionNumber);
        } else { // WhatsApp isn't installed
            installedVersionText.setText(R.string.notinstalled);
        }
    }

    /**
     * Updates the "Last version:" textView
     */
    public void updateLastOfficialVersion() {
        if (getActivity() == null) {
            return;
        }
        String versionNumber = HandleSharePref.getWhatsAppBetaVersion(getActivity());
        // "-1" marks that no version has been stored, so the unavailable text is shown instead of
        // a number.
        if (!versionNumber.equals("-1")) {
            lastVersionText.setText(versionNumber);
        } else {
            lastVersionText.setText(R.string.txt_unavailable);
        }

        // Shows whole minutes since the stored check time; toMinutes truncates, so a gap of 150000
        // ms displays as 2.
        lastCheckText.setText(getString(R.string.last_check_time,
                TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - HandleSharePref.getWhatsAppLastCheck(getActivity()))));
    }

    /**
     * Installed version, latest version and availability are refreshed in this order, and the last
     * step alone toggles the animations.
     */
    private void refreshVersionInfo() {
        updateInstalledVersion();
        updateLastOfficialVersion();
        updateAvailabilityViews();
    }

    private void updateAvailabilityViews() {
        // Utils.updateStatus alone decides between the new-version text with visible animations
        // and the updated text with hidden ones.
        if (Utils.updateStatus(getActivity())) { // if there's a new version
            newVersionText.setText(getString(R.string.new_version_available));
            animationView.setVisibility(View.VISIBLE);
            secondAnimationView.setVisibility(View.VISIBLE);
        } else { // WhatsApp is updated
            newVersionText.setText(getString(R.string.txt_updated));
            animationView.setVisibility(View.INVISIBLE);
            secondAnimationView.setVisibility(View.INVISIBLE);
        }
    }
}
