package com.elrovex.fling.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.elrovex.fling.events.DateSetEvent;

import de.halfbit.tinybus.TinyBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Birthday picker. It opens on the date given in the form's format (dd/MM/yyyy), or on today when
 * that is empty, and posts the picked date as a DateSetEvent on the application's bus: in the
 * form's format and in the API's (yyyy-MM-dd).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_DATE = "date";
    private static final String DISPLAY_FORMAT = "dd/MM/yyyy";
    private static final String API_FORMAT = "yyyy-MM-dd";

    public static DatePickerFragment newInstance(String date) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        String date = getArguments().getString(ARG_DATE);
        if (date != null && !date.isEmpty()) {
            try {
                calendar.setTime(new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).parse(date));
            } catch (ParseException e) {
                // an unreadable date opens the picker on today
            }
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        String displayDate = new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(calendar.getTime());
        String apiDate = new SimpleDateFormat(API_FORMAT, Locale.US).format(calendar.getTime());
        TinyBus.from(getActivity().getApplicationContext()).post(new DateSetEvent(displayDate, displayDate, apiDate));
    }
}
