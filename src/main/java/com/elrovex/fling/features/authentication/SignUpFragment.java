/*
 * First sign-up step: collects a first name, a birthday and a gender. The sign-up button is
 * enabled, and the terms area shown, only while the name has two or more characters, a birthday is
 * set and a real gender is selected. Values are loaded from the hosting AuthActivity's shared
 * registration data when the view is built. They are written back when the view is destroyed and
 * when sign-up is tapped, just before doValidation. The date picker also writes the chosen birth
 * date in milliseconds straight into that data. A Mixpanel timer starts when the view is created
 * and is reported with a "Sign Up" or "Back" label.
 */
package com.elrovex.fling.features.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.DateUtils;
import com.elrovex.fling.views.MaterialEditTextWithFont;
import com.elrovex.fling.views.TextViewWithFont;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.Calendar;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public class SignUpFragment extends BaseFragment {

    public static final String TAG = "SignUpFragment";

    @Bind(R.id.sign_up_first_name_warning) TextView firstNameWarning;
    @Bind(R.id.sign_up_first_name) MaterialEditTextWithFont firstName;

    @Bind(R.id.sign_up_birthday_warning) TextView birthdayWarning;
    @Bind(R.id.sign_up_birthday)    MaterialEditTextWithFont    birthday;

    @Bind(R.id.sign_up_gender)      Spinner         gender;

    @Bind(R.id.sign_up_sign_up)     Button          signUp;
    @Bind(R.id.sign_up_tos)         TextView        tos;

    @Bind(R.id.toolbar_title)       TextViewWithFont    toolbarTitle;
    @Bind(R.id.terms_and_condtions) View        termsAndConditions;

    private DBRegistrationData registrationData;

    @OnTextChanged(R.id.sign_up_birthday)
    public void birthdayChanged() {
        birthday.setError(false);
        birthdayWarning.setVisibility(View.GONE);
        dataChanged();
    }

    @OnTextChanged(R.id.sign_up_first_name)
    public void firstNameChanged() {
        dataChanged();
    }

    private void dataChanged() {
        // isFirstNameValid also shows or hides the name warning, so every recheck refreshes that
        // label too.
        boolean dataValid = isFirstNameValid();

        // getCount excludes the trailing hint item, so the hint's position fails the test.
        // Example: with two genders the adapter holds three items and getCount is 2. Positions 0
        // and 1 pass, and position 2, the hint, keeps the button disabled.
        if (dataValid && birthday.getText().length() > 0 && gender.getSelectedItemPosition() < gender.getAdapter().getCount() ) {
            signUp.setEnabled(true);
            termsAndConditions.setVisibility(View.VISIBLE);
        } else {
            termsAndConditions.setVisibility(View.GONE);
            signUp.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_step1, container, false);
        ButterKnife.bind(this, view);

        toolbarTitle.setText(getString(R.string.sign_up));

        Mixpanel.startTimer(getActivity(), "Sign Up Screen 1 Dismissed");

        // The last item is the "Gender" hint; it is hidden from the list and shown as a hint when selected
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_gender_hint) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // Position getCount() is the hidden hint. It is drawn with empty text and the hint
                // string as a hint. getItem still reaches it because ArrayAdapter reads its own
                // list, not the overridden count.
                if (position == getCount()) {
                    ((TextView) v.findViewById(R.id.row_gender_text1)).setText("");
                    ((TextView) v.findViewById(R.id.row_gender_text1)).setHint(getItem(getCount()));
                }
                return v;
            }

            @Override
            public int getCount() {
                // Dropping one from the count keeps the hint out of the drop-down list while it
                // can still be the selected item.
                return super.getCount() - 1;
            }
        };

        adapter.setDropDownViewResource(R.layout.row_gender);
        // The gender entries go in first and the hint is appended last, which puts the hint at
        // index getCount() as the overrides expect.
        adapter.addAll(getResources().getStringArray(R.array.gender_array));
        adapter.add(getString(R.string.gender));

        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selecting the hint is not tracked as a submitted gender, but validity is
                // rechecked for every selection.
                if (position != adapter.getCount()) {
                    Mixpanel.genderSubmitted(getActivity(), adapter.getItem(position));
                }

                dataChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        gender.setAdapter(adapter);
        // The spinner starts on the hint, so no gender is chosen until the user picks one or
        // restoreViews selects a saved one.
        gender.setSelection(adapter.getCount());

        // This runs after the adapter is set, so a saved gender can be selected by position.
        restoreViews();
        ((BaseActivity) getActivity()).showLoading(false);
        return view;
    }

    private void restoreViews() {
        // registrationData is assigned only here. saveRegistrationData relies on it, so
        // onDestroyView and signUpClick depend on this having run in onCreateView.
        registrationData = ((AuthActivity) getActivity()).getRegistrationData();

        if (registrationData.getFirstName() != null) {
            firstName.setText(registrationData.getFirstName());
        }
        // Zero milliseconds is treated as no birthday stored.
        if (registrationData.getDobMilis() != 0) {
            birthday.setText(DateUtils.milisToDateString(registrationData.getDobMilis()));
        }
        if (registrationData.getGender() != null) {
            // The saved value is looked up among the real gender entries only. If the hint text
            // was saved because no gender was picked, indexOf returns -1 and the hint stays
            // selected.
            int pos = Arrays.asList(getResources().getStringArray(R.array.gender_array)).indexOf(registrationData.getGender());
            if (pos != -1) {
                gender.setSelection(pos);
            }
        }

        // Spinner selection is not checked through a text watcher, so validity is recomputed
        // explicitly after restoring.
        dataChanged();
    }

    @OnClick(R.id.sign_up_birthday)
    public void birthdayClick() {
        Calendar cal = Calendar.getInstance();
        // With no stored birthday the picker opens on today's date twelve years back.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 12);

        // A stored birthday overrides that default, so the picker reopens on the previous choice.
        if (((AuthActivity) getActivity()).getRegistrationData().getDobMilis() != 0) {
            cal.setTimeInMillis(((AuthActivity) getActivity()).getRegistrationData().getDobMilis());
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // setText triggers birthdayChanged through the watcher. The milliseconds
                        // are stored separately because saveRegistrationData keeps only the text
                        // form.
                        birthday.setText(DateUtils.dateToString(year, monthOfYear, dayOfMonth));
                        ((AuthActivity) getActivity()).getRegistrationData().setDobMilis(DateUtils.dateToMilis(year, monthOfYear, dayOfMonth));
                    }
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        // Capping at today prevents a birth date in the future.
        datePickerDialog.setMaxDate(Calendar.getInstance());

        datePickerDialog.show(getActivity().getFragmentManager(), "datepickerdialog");
    }

    @OnClick(R.id.sign_up_sign_up)
    public void signUpClick() {
        Mixpanel.signUpScreenDismissed(getActivity(), "Sign Up Screen 1 Dismissed", "Sign Up");
        // The current values are saved before doValidation so the activity validates what is on
        // screen.
        saveRegistrationData();
        ((AuthActivity) getActivity()).doValidation();
    }

    private boolean isFirstNameValid() {
        boolean valid = true;
        // Examples: "Al" is valid with no warning. "A" is invalid and shows the too-short warning.
        // An empty name is invalid but shows no warning, so an untouched field looks clean.
        if (firstName.getText().length() > 1) {
            firstName.setError(false);
            firstNameWarning.setVisibility(View.GONE);
        } else if (firstName.getText().length() == 1) {
            firstName.setError(true);
            firstNameWarning.setText(getString(R.string.first_name_too_short_warning));
            firstNameWarning.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            firstName.setError(false);
            firstNameWarning.setVisibility(View.GONE);
            valid = false;
        }
        return valid;
    }

    @OnClick(R.id.sign_up_tos)
    public void tosClick() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the terms page in whichever app handles ACTION_VIEW for this web address.
        i.setData(Uri.parse("https://support.app.example/terms-and-conditions/"));
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume puts the cursor in the first-name field and opens the keyboard on it.
        firstName.requestFocus();
        UIUtil.showKeyboard(getActivity(), firstName);
    }

    @Override
    public void onDestroyView() {
        // Saving before the super call keeps the typed values for when this step is rebuilt.
        saveRegistrationData();
        super.onDestroyView();
    }

    @OnClick(R.id.toolbar_back)
    public void toolbarBackClicked() {
        // The dismissal event is recorded with a "Back" label, compared with "Sign Up" in
        // signUpClick.
        Mixpanel.signUpScreenDismissed(getActivity(), "Sign Up Screen 1 Dismissed", "Back");
        ((AuthActivity) getActivity()).toolbarBackClicked(AuthActivity.SIGN_UP_FRAGMENT);
    }

    private void saveRegistrationData() {
        registrationData.setFirstName(firstName.getText().toString());
        // Only the display text is stored through setDob. The milliseconds are set by the date
        // picker.
        registrationData.setDob(birthday.getText().toString());
        // If no gender was picked, the selected item is the hint, so the hint text itself is what
        // gets saved.
        registrationData.setGender(gender.getSelectedItem().toString());
    }
}
