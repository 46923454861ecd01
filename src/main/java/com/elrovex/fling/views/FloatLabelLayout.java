/*
 * A FrameLayout that places a small floating label above its single EditText and copies the
 * EditText's hint into the label. Every child goes through the overridden addView. It pins an
 * EditText to the bottom, gives it a top margin equal to the label's text size, and attaches a
 * text watcher and a focus listener. showLabel and hideLabel fade and slide the label, and also
 * swap the EditText's horizontal gravity when the attribute at index 2 is set.
 */
package com.elrovex.fling.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrovex.fling.R;

public final class FloatLabelLayout extends FrameLayout {
    private final boolean gravityAnimated;

    TextView label;
    private EditText editText;
    private FloatLabelTextWatcher textWatcher;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index: 0 is the label text appearance, 1 the side padding (12dp
        // by default), 2 the gravity-animation flag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabelLayout);
        gravityAnimated = a.getBoolean(2, false);
        int sidePadding = a.getDimensionPixelSize(1, dpToPx(12));

        label = new TextView(context);
        label.setPadding(sidePadding, dpToPx(7), sidePadding, 0);
        // INVISIBLE keeps the label's space reserved while isLabelVisible reports false.
        label.setVisibility(View.INVISIBLE);
        label.setTextAppearance(context, a.getResourceId(0, android.R.style.TextAppearance_Small));

        // This goes through the addView override below; the label is not an EditText, so it is
        // added unchanged.
        addView(label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        a.recycle();
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second EditText throws IllegalArgumentException; the label already exists here, so its
        // text size can set the margin.
        if (child instanceof EditText) {
            if (editText != null)
                throw new IllegalArgumentException("We already have an EditText, can only have one");
            // We need to adjust the Gravity of the params to make sure the EditText shows under the label
            params = new LayoutParams(params);
            ((LayoutParams) params).gravity = Gravity.BOTTOM;
            // Add some top margin to top align the editText under the label
            ((LayoutParams) params).topMargin = (int) label.getTextSize();
            setEditText((EditText) child);
        }
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Copies the hint once, so a hint changed later is not reflected; focus changes toggle the
     * label's activated state.
     */
    private void setEditText(EditText editText) {
        this.editText = editText;
        textWatcher = new FloatLabelTextWatcher(this);
        this.editText.addTextChangedListener(textWatcher);
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                label.setActivated(hasFocus);
            }
        });
        label.setText(this.editText.getHint());
    }

    public TextView getLabel() {
        return label;
    }

    /**
     * Starts one label height lower and transparent, then rises and fades in over 150 ms. Clearing
     * the listener keeps hideLabel's GONE listener from firing when this animation ends.
     */
    public void showLabel() {
        label.setVisibility(View.VISIBLE);
        label.setAlpha(0f);
        label.setTranslationY(label.getHeight());
        label.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(150)
                .setListener(null)
                .start();

        // With the flag set, the text sits left while the label shows and right while it is
        // hidden.
        if (gravityAnimated)
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Ends with the label GONE rather than its initial INVISIBLE; either way isLabelVisible then
     * reports false.
     */
    public void hideLabel() {
        label.setAlpha(1f);
        label.setTranslationY(0f);
        label.animate()
                .alpha(0f)
                .translationY(label.getHeight())
                .setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        label.setVisibility(View.GONE);
                    }
                }).start();

        if (gravityAnimated)
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public boolean isLabelVisible() {
        return label.getVisibility() == VISIBLE;
    }

    /**
     * The int cast truncates, e.g. 7dp at density 2.5 is 17.5, which becomes 17px.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
