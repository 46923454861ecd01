/*
 * Asks the user for a username inside a dialog that cannot be cancelled and is hosted by
 * HomeActivity. A text watcher checks each edit with UsernameValidator and toggles a warning. The
 * keyboard's editor action submits a valid name: it shows the host's loading state, dismisses the
 * dialog and sends the name through FlingApi.updateCurrentUser. The callback reopens the same
 * dialog, either in its success state showing the saved name or in edit mode with the server's
 * error title. Network errors go to FlingErrorHandler instead and leave the dialog closed.
 */
package com.elrovex.fling.features.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.FlingErrorResponse;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.network.api.FlingApi;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsernameDialog extends Dialog {

    @Bind(R.id.dialog_username_iv_confirmation_tick) ImageView confirmationTick;
    @Bind(R.id.dialog_username_tv_title) TextView dialogTitle;
    @Bind(R.id.dialog_username_tv_subtitle) TextView dialogSubtitle;
    @Bind(R.id.dialog_username_tv_success_username) TextView successUsername;
    @Bind(R.id.dialog_username_et_username_field) EditText username;
    @Bind(R.id.dialog_username_tv_helper_text) TextView usernameHelperText;
    @Bind(R.id.dialog_username_iv_warning_icon) ImageView warningIcon;
    @Bind(R.id.dialog_username_tv_continue) TextView continueButton;

    /**
     * The context is kept to reach the host; it is cast both to HomeActivity and to Activity, so
     * the dialog must be built with a HomeActivity.
     */
    private final Context mContext;

    public UsernameDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_username);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Binding comes after setContentView because the views are looked up in the content just
        // set.
        ButterKnife.bind(this);
        // Back presses and outside touches cannot close the dialog; only a submission or the
        // continue button dismisses it.
        setCancelable(false);

        username.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing the field: an empty or one-character
                // entry fails the length check and shows the warning.
                boolean isUsernameValid = UsernameValidator.isUsernameValid(s.toString());
                if (isUsernameValid) {
                    usernameHelperText.setText(null);
                    warningIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    usernameHelperText.setText(R.string.username_characters_warning);
                    warningIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isUsernameValid = UsernameValidator.isUsernameValid(v.getText().toString());
                // The trim check rejects names made only of spaces, which the validator accepts:
                // two spaces pass the validator but trim to length 0.
                if (isUsernameValid && username.getText().toString().trim().length() > 0) {
                    ((HomeActivity)mContext).showLoading(true);
                    UIUtil.hideKeyboard(mContext, username);
                    dismiss();
                    updateApiCurrentUser(username.getText().toString());
                }
                // Returning false lets the editor's default action proceed in either case.
                return false;
            }
        });

        UIUtil.showKeyboardInDialog(this, username);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing is all this button does; the success state is the only place in this
                // class that makes it visible.
                dismiss();
            }
        });
    }

    private void updateApiCurrentUser(String username) {
        DBRegistrationData registrationData = new DBRegistrationData();
        registrationData.setUsername(username);
        FlingApi.updateCurrentUser(registrationData, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                Crashlytics.log("creating new username");
                // Saves the registration data the server returned, and the success view shows that
                // returned username rather than the typed one.
                UserManager.saveNewRegistrationData(universalFlingApiModel.getRegistrationData());
                ((HomeActivity)mContext).showLoading(false);
                showUsernameSuccessDialog(universalFlingApiModel.getRegistrationData());
            }

            @Override
            public void failure(RetrofitError error) {
                ((HomeActivity)mContext).showLoading(false);
                switch (error.getKind()) {
                    case NETWORK:
                        // A network failure only raises the shared alert; the dialog stays
                        // dismissed and the typed name is not sent again.
                        FlingErrorHandler.alert(mContext, error);
                        break;

                    default:
                        String title = null;
                        try {
                            // Takes the first error title from the response body. A missing, empty
                            // or unreadable body leaves the title null, which clears the helper
                            // text while the warning icon is still shown.
                            FlingErrorResponse e = (FlingErrorResponse) error.getBodyAs(FlingErrorResponse.class);
                            if (e != null && e.getErrors() != null && !e.getErrors().isEmpty()) {
                                title = e.getErrors().get(0).getTitle();
                            }
                        } catch (RuntimeException ignored) {
                            // Body could not be read as an error response; reopen without a title.
                        }
                        usernameHelperText.setText(title);
                        usernameHelperText.setVisibility(View.VISIBLE);
                        warningIcon.setVisibility(View.VISIBLE);
                        // Reopens the dismissed dialog with the field still holding the rejected
                        // name, so the user can edit it and submit again.
                        show();
                        break;
                }
            }
        });
    }

    private void showUsernameSuccessDialog(DBRegistrationData registrationData) {
        confirmationTick.setVisibility(View.VISIBLE);
        dialogTitle.setText(R.string.dialog_username_success_title);

        // The new params replace the title's existing ones, so layout rules from the XML no longer
        // apply to it; the top margin of 20 is in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        dialogTitle.setLayoutParams(params);

        dialogSubtitle.setText(R.string.dialog_username_success_subtitle);
        username.setVisibility(View.GONE);

        successUsername.setText(registrationData.getUsername());
        successUsername.setVisibility(View.VISIBLE);

        continueButton.setVisibility(View.VISIBLE);
        show();
        // The keyboard is hidden through the host activity after the dialog is back on screen.
        UIUtil.hideKeyboard((Activity) mContext);
    }

}
