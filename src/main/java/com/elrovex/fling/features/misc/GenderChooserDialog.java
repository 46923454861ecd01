/*
 * Shows an untitled dialog that cannot be cancelled, where the user taps a male or a female option
 * and then confirms. One shared click listener records the pick in maleChecked, highlights the
 * tapped option and clears the other. Any pick also enables the confirm button. confirmClick
 * stores the gender on the current user when there is one, passes it to updateUserGender and
 * closes the dialog.
 */
package com.elrovex.fling.features.misc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.views.ButtonWithFont;

public class GenderChooserDialog extends Dialog {

    @Bind(R.id.gender_dialog_male)
    LinearLayout maleButton;
    @Bind(R.id.gender_dialog_female)
    LinearLayout femaleButton;
    @Bind(R.id.gender_dialog_confirm)
    ButtonWithFont confirmButton;

    // which gender the user picked last
    private boolean maleChecked;

    /**
     * Every view other than maleButton counts as female. onCreate registers this listener only on
     * the two option views.
     */
    View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(maleButton)) {
                maleChecked = true;
                setUnchecked(femaleButton);
                setChecked(maleButton);
            } else {
                maleChecked = false;
                setUnchecked(maleButton);
                setChecked(femaleButton);
            }
        }
    };

    public GenderChooserDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gender_chooser);
        // A color value of 0 is fully transparent, so only the layout's own shapes show around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Binding must follow setContentView, because the views are looked up in the content just
        // set. The listener registrations below need the bound fields.
        ButterKnife.bind(this);
        setCancelable(false);
        maleButton.setOnClickListener(genderClickListener);
        femaleButton.setOnClickListener(genderClickListener);
    }

    private void setChecked(View v) {
        v.setBackgroundResource(R.drawable.background_red_dark_rounded);
        confirmButton.setEnabled(true);
    }

    private void setUnchecked(View v) {
        v.setBackground(null);
    }

    @OnClick(R.id.gender_dialog_confirm)
    public void confirmClick() {
        DBRegistrationData user = UserManager.getCurrentUser();
        // maleChecked starts as false, so "female" is used unless the male option was the last one
        // tapped.
        String gender = maleChecked ? "male" : "female";

        if (user != null) {
            user.setGender(gender);
            UserManager.updateCurrentUser(user, null);
        }

        // update gender to mixpanel
        Mixpanel.updateUserGender(FlingApp.getContext(), gender);
        dismiss();
    }
}
