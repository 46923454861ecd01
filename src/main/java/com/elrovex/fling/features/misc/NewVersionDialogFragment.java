/*
 * Builds an upgrade notice as a dialog fragment. newInstance stores the title, subtitle, type and
 * download url in the arguments. onCreateDialog inflates the layout, binds its views, fills in the
 * texts and picks the button's action from the type. With type force_upgrade, back and outside
 * touches cannot cancel the dialog, and the button opens the download url in a viewing activity.
 * Any other type makes the button just dismiss the dialog.
 */
package com.elrovex.fling.features.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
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

public class NewVersionDialogFragment extends DialogFragment {

    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";
    private static final String TYPE = "type";
    private static final String DOWNLOAD_URL = "download_url";
    /**
     * This is the only type value onCreateDialog treats specially. Only an exact, case-sensitive
     * match selects the forced flow.
     */
    public static final String FORCE_UPGRADE = "force_upgrade";

    @Bind(R.id.new_dialog_title)
    TextView dialogTitle;
    @Bind(R.id.new_dialog_subtitle)
    TextView dialogSubtitle;
    @Bind(R.id.new_dialog_button)
    Button button;
    public static NewVersionDialogFragment newInstance(String title, String subtitle, String type, String downloadUrl) {
        NewVersionDialogFragment frag = new NewVersionDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putString(TYPE, type);
        args.putString(DOWNLOAD_URL, downloadUrl);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PaintDrawable dr = new PaintDrawable();
        // onCreateView runs after onCreateDialog, so getDialog returns the dialog built there. Its
        // window background is swapped for a PaintDrawable with rounded corners.
        dr.setCornerRadius(ScreenUtils.dpToPx(5));
        getDialog().getWindow().setBackgroundDrawable(dr);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertDialog = inflater.inflate(R.layout.dialog_new_version, null);
        builder.setView(alertDialog);
        AlertDialog dialog = null;
        // The fields are bound from the inflated view rather than from the fragment, so they can
        // be filled before the dialog is shown.
        ButterKnife.bind(this, alertDialog);

        if (getArguments() != null) {
            dialogTitle.setText(getArguments().getString(TITLE, ""));
            dialogSubtitle.setText(getArguments().getString(SUBTITLE, ""));

            // The dialog is created only inside the arguments check, so without arguments this
            // method returns null.
            dialog = builder.create();
            String type = getArguments().getString(TYPE, "");
            if (type.equals(FORCE_UPGRADE)) {
                button.setText(R.string.download_now);
                dialog.setCanceledOnTouchOutside(false);
                // The fragment-level cancelable flag is what blocks the back key.
                // setCanceledOnTouchOutside covers only touches outside the dialog.
                setCancelable(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog stays open after the viewer is launched, so the user comes
                        // back to the same forced notice.
                        String downloadUrl = getArguments().getString(DOWNLOAD_URL, "");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(downloadUrl));
                        startActivity(intent);
                    }
                });
            } else {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        }
        return dialog;
    }
}
