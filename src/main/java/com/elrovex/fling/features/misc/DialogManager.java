/*
 * Static helpers that build and show dialogs. The show overloads build an AlertDialogWrapper with
 * a message and one or two buttons, and differ in title, button labels, listeners and
 * cancelability. The remaining methods construct one of the app's custom dialogs and show it at
 * once. No state is kept, and each call builds a new dialog on the given context.
 */
package com.elrovex.fling.features.misc;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrovex.fling.R;
import com.elrovex.fling.features.authentication.UsernameDialog;
import com.elrovex.fling.utils.SuspendDialog;

public class DialogManager {

    public static void show(Context context, String text) {
        // A null context is ignored here, while the other overloads use the context directly.
        if (context != null) {
            show(context, text, context.getString(R.string.ok));
        }
    }

    public static void show(Context context, String text, String clickText) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);

        builder.setMessage(text)
                .setPositiveButton(clickText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Calls cancel rather than dismiss, so any cancel listener also fires.
                        dialog.cancel();
                    }
                });
        // Only this overload catches the library's DialogException and prints its stack trace
        // instead of passing it on; the others call show() directly.
        try {
            builder.show();
        } catch (MaterialDialog.DialogException e) {
            e.printStackTrace();
        }

    }

    public static void show(Context context, String text, DialogInterface.OnClickListener OnOkClick) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);

        builder.setMessage(text)
                .setPositiveButton(context.getString(R.string.ok), OnOkClick)
                .show();
    }

    public static void show(Context context, String text, String Ok, DialogInterface.OnClickListener OnOkClick) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);

        builder.setMessage(text)
                .setPositiveButton(Ok, OnOkClick)
                .show();
    }

    public static void show(Context context, String text, String Ok, DialogInterface.OnClickListener onOkClick,
                            String Cancel, DialogInterface.OnClickListener onCancelClick) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);

        builder.setMessage(text)
                .setPositiveButton(Ok, onOkClick)
                .setNegativeButton(Cancel, onCancelClick)
                .show();
    }

    public static void show(Context context, String text, String Ok, DialogInterface.OnClickListener onOkClick, String Cancel, DialogInterface.OnClickListener onCancelClick, boolean cancelable) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);
        // With false, back presses and outside taps do not close the dialog, which leaves the two
        // buttons as the way out.
        builder.setCancelable(cancelable);
        builder.setMessage(text)
                .setPositiveButton(Ok, onOkClick)
                .setNegativeButton(Cancel, onCancelClick)
                .show();
    }

    /**
     * The only overload that sets a title.
     */
    public static void show(Context context, String title, String text, String Ok, DialogInterface.OnClickListener onOkClick, String Cancel, DialogInterface.OnClickListener onCancelClick) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);

        builder.setTitle(title)
                .setMessage(text)
                .setPositiveButton(Ok, onOkClick)
                .setNegativeButton(Cancel, onCancelClick)
                .show();
    }

    public static void showSuspendedDialog(Context context, long dateMilliseconds) {
        // The time is passed to SuspendDialog in milliseconds, as given.
        SuspendDialog dialog = new SuspendDialog(context,dateMilliseconds);
        dialog.show();
    }

    public static void showBanDialog(Context context) {
        // The BanDialog shown here cannot be closed by back presses or outside taps.
        BanDialog dialog = new BanDialog(context);
        dialog.show();
    }

    public static void showUsernameDialog(Context context) {
        UsernameDialog dialog = new UsernameDialog(context);
        dialog.show();
    }

    public static void showGenderChooserDialog(Context context) {
        GenderChooserDialog dialog = new GenderChooserDialog(context);
        dialog.show();
    }

}
