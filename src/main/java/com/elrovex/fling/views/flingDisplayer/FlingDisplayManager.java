/*
 * Shows one fling at a time. setFling shows the overlay and spinner, fades in the background and
 * hands the fling to a displayer, with this as its listener. When the displayer calls
 * onDisplayShown, the caption is filled, styled and placed at a height mapped from the model, and
 * the displayer gets a bar height and center to line its media up with the caption. Child views
 * are looked up in onMeasure, so setFling and hideViews need a measure pass first.
 */
package com.elrovex.fling.views.flingDisplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.events.StatusBarVisibilityEvent;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.CustomVideoFlingRelativeLayout;
import com.elrovex.fling.views.FlingDisplay;
import com.elrovex.fling.views.MyProgressView;

import me.grantland.widget.AutofitHelper;

/**
 * Full-screen overlay that picks the image or the video displayer from the fling's media type. It
 * shows a progress spinner until the displayer reports back, then positions and styles the
 * caption.
 */
public class FlingDisplayManager extends RelativeLayout implements FlingDisplay, FlingDisplayListener {

    private Activity activity;

    private FlingDbModel model;

    private ImageFlingDisplayer imageDisplayer;
    private VideoFlingDisplayer videoDisplayer;
    private FlingDisplayer currentDisplayer;

    private View background;
    private TextView captionView;
    private MyProgressView progressView;

    public FlingDisplayManager(Context context) {
        super(context);
        bindActivity(context);
    }

