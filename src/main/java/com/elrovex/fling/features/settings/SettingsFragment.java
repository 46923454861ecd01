/*
 * Shows and edits the signed-in user's settings. onCreate caches the hosting SettingsActivity, and
 * onCreateView fills the bound views from UserManager's current user and the Remember store,
 * attaching listeners afterward. Reach and reactions changes go into the activity's update model,
 * while auto-save is written straight to Remember. Click handlers open edit, web or feedback
 * fragments through activity.showFragment, and log-out confirms, unregisters the device, signs out
 * and restarts at AuthActivity. Every handler uses activity, so onCreate must have run first.
 */
package com.elrovex.fling.features.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.managers.AuthManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.DateUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends BaseFragment {

    /**
     * Scale between a fling count and seekbar progress: a count of 43 is shown as progress 4300,
     * and the division on release reverses it.
     */
    private static final int SEEKBAR_MULTIPLIER = 100;

    /**
     * Loaded in onCreateView, where its fling count may be clamped in place.
     */
    private DBRegistrationData user;
    /**
     * The cast in onCreate throws ClassCastException if the host is not a SettingsActivity.
     */
    private SettingsActivity activity;

    /**
     * Blocks a second confirm dialog. It is set on the first click and reset on cancel, on
     * sign-out success and on failure.
     */
    private boolean logoutClicked = false;

    /**
     * Package-private so SettingsFragment$$ViewBinder can assign it during ButterKnife.bind.
     */
    @Bind(R.id.settings_reach_seekbar)
    SeekBar seekBar;
    @Bind(R.id.settings_field_name)
    Button nameLabel;
    @Bind(R.id.settings_field_email)
    Button emailLabel;
    @Bind(R.id.settings_field_birthday)
    Button birthdayLabel;
    @Bind(R.id.settings_reactions_switch)
    SwitchCompat reactionsSwitch;
    @Bind(R.id.settings_auto_save_switch)
    SwitchCompat autoSaveSwitch;
    @Bind(R.id.settings_version_no)
    TextView versionNo;

    /**
     * Only the release of a drag is handled, so one drag gives one update to the model rather than
     * one per progress step.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //Do nothing
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //Do nothing
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The explanation dialog shows on the first release only, because the flag is then
            // stored in Remember and read as true afterward.
            if (!Remember.getBoolean("ADJUSTING_REACH", false)) {
                DialogManager.show(getActivity(), getString(R.string.settings_reach_adjust),
                        getString(R.string.got_it));
                Remember.putBoolean("ADJUSTING_REACH", true);
            }
            // Division is done in float before rounding. A progress of 4299 becomes 43 flings.
            int progress = Math.round(seekBar.getProgress() / (float) SEEKBAR_MULTIPLIER);
            // The value goes into the activity's update model, not into the local user copy.
            activity.getCurrentUserModelForUpdate().setNumberOfFlings(progress);
        }
    };

    private final CompoundButton.OnCheckedChangeListener reactionsSwitchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Like reach, the reactions choice is written only to the activity's update
                    // model.
                    activity.getCurrentUserModelForUpdate().setReactionsEnabled(isChecked);
                }
            };

    private CompoundButton.OnCheckedChangeListener autoSaveSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Auto-save is stored at once in Remember rather than in the update model, and
            // onCreateView reads it back from there.
            Remember.putBoolean("AUTO_SAVE_MEDIA", isChecked);
            // The new state is tracked as the string Enabled or Disabled.
            Mixpanel.autoSaveMediaChanged(getActivity(), isChecked ? "Enabled" : "Disabled");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so the listeners and click handlers can reach SettingsActivity methods
        // without casting each time.
        activity = (SettingsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before any bound field is touched below, or those fields are still null.
        ButterKnife.bind(this, view);
        user = UserManager.getCurrentUser();

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        nameLabel.setText(user.getFirstName());
        emailLabel.setText(user.getEmail());
        birthdayLabel.setText(DateUtils.ymdToFormat(user.getDob(), "dd MMM yyyy"));
        // The checked state is set before the listener is attached, so the initial value does not
        // fire onCheckedChanged and write into the update model.
        reactionsSwitch.setChecked(user.getReactionsEnabled());
        reactionsSwitch.setOnCheckedChangeListener(reactionsSwitchListener);
        // Defaults to true when no value has been stored yet.
        autoSaveSwitch.setChecked(Remember.getBoolean("AUTO_SAVE_MEDIA", true));
        autoSaveSwitch.setOnCheckedChangeListener(autoSaveSwitchListener);

        //Set SeekBar's Progress based on user's number of flings
        if (user.getNumberOfFlings() != null) {
            // Clamps to 0..100, so progress stays within 0..10000; a count of 150 becomes 100 and
            // progress 10000.
            if (user.getNumberOfFlings() < 0) {
                user.setNumberOfFlings(0);
            } else if (user.getNumberOfFlings() > 100) {
                user.setNumberOfFlings(100);
            }
            // This programmatic setProgress does not call onStopTrackingTouch, so it writes
            // nothing to the update model.
            seekBar.setProgress(user.getNumberOfFlings() * SEEKBAR_MULTIPLIER);
        }

        // The version text is formatted into the settings_version string resource.
        versionNo.setText(getString(R.string.settings_version, "2.7.7"));

        return view;
    }

    /**
     * type is one of SettingsEditFragment's TYPE_* values, which SettingsEditFragment reads.
     */
    private void openSettings(int type) {
        // A new edit fragment is built on each click, and its arguments are set before it is
        // shown.
        SettingsEditFragment fragment = new SettingsEditFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        activity.showFragment(fragment, false, true);
    }

    /**
     * title and url are read back under these same keys by SettingsWebViewFragment.onCreateView,
     * which skips either one when it is null.
     */
    private void openWebView(String title, String url) {
        SettingsWebViewFragment fragment = new SettingsWebViewFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);

        activity.showFragment(fragment, false, true);
    }

    @OnClick(R.id.settings_field_name)
    public void nameClick() {
        openSettings(SettingsEditFragment.TYPE_NAME);
    }

    @OnClick(R.id.settings_field_email)
    public void emailClick() {
        openSettings(SettingsEditFragment.TYPE_EMAIL);
    }

    @OnClick(R.id.settings_field_birthday)
    public void birthdayClick() {
        openSettings(SettingsEditFragment.TYPE_BIRTHDAY);
    }

    @OnClick(R.id.settings_field_password)
    public void passwordClick() {
        openSettings(SettingsEditFragment.TYPE_PASSWORD);
    }

    @OnClick(R.id.settings_field_support)
    public void supportClick() {
        openWebView(getString(R.string.settings_support), "https://support.sample-app.example");
    }

    @OnClick(R.id.settings_field_feedback)
    public void feedbackClick() {
        // The feedback screen is opened directly, with no arguments.
        activity.showFragment(new SettingsFeedbackFragment1(), false, true);
    }

    @OnClick(R.id.settings_field_guidelines)
    public void guidelinesClick() {
        openWebView(getString(R.string.settings_fling_guidelines), "https://support.sample-app.example/guidelines/");
        // The event name matches the one SettingsWebViewFragment.onDestroyView tracks for this
        // URL, pairing the timer started here with the track there.
        Mixpanel.startTimer(getActivity(), "Settings - Guidelines Viewed");
    }

    @OnClick(R.id.settings_field_terms)
    public void termsClick() {
        // Like guidelines, the timer is paired with the terms event that
        // SettingsWebViewFragment.onDestroyView tracks.
        openWebView(getString(R.string.settings_fling_terms), "https://support.sample-app.example/terms-and-conditions/");
        Mixpanel.startTimer(getActivity(), "Settings - Terms And Conditions Viewed");
    }

    @OnClick(R.id.settings_log_out_btn)
    public void logOutClick() {
        // While a dialog is open or sign-out is running, further clicks do nothing.
        if (!logoutClicked) {
            logoutClicked = true;
            DialogManager.show(activity, activity.getString(R.string.dialog_log_out_confirm),
                    activity.getString(R.string.log_out).toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Unregister android device
                            String gcmId = Remember.getString("gcm_id", null);
                            // Called without a callback, so sign-out starts without waiting for
                            // unregistration.
                            AuthManager.unregisterAndroidDevice(gcmId);

                            dialog.dismiss();

                            activity.showLoading(true);

                            AuthManager.signOut(new Callback<Response>() {
                                @Override
                                public void success(Response object, Response response) {
                                    // Guards against the activity reference being gone when the
                                    // callback arrives.
                                    if (activity != null) {
                                        // startActivity on a detached fragment throws, so the
                                        // login screen is started only while the fragment is still
                                        // added.
                                        if (isAdded()) {
                                            Intent intent = new Intent(activity, AuthActivity.class);
                                            // NEW_TASK together with CLEAR_TASK removes the
                                            // existing task's activities, so Back cannot return to
                                            // settings after logging out.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                        // The flag is reset and loading hidden even when the
                                        // fragment was detached, and then the settings activity
                                        // finishes.
                                        logoutClicked = false;
                                        activity.showLoading(false);
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the user stays on settings with the error shown,
                                    // and the flag is reset so log-out can be tried again.
                                    logoutClicked = false;
                                    activity.showLoading(false);
                                    FlingErrorHandler.alert(activity, error);
                                }
                            });
                        }
                    },
                    activity.getString(R.string.cancel),
                    (dialog, id) -> {
                        dialog.dismiss();
                        // Cancelling re-enables the log-out button.
                        logoutClicked = false;
                    },
                    false
            );
        }
    }

    @OnClick(R.id.toolbar_settings_cancel)
    public void cancelClick() {
        // Cancel defers to the activity's own back handling.
        activity.onBackPressed();
    }
}
