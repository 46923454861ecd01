/*
 * Lets the user type a text fling of up to 135 characters and send it once the swipe animation
 * ends. A counter shows how many characters are left and turns red past the limit. The send button
 * is hidden while the keyboard is up; it reappears after the keyboard closes, but only for text
 * from 1 to 135 characters.
 */
package com.elrovex.fling.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;

import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.ActionEditText;

public class SendTextFlingActivity extends SendFlingActivity {
    @Bind(R.id.editTextTextFlingToSend)
    ActionEditText editTextTextToSend;
    @Bind(R.id.textViewNumberOfLetters)
    TextView textViewNumberOfLetters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_text_fling);
        ButterKnife.bind(this);

        // The views are bound just before, so configureViews and the listener setup can use them.
        configureViews();
        addScrollLayoutListener();
        AnalyticsTracker.trackTextFlingScreenOpened();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume opens the keyboard, so the send button starts hidden through
        // onKeyboardShown.
        ScreenUtils.showKeyboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (keyboardVisible)
            ScreenUtils.hideKeyboard(editTextTextToSend, this);
    }

    @Override
    protected void onSwipeReset() {

    }

    @Override
    protected void onSwipeCancelled() {

    }

    @Override
    protected void onFlingAnimationEnd() {
        AnalyticsTracker.trackFlingSent(false);

        // The fling is sent as type "Text" with no location and no caption position; only the
        // typed text is passed.
        super.sendFling("Text", null, editTextTextToSend.getText().toString(), null);
    }

    @Override
    protected int getMediaType() {
        // Zero is the media type this screen reports for a text fling.
        return 0;
    }

    private void addScrollLayoutListener() {
        // The button starts visible only if the field already has text.
        buttonSendFling
                .setVisibility(editTextTextToSend.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        // The counter starts at 135 whatever the field holds, and is corrected on the first edit.
        textViewNumberOfLetters.setText(String.valueOf(135));
        editTextTextToSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 140 characters give -5, which shows the error colour and size; at 135
                // or fewer the counter is white at normal size. The counter never changes the send
                // button.
                int numOfLetters = 135 - s.length();
                if (numOfLetters < 0) {
                    textViewNumberOfLetters.setTextColor(getResources().getColor(R.color.text_fling_letters_error));
                    textViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenUtils.getDimensionDp(SendTextFlingActivity.this, R.dimen.send_fling_text_view_num_of_flings_error_hint));
                } else {
                    textViewNumberOfLetters.setTextColor(getResources().getColor(android.R.color.white));
                    textViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenUtils.getDimensionDp(SendTextFlingActivity.this, R.dimen.send_fling_num_letters_font_size));
                }

                textViewNumberOfLetters.setText(String.valueOf(numOfLetters));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onKeyboardHidden() {
        // Empty text or text over 135 characters keeps the button hidden after the keyboard closes.
        // Otherwise the button reappears 10 ms later.
        if (editTextTextToSend.getText().length() > 0 && editTextTextToSend.getText().length() <= 135) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonSendFling.setVisibility(View.VISIBLE);
                }
            }, 10);
        }
    }

    @Override
    protected void onKeyboardShown() {
        // Hiding the button while typing stops a send before the length is checked again on close.
        buttonSendFling.setVisibility(View.GONE);
    }
}
