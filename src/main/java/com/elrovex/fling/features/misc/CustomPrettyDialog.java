/*
 * Builds a one-button alert dialog from a custom layout. newInstance packs the title, message and
 * optional button text into the arguments. onCreateDialog inflates the layout, binds the views
 * through the generated binder, fills them from the arguments and makes the button dismiss the
 * dialog. onCreateView then replaces the window background with a rounded drawable.
 */
package com.elrovex.fling.features.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.ScreenUtils;

/**
 * Rounded dialog with a title, a message and one button that closes it. A null button text shows
 * the default "OK".
 */
public class CustomPrettyDialog extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreateDialog; both must use the same constant, or
     * the value reads back as absent.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTON_TEXT = "button_text";

    @Bind(R.id.pretty_dialog_title)
    TextView dialogTitle;
    @Bind(R.id.pretty_dialog_message)
    TextView dialogMessage;
    @Bind(R.id.pretty_dialog_button)
    Button button;

    /**
     * Values travel in the arguments bundle so they survive the fragment being recreated.
     */
    public static CustomPrettyDialog newInstance(String title, String message, @Nullable String buttonText) {
        CustomPrettyDialog frag = new CustomPrettyDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(BUTTON_TEXT, buttonText);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gives the dialog window 5 dp rounded corners, like the other custom dialogs.
        PaintDrawable dr = new PaintDrawable();
        dr.setCornerRadius(ScreenUtils.dpToPx(5));
        // getDialog() is set here because DialogFragment creates the dialog through onCreateDialog
        // before it asks for the content view.
        getDialog().getWindow().setBackgroundDrawable(dr);
        // The default onCreateView returns null, so the dialog keeps the view that was set on the
        // builder.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View alertDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_pretty, null);
        builder.setView(alertDialog);
        ButterKnife.bind(this, alertDialog);

        // A title or message that is absent or null shows as empty text rather than as null.
        dialogTitle.setText(getArguments().getString(TITLE, ""));
        dialogMessage.setText(getArguments().getString(MESSAGE, ""));
        String buttonText = getArguments().getString(BUTTON_TEXT);
        if (buttonText != null) {
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.create();
    }
}
