/*
 * Shows one editable value, seeded from the current user, and keeps save enabled only while that
 * value passes its type's check. onCreate reads the host and the type, onCreateView sets up the
 * field for that type and runs the first check, and the bound watchers run the check again on each
 * edit. Save copies the value into the host's update model and pops this screen. The birthday type
 * keeps its value in dob rather than in the text, so the picker, the check and save all go through
 * dob.
 */
package com.elrovex.fling.features.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.features.authentication.EmailValidator;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.helpers.DateUtils;
import com.elrovex.fling.views.TextViewWithFont;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits one account field, chosen by the "type" argument that SettingsFragment.openSettings sets:
 * 0 name, 1 email, 2 birthday, 3 password. Save writes the value into SettingsActivity's update
 * model, which is sent when settings are left with back.
 */
public class SettingsEditFragment extends BaseFragment {

    /**
     * Values of the "type" argument. Any other value leaves the field as inflated, and
     * isValueValid returns false for it, so save stays disabled.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_BIRTHDAY = 2;
    public static final int TYPE_PASSWORD = 3;

    private SettingsActivity activity;
    private int type;
    /**
     * Birthday in the server's yyyy-MM-dd form; the field shows it as dd MMM yyyy.
     */
    private String dob;

    @Bind(R.id.toolbar_settings_edit_title)
    TextViewWithFont toolbarTitle;

    @Bind(R.id.settings_edit_field)
    EditText field;
    @Bind(R.id.settings_edit_field_repeat)
    EditText repeatField;
    @Bind(R.id.settings_edit_warning)
    TextView warning;
    @Bind(R.id.settings_edit_save_btn)
    Button saveBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host is SettingsActivity. Any other host throws ClassCastException here.
        activity = (SettingsActivity) getActivity();
        // The arguments must be set before the fragment is added. Without a "type" key getInt
        // returns 0, which is the name type.
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_edit, container, false);
        ButterKnife.bind(this, view);

        // The user is dereferenced for the name, email and birthday types, so it must not be null
        // for them.
        DBRegistrationData user = UserManager.getCurrentUser();

        switch (type) {
            case TYPE_NAME:
                toolbarTitle.setText(getString(R.string.settings_edit_title_name));
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                field.setText(user.getFirstName());
                break;
            case TYPE_EMAIL:
                toolbarTitle.setText(getString(R.string.settings_edit_title_email));
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                field.setText(user.getEmail());
                break;
            case TYPE_BIRTHDAY:
                toolbarTitle.setText(getString(R.string.settings_edit_title_birthday));
                // The birthday is only picked from the date picker, never typed.
                field.setFocusable(false);
                dob = user.getDob();
                // dob may be null when the user has none. isValueValid and fieldClick both treat
                // null as no birthday yet.
                field.setText(DateUtils.ymdToFormat(dob, "dd MMM yyyy"));
                break;
            case TYPE_PASSWORD:
                toolbarTitle.setText(getString(R.string.settings_edit_title_password));
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                field.setHint(getString(R.string.settings_edit_password_hint));
                // Only the password type shows the repeat field, and isValueValid requires the two
                // fields to match.
                repeatField.setVisibility(View.VISIBLE);
                break;
        }

        // The watchers only fire on changes, so the button state is set once here.
        fieldChanged();

        // The cursor goes to the end of the preset text so typing appends. The birthday field is
        // not focusable, so it gets neither focus nor the keyboard.
        if (type != TYPE_BIRTHDAY) {
            field.setSelection(field.length());
            field.requestFocus();
            KeyboardUtil.showKeyboard(activity);
        }
        return view;
    }

    @OnTextChanged(R.id.settings_edit_field)
    public void fieldChanged() {
        // Hidden first, so a warning stays visible only while isValueValid, which runs next, calls
        // showWarning again.
        warning.setVisibility(View.GONE);
        saveBtn.setEnabled(isValueValid());
    }

    @OnTextChanged(R.id.settings_edit_field_repeat)
    public void repeatFieldChanged() {
        // Both fields feed one check, because the password is valid only while the two match.
        fieldChanged();
    }

    /**
     * A one-character name and a repeated password that differs also show a warning.
     */
    private boolean isValueValid() {
        String value = field.getText().toString();
        switch (type) {
            case TYPE_NAME:
                // Example: " a " trims to "a", length 1, so the warning shows and save stays off.
                // An empty field disables save without a warning.
                if (value.trim().length() == 1) {
                    showWarning(getString(R.string.first_name_too_short_warning));
                }
                return value.trim().length() > 1;
            case TYPE_EMAIL:
                // Checked trimmed, the same way saveClick trims it before storing.
                return EmailValidator.isValidEmail(value.trim());
            case TYPE_BIRTHDAY:
                return dob != null;
            case TYPE_PASSWORD:
                String repeated = repeatField.getText().toString();
                // No warning while the repeat is still empty. "abc" with "ab" warns; "abc" with an
                // empty repeat only disables save. The values are not trimmed, so spaces count.
                if (repeated.length() > 0 && !repeated.equals(value)) {
                    showWarning(getString(R.string.settings_edit_password_mismatch));
                }
                return value.length() > 0 && repeated.equals(value);
        }
        return false;
    }

    private void showWarning(String text) {
        warning.setText(text);
        warning.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.settings_edit_field)
    public void fieldClick() {
        if (type != TYPE_BIRTHDAY) {
            return;
        }

        // The picker opens at the current birthday, or twelve years before today without one.
        Calendar cal = Calendar.getInstance();
        // This date, twelve years back from today, is only the fallback. A parsed dob replaces the
        // whole time, and if dob fails to parse, the trace is printed and the fallback date stays.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 12);
        if (dob != null) {
            try {
                cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dob));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is 0-based.
                        dob = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        // Example: 5 March 1990 arrives as (1990, 2, 5) and is stored as
                        // 1990-03-05. Setting the text fires the field's watcher, which runs the
                        // check again and enables save.
                        field.setText(DateUtils.ymdToFormat(dob, "dd MMM yyyy"));
                    }
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        // Dates after today cannot be picked.
        datePickerDialog.setMaxDate(Calendar.getInstance());

        datePickerDialog.show(getActivity().getFragmentManager(), "datepickerdialog");
    }

    /**
     * Only the edited field is set on the update model, so SettingsActivity reports just that
     * change.
     */
    @OnClick(R.id.settings_edit_save_btn)
    public void saveClick() {
        // Writing to the activity's model is the whole save; nothing is sent from here.
        DBRegistrationData updateData = activity.getCurrentUserModelForUpdate();
        String value = field.getText().toString();

        switch (type) {
            case TYPE_NAME:
                // Name and email are stored trimmed, as they were checked; the password is stored
                // exactly as typed.
                updateData.setFirstName(value.trim());
                break;
            case TYPE_EMAIL:
                updateData.setEmail(value.trim());
                break;
            case TYPE_BIRTHDAY:
                updateData.setDob(dob);
                break;
            case TYPE_PASSWORD:
                updateData.setPassword(value);
                break;
        }

        KeyboardUtil.hideKeyboard(getActivity());
        // Save and back both pop this screen; they differ only in the write above.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.toolbar_settings_edit_back)
    public void backClick() {
        KeyboardUtil.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }
}
