/*
 * A full-size overlay that inflates the universal loading layout into itself, fades that content
 * in or out on request and can show a darkened background behind it. show() updates the label
 * first. It then either cancels any pending hide and fades in over 550 ms, or fades out and
 * schedules the layout to become INVISIBLE once the fade has had time to finish. isVisible reports
 * the last requested state, not the current alpha.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovex.fling.R;

public class LoadingView extends RelativeLayout {

    private static final long ANIM_LENGTH = 550;

    private View background;
    private ViewGroup layout;
    private boolean isVisible;

    /**
     * Posted after a fade-out so that the layout becomes INVISIBLE only after the alpha animation
     * has run; hiding it at once would cut the fade.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            layout.setVisibility(View.INVISIBLE);
        }
    };

    public LoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added under this view, so the lookups below search
        // the inflated children.
        View view = layoutInflater.inflate(R.layout.universal_loading_view, this, true);

        background = view.findViewById(R.id.loading_background);
        layout = (ViewGroup) view.findViewById(R.id.loading_layout);
    }

    /**
     * Show/hide loading view
     *
     * @param show de/activate loading view
     * @param background show background (darkened background)
     * @param label text which will be displayed beneath animation. If null then the default loading text will be shown
     */
    public void show(boolean show, boolean background, @Nullable String label) {
        layout.clearAnimation();
        TextView loadingTv = (TextView) layout.findViewById(R.id.loading_text);
        if (label == null) {
            loadingTv.setText(getResources().getString(R.string.loading_working));
        } else {
            loadingTv.setText(label);
        }

        if (show) {
            // Without removing it, a show() that follows a hide within 550 ms would be undone when
            // the delayed runnable makes the layout INVISIBLE.
            layout.removeCallbacks(hideRunnable);
            // Starts each fade-in from fully transparent, so calling show(true) while already
            // shown replays the fade.
            layout.setAlpha(0.0f);
            layout.animate().alpha(1.0f).setInterpolator(new AccelerateInterpolator()).setDuration(ANIM_LENGTH).start();
            layout.setVisibility(View.VISIBLE);
            isVisible = true;
        } else {
            layout.animate().alpha(0.0f).setDuration(ANIM_LENGTH).start();
            // The delay equals the fade duration, so the layout is hidden at about the moment its
            // alpha reaches 0.
            layout.postDelayed(hideRunnable, ANIM_LENGTH);
            isVisible = false;
        }

        // The background switches immediately, without a fade.
        if (background) {
            this.background.setVisibility(VISIBLE);
        } else {
            this.background.setVisibility(INVISIBLE);
        }
    }

    public boolean isVisible() {
        return isVisible;
    }
}