    public FlingDisplayManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindActivity(context);
    }

    public FlingDisplayManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindActivity(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlingDisplayManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bindActivity(context);
    }

    /**
     * activity stays null when the context is not an Activity, and it is passed on unchanged to
     * the displayers and screen helpers.
     */
    private void bindActivity(final Context context) {
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each child is looked up once it exists; a lookup that finds nothing is retried on the
        // next measure.
        if (captionView == null) {
            captionView = (TextView) findViewById(R.id.captionTextView);
        }

        if (background == null) {
            background = findViewById(R.id.flingDisplayerBackground);
        }

        if (progressView == null) {
            progressView = (MyProgressView) findViewById(R.id.myProgressView);
        }
    }

    public void setFling(FlingDbModel fling) {
        setVisibility(View.VISIBLE);

        progressView.setVisibility(View.VISIBLE);

        background.setAlpha(0.0f);
        background.setVisibility(View.VISIBLE);
        background.animate().alpha(1.0f)
                .setDuration(100)
                .start();

        this.model = fling;
        // Check the fling type and prepare the corresponding displayer

        switch (this.model.getMediaType()) {
            // 0 text, 1 image, 2 video (FlingDbModel). A text fling has no picture: the image
            // displayer shows its text alone, in the caption. Any other value leaves
            // currentDisplayer as it was, which on a first call is null.
            case 0:
            case 1:
                // Each displayer is created once and reused. The image view is added as a
                // full-size child.
                if (imageDisplayer == null) {
                    imageDisplayer = new ImageFlingDisplayer(activity);
                    attachDisplayer(imageDisplayer);
                }
                currentDisplayer = imageDisplayer;
                break;
            case 2:
                // Unlike the image displayer, the video displayer wraps a view already in the
                // layout, found by id, so nothing is added.
                if (videoDisplayer == null) {
                    CustomVideoFlingRelativeLayout viewGroup = (CustomVideoFlingRelativeLayout) this.findViewById(R.id.videoFlingDisplayer);
                    videoDisplayer = new VideoFlingDisplayer(activity,
                            viewGroup);
                }
                currentDisplayer = videoDisplayer;
                break;

        }

        currentDisplayer.display(fling, this);

        // Keeps the spinner above the image view that attachDisplayer may have just added.
        progressView.bringToFront();
    }

    private void attachDisplayer(FlingDisplayer displayer) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        displayer.getView().setLayoutParams(params);

        this.addView(displayer.getView());
    }

    /**
     * With false, the views are hidden at once. With true, the displayer is hidden, the whole
     * layout fades out over 300 ms and the views are hidden at the end. Alpha is then put back to
     * 1 so the next fling is not transparent. This branch uses currentDisplayer without a null
     * check, so a fling must have been set first.
     */
    public void setDisplayed(boolean isDisplayed) {
        if (isDisplayed == false) {
            hideViews();
        } else {
            currentDisplayer.hide();

            this.animate().alpha(0.0f)
                    .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                hideViews();
                                FlingDisplayManager.this.setAlpha(1.0f);
                            }
                        })
                    .start();

        }
    }

    /**
     * The null check lets this run before any fling was set, but the caption view must already
     * have been found.
     */
    final void hideViews() {
        if (currentDisplayer != null) {
            currentDisplayer.getView().setVisibility(View.INVISIBLE);
        }
        captionView.setVisibility(View.INVISIBLE);
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDisplayShown(final boolean isDisplayed) {
        // Only a shown display places the caption. Either way, the displayer view is made visible,
        // the spinner is hidden and a status-bar event with false is posted on the application
        // bus.
        if (isDisplayed == true) {
            // Prepare the caption view
            if (model.getMediaText() != null && model.getMediaText().length() > 0) {
                captionView.setText(model.getMediaText());
                captionView.setVisibility(View.VISIBLE);
                captionView.bringToFront();
            } else {
                captionView.setVisibility(View.INVISIBLE);
            }

            final int windowHeight = ScreenUtils.getScreenHeight(activity);
            // A text fling has no caption position: its text is centred.
            final double modelMediaY = model.getMediaY() != null ? model.getMediaY() : 0;

            // Style the caption view
            styleCaption();
            // Height is 1.7 times the text size after styling, so 40 px text gives 68 px.
            captionView.getLayoutParams().height = (int) (captionView.getTextSize() * 1.7f);

            // Position caption view.
            // Map model Y values to view Y values.
            double captionY = MathUtils.map((float) modelMediaY, -230, 230,
                    0, windowHeight);

            // Center the caption on that position
            captionY -= captionView.getLayoutParams().height / 2;
            // The caption's middle sits on the point mapped from the model Y. For example, a
            // mapped 500 with a 68 px caption gives Y 466, a bar of 61 px (0.9 of 68, truncated)
            // and a media center back at 500.
            captionView.setY((float) (captionY));
            captionView.bringToFront();

            // Size the media's bar to the caption
            currentDisplayer.setBarHeight((int) (captionView.getLayoutParams().height * 0.9));
            // Tell the current displayer to center the media over the caption
            currentDisplayer.setCenterY(captionView.getY() + captionView.getLayoutParams().height / 2);
        }


        currentDisplayer.getView().setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);

        FlingApplication.getBus().post(new StatusBarVisibilityEvent(false));
    }

    @Override
    public void onDismiss() {
    }

    private void styleCaption() {

        // The caption spans the screen width, with centered, single-line white text and 5 dp side
        // padding. AutofitHelper then shrinks the text to fit that line, with a precision of 0.01.
        int screenWidth = ScreenUtils.getScreenWidth(activity);

        captionView.setWidth(screenWidth);

        int captionPadding = ScreenUtils.dpToPx(5, activity);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getDimensionInDp(activity, R.dimen.caption_view_text_size));

        captionView.setPadding(captionPadding, 0, captionPadding, 0);
        captionView.getLayoutParams().height = (int) (captionView.getTextSize() * 1.7f);
        captionView.setSingleLine(true);
        captionView.setTypeface(FontUtils.getTypeface(activity, 2));
        captionView.setTextColor(activity.getResources().getColor(android.R.color.white));
        captionView.setGravity(Gravity.CENTER);
        captionView.setHintTextColor(activity.getResources().getColor(android.R.color.white));

        AutofitHelper.create(captionView)
                .setPrecision(0.01f);
    }

}
