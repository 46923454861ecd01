/*
 * A dialog that cannot be cancelled by the user and counts down to suspendedUntil, an epoch time
 * in milliseconds, shown as hours, minutes and seconds. updateUI splits the remaining time with
 * TimeUtils.diffToTriple. updateTimer reposts itself every second until no time is left, then
 * cancels the dialog. onStart restarts this loop and onDetachedFromWindow stops it.
 */
package com.elrovex.fling.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;

public class SuspendDialog extends Dialog {

    @Bind(R.id.dialog_suspend_hours)
    TextView hours;
    @Bind(R.id.dialog_suspend_minutes)
    TextView minutes;
    @Bind(R.id.dialog_suspend_seconds)
    TextView seconds;

    private final Handler mHandler = new Handler();
    private final Runnable updateTimer = new Runnable() {
        public void run() {

            // When the remaining time is zero or less, the labels are not refreshed, so a negative
            // countdown is never displayed.
            if ((suspendedUntil - System.currentTimeMillis()) > 0) {
                updateUI();
                mHandler.postDelayed(updateTimer, 1000);
            } else {
                cancel();
            }
        }
    };

    private final long suspendedUntil;

    public SuspendDialog(Context context, final long suspendedUntil) {
        super(context);
        this.suspendedUntil = suspendedUntil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_suspension);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not dismiss the dialog; only the timer's cancel call
        // closes it.
        setCancelable(false);
        // Binding has to come after setContentView, because the views must exist before they can
        // be looked up.
        ButterKnife.bind(this);

        // Filling the labels now avoids showing empty fields during the first second.
        updateUI();
        mHandler.postDelayed(updateTimer, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing any pending callback before posting ensures only one loop runs. The delayed
        // post from onCreate is replaced by this immediate one.
        mHandler.removeCallbacks(updateTimer);
        mHandler.post(updateTimer);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(updateTimer);
    }

    @OnClick(R.id.dialog_suspend_guidelines)
    public void guidelinesClick() {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.app.example/guidelines/")));
    }

    private void updateUI() {
        TimeTriple triple = TimeUtils.diffToTriple(suspendedUntil - System.currentTimeMillis());

        // Hours are not wrapped at 24: a 30-hour suspension shows "30", and values above 99 simply
        // take more digits.
        hours.setText(String.format("%02d", triple.h));
        minutes.setText(String.format("%02d", triple.m));
        seconds.setText(String.format("%02d", triple.s));
    }
}
