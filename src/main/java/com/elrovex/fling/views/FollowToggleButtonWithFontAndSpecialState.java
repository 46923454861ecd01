/*
 * A toggle button with an extra special state: it stays checked, shows an alternative drawable and
 * text, and no longer changes its checked value, reporting each click through
 * onClickedWhileInSpecialState instead. init reads the special text and drawable from XML and
 * installs an internal check-change listener that forwards to the OnStateChangedListener.
 * setSpecialState changes the checked value itself and sets a one-shot flag so that this
 * programmatic change is not forwarded as a user toggle. In normal state, setChecked shows or
 * removes a tick drawable on the right.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.elrovex.fling.R;

/**
 * ToggleButton which has a special state. When in special state, it behaves like normal disabled
 * button but in compare to normal disabled button it draws as enabled
 *
 */
public class FollowToggleButtonWithFontAndSpecialState extends ToggleButtonWithFont {

    public interface OnStateChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void onClickedWhileInSpecialState();
    }

    // region fields
    private String specialStateText;
    private Drawable specialStateDrawable;

    /**
     * One-shot flag set by setSpecialState just before it changes the checked value; the next
     * check-change callback clears it instead of forwarding.
     */
    private boolean calledSetCheckedButDontForwardToListener;

    private OnStateChangedListener listener;

    private boolean isInSpecialState;
    // endregion

    public FollowToggleButtonWithFontAndSpecialState(final Context context, final String font) {
        super(context, font);
    }

    public FollowToggleButtonWithFontAndSpecialState(final Context context,
                                                     final AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowToggleButtonWithFontAndSpecialState(final Context context,
                                                     final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FollowToggleButtonWithFontAndSpecialState(final Context context, final AttributeSet attrs,
                                                     final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(final AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {

            // extract default values from XML
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ThreeStateButton);

            // Indices 0 and 1 follow the order of attributes in the ThreeStateButton styleable;
            // missing attributes leave these null, and setSpecialState then keeps the current text
            // and drawable.
            specialStateText = a.getString(0);
            specialStateDrawable = a.getDrawable(1);

            a.recycle();
        }

        setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // Resetting here ensures that only one callback is swallowed per programmatic
                    // change.
                    if (calledSetCheckedButDontForwardToListener) {
                        calledSetCheckedButDontForwardToListener = false;
                    } else {
                        listener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            }
        });

    }

    public void setOnStateChangedListener(final OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setSpecialState(boolean isOn) {
        if (isOn) {
            // Set only when the value will really change: if the button is already checked,
            // setChecked(true) fires no callback, so a set flag would swallow the next real
            // toggle.
            calledSetCheckedButDontForwardToListener = !isChecked();
            // On first entry, isInSpecialState is still false, so this really checks the button
            // and sets the tick, which the special drawable below then replaces.
            setChecked(true);

            if (specialStateDrawable != null) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, specialStateDrawable, null);
            }

            if (specialStateText != null) {
                setText(specialStateText);
            }
        } else {
            calledSetCheckedButDontForwardToListener = isChecked();
            // Cleared before setChecked(false) so that the override actually unchecks the button
            // instead of treating the call as a click in special state.
            isInSpecialState = isOn;
            this.setChecked(false);
        }

        isInSpecialState = isOn;
    }

    @Override
    public void setChecked(final boolean checked) {
        // While in special state, the checked value and drawable are frozen, so the toggle from a
        // user click is dropped.
        if (!isInSpecialState) {
            super.setChecked(checked);
            if (checked) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.tick_white), null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        // call listener if button clicked again in special state
        if (isInSpecialState && listener != null) {
            // Calling setSpecialState(true) while already in special state also reaches this line,
            // because its setChecked(true) runs with the flag already true.
            listener.onClickedWhileInSpecialState();
        }
    }

    public boolean isInSpecialState() {
        return isInSpecialState;
    }

}
