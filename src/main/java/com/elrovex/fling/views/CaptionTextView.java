/*
 * Lets the user type a caption and drag it vertically over its parent, between set limits. A short
 * tap recentres it and opens the keyboard, and onKeyboardHidden animates it back to where it was;
 * getYPositionAsPercentage reports its place within the limits. While the stored seen flag is
 * false, each text change counts hashtags and shows a hint above or below the caption. The
 * coachmark views move in step with every repositioning. The flag is written through Remember on
 * the next recentre after a hint was shown, after which text changes no longer update the hints.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontManager;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.helpers.HashtagDetector;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public class CaptionTextView extends EditTextWithFont implements View.OnTouchListener {

    /**
     * Distance from the view's top to the finger at touch down, so a drag keeps the same grab
     * point.
     */
    private float offset;
    /**
     * The defaults are Float.MIN_VALUE, the smallest positive float, and Float.MAX_VALUE, until
     * setLimits replaces them.
     */
    private float limitMin = Float.MIN_VALUE;
    private float limitMax = Float.MAX_VALUE;
    /**
     * When true, the next recentre does not save the current Y. setLimits sets it again.
     */
    private boolean freshStart = true;

    private float touchStartY;
    /**
     * Float.MIN_VALUE here means no position has been saved yet, which onKeyboardHidden checks
     * before moving back.
     */
    private float yBeforeResettingToCenter = Float.MIN_VALUE;
    private long touchStart;

    private View coachmarkBottom;
    private View coachmarkTop;
    private TextView coachmarkBottomText;
    private TextView coachmarkTopText;

    private int coachmarkDistanceInPx;

    private float coachmarkOffset;
    private boolean coachmarkIsVisible = false;
    /**
     * okToDismissCoachmark is set once a coachmark has been shown and is consumed by
     * setCoachmarkFlags. userSeenHashtagCoachmark mirrors the stored flag and stops further
     * coachmark updates.
     */
    private boolean okToDismissCoachmark;
    private boolean userSeenHashtagCoachmark;

    @TargetApi(21)
    public CaptionTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public CaptionTextView(Context context) {
        super(context);
        init();
    }

    public CaptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaptionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setTypeface(FontManager.getFont("AlternateGotNo1D.ttf", this.getContext()));
        this.setOnTouchListener(this);
        // The stored flag is read here at creation and refreshed only in setCoachmarkFlags.
        setUserSeenHashtagCoachmark(Remember.getBoolean("SEEN_HASHTAG_COMPOSE_COACHMARK", false));

        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The check runs when a key event comes with the action or the action is Search or
                // Done. Returning false lets the default editor handling continue.
                if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Hiding through the overridden setVisibility also hides the coachmarks.
                        if (getText().length() == 0) {
                            setVisibility(View.INVISIBLE);
                        }
                    }
                }
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!userSeenHashtagCoachmark()) {
                    // Each edit recounts the hashtags in the whole text, so deleting the last one
                    // hides the coachmarks again.
                    showHashtagCoachmark(HashtagDetector.numberOfMatches(s.toString()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        coachmarkDistanceInPx = ScreenUtils.dpToPx(18);
    }

    private void showHashtagCoachmark(int numberOfMatches) {
        coachmarkIsVisible = numberOfMatches > 0;

        // Coachmarks are sibling views looked up once by id. The parent must be a ViewGroup that
        // contains them.
        if (coachmarkBottom == null || coachmarkTop == null) {
            coachmarkBottom = ((ViewGroup) getParent()).findViewById(R.id.coachmark_bottom);
            coachmarkTop = ((ViewGroup) getParent()).findViewById(R.id.coachmark_top);
            coachmarkBottomText = (TextView) ((ViewGroup) getParent()).findViewById(R.id.hashtag_coachmark_bottom_text);
            coachmarkTopText = (TextView) ((ViewGroup) getParent()).findViewById(R.id.hashtag_coachmark_top_text);
        }

        if(coachmarkIsVisible){
            // Marks the coachmark as shown, so the next recentre saves the seen flag.
            setOkToDismissCoachmark(true);
            final String coachmarkText;

            if(numberOfMatches > 1){
                coachmarkText = getResources().getString(R.string.coachmark_compose_hashtag_multiple_text);
            }else{
                coachmarkText = getResources().getString(R.string.coachmark_compose_hashtag_text);
            }
            coachmarkBottomText.setText(coachmarkText);
            coachmarkTopText.setText(coachmarkText);

            // The bottom coachmark goes 18 dp below the caption's bottom edge, and the top one 18
            // dp above its top edge.
            coachmarkBottom.setY(getY() + getHeight() + coachmarkDistanceInPx);
            coachmarkTop.setY(getY() -  coachmarkDistanceInPx - coachmarkTop.getHeight());

            coachmarkTop.setVisibility(VISIBLE);
            coachmarkBottom.setVisibility(VISIBLE);

            // Only one coachmark ends up visible: the one below when the caption is in the upper
            // 45% of the parent. Example: with a parent 1000 px tall and the caption at Y 300, 300
            // < 450, so the bottom one shows.
            if(getY() < ((View) getParent()).getHeight() * .45f){
                coachmarkBottom.setVisibility(VISIBLE);
                coachmarkTop.setVisibility(INVISIBLE);
            }else{
                coachmarkTop.setVisibility(VISIBLE);
                coachmarkBottom.setVisibility(INVISIBLE);
            }
        }else{
            coachmarkBottom.setVisibility(INVISIBLE);
            coachmarkTop.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the vertical range the caption may be dragged within, in the parent's coordinates.
     * Resetting freshStart means the next recentre keeps no return position.
     */
    public void setLimits(float min, float max) {
        limitMin = min;
        limitMax = max;
        freshStart = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                offset = getY() - event.getRawY();
                touchStartY = event.getRawY();
                touchStart = System.currentTimeMillis();

                if(coachmarkBottom != null && coachmarkTop != null){
                    coachmarkOffset = coachmarkBottom.getY() - event.getRawY();
                }
                break;

            case MotionEvent.ACTION_UP:
                // A touch shorter than 150 ms counts as a tap: the caption recentres, becomes
                // visible and opens the keyboard.
                if (System.currentTimeMillis() - touchStart < 150) {
                    resetToCenterOfTheScreen();
                    setVisibility(View.VISIBLE);
                    UIUtil.showKeyboard(getContext(), this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (getText().length() == 0) {
                    // Returning false with empty text leaves the move event unconsumed and the
                    // caption where it is.
                    return false;
                } else {
                    // Get the position components of the event while in the Move event
                    float y = event.getRawY() + offset;

                    // Only move while staying within the set limits
                    if (y > limitMin && (y + getHeight()) < limitMax) {
                        animate().y(y).setDuration(0).start();
                        // With a caption 100 px tall, the keyboard hides once the finger has moved
                        // more than 20 px from where it started.
                        if(Math.abs(touchStartY - event.getRawY()) > getHeight() / 5){
                            // Hide the keyboard once the caption has been dragged far enough
                            UIUtil.hideKeyboard(getContext(), this);
                        }

                        if(coachmarkIsVisible){
                            // Uses the same 45% rule as showHashtagCoachmark, so the hint switches
                            // sides as the caption crosses that line.
                            if(getY() < ((View) getParent()).getHeight() * .45f){
                                coachmarkBottom.setVisibility(VISIBLE);
                                coachmarkTop.setVisibility(INVISIBLE);
                            }else{
                                coachmarkTop.setVisibility(VISIBLE);
                                coachmarkBottom.setVisibility(INVISIBLE);
                            }
                        }

                        if(coachmarkBottom != null && coachmarkTop != null){
                            // The coachmarks follow the new y with the same 18 dp gaps, whether
                            // visible or not.
                            coachmarkTop.animate().y(y - coachmarkDistanceInPx - coachmarkTop.getHeight()).setDuration(0).start();
                            coachmarkBottom.animate().y(getHeight() + y + coachmarkDistanceInPx).setDuration(0).start();
                        }
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    public void resetToCenterOfTheScreen() {
        // Runs first, so a coachmark already shown is recorded as seen before the caption moves.
        setCoachmarkFlags();

        if (freshStart) {
            freshStart = false;
        } else {
            //save Y position
            yBeforeResettingToCenter = getY();
        }

        int parentHCenter = ((ViewGroup) getParent()).getHeight() / 2;
        // Example: with a parent 1200 px tall and a caption 100 px tall, Y = 600 - 50 = 550.
        int Y = parentHCenter - getHeight() / 2;
        animate().y(Y).setDuration(0).start();

        if(coachmarkBottom != null && coachmarkTop != null){
            // Move the coachmarks along with the caption, without animation
            coachmarkBottom.animate().y(getHeight() + Y + coachmarkDistanceInPx).setDuration(0).start();
            coachmarkTop.animate().y(Y - coachmarkDistanceInPx - coachmarkTop.getHeight()).setDuration(0).start();
        }
    }

    public void setCoachmarkFlags() {
        // Saves the seen flag at most once per shown coachmark, then reloads the field from
        // storage.
        if(isOkToDismissCoachmark()){
            Remember.putBoolean("SEEN_HASHTAG_COMPOSE_COACHMARK", true);
            setOkToDismissCoachmark(false);
        }
        setUserSeenHashtagCoachmark(Remember.getBoolean("SEEN_HASHTAG_COMPOSE_COACHMARK", false));
    }

    public double getYPositionAsPercentage() {
        // Fraction of the draggable range: 0 with the top at limitMin, 1 with the bottom at
        // limitMax. Example: with limits 100 and 1100, height 100 and Y 550, the result is 450 /
        // 900 = 0.5.
        return (double) (getY() - limitMin) / (double) (limitMax - limitMin - getHeight());
    }

    public void onKeyboardHidden() {
        // Animates over 200 ms back to where the caption was before its last recentre, taking the
        // coachmarks along.
        if (yBeforeResettingToCenter != Float.MIN_VALUE) {
            animate().y(yBeforeResettingToCenter).setDuration(200).start();

            if(coachmarkBottom != null && coachmarkTop != null){
                coachmarkBottom.animate().y(yBeforeResettingToCenter + getHeight() + coachmarkDistanceInPx).setDuration(200).start();
                coachmarkTop.animate().y(yBeforeResettingToCenter - coachmarkDistanceInPx - coachmarkTop.getHeight()).setDuration(200).start();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // This ensures the coachmarks get hidden too
        if(visibility != View.VISIBLE){
            if(coachmarkTop != null){
                coachmarkTop.setVisibility(visibility);
            }

            if(coachmarkBottom != null){
                coachmarkBottom.setVisibility(visibility);
            }
        }
    }

    private boolean isOkToDismissCoachmark() {
        return okToDismissCoachmark;
    }

    private void setOkToDismissCoachmark(boolean okToDismissCoachmark) {
        this.okToDismissCoachmark = okToDismissCoachmark;
    }

    private boolean userSeenHashtagCoachmark() {
        return userSeenHashtagCoachmark;
    }

    private void setUserSeenHashtagCoachmark(boolean userSeenHashtagCoachmark) {
        this.userSeenHashtagCoachmark = userSeenHashtagCoachmark;
    }
}
