/*
 * Abstract base activity for sending a fling. It reads a SendingFlingBundle from the intent, and
 * the bundle's sequence picks the flow: 0 for a new fling sent over a scrollable world map, 1 for
 * a reply addressed to one receiver. configureViews attaches the matching swipe gesture to the
 * send button. That gesture animates a screenshot of the compose layout and then calls the
 * subclass hooks. In flow 0 the accelerometer pans the map after the swipe, sendFling calls the
 * API, and receiver markers are placed with a Mercator projection. configureViews must run before
 * the button is touched, because it sets the listener and, in flow 0, the sensorManager used
 * later.
 */
package com.elrovex.fling.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.EventBusRegistry;
import com.elrovex.fling.events.ExitDialogEvent;
import com.elrovex.fling.events.MapClickedEvent;
import com.elrovex.fling.events.ReloadEvent;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.Errors;
import com.elrovex.fling.network.models.FlingsCreateResponseModel;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.AnimatorEndListener;
import com.elrovex.fling.utils.ApiLevel;
import com.elrovex.fling.utils.ErrorMessages;
import com.elrovex.fling.utils.MediaFiles;
import com.elrovex.fling.utils.PictureDrawable;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.elrovex.fling.views.RecyclingImageView;

import de.halfbit.tinybus.Subscribe;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Send Fling activities hierarchy root.
 */

public abstract class SendFlingActivity extends BaseActivity {
    /**
     * Map picture in flow 0; its alpha follows drag progress during the swipe, and a click on it
     * finishes the activity.
     */
    @Bind(R.id.mapImageView)
    ImageView mapImageView;

    /**
     * Holds the map; it scrolls to the user's stored position on layout and is panned by the
     * accelerometer once a fling has been swiped.
     */
    @Bind(R.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;

    /**
     * Its width and height define the coordinate space used by computeMarkerPosition, and receiver
     * markers are added to it as children.
     */
    @Bind(R.id.mapLayout)
    RelativeLayout mapLayout;

    /**
     * Shown only in flow 1, with "To " followed by the bundle caption.
     */
    @Bind(R.id.textViewReceiverLabel)
    TextView textViewReceiverLabel;

    /**
     * Its touch listener is chosen in configureViews: sendTouchListener for sequence 0,
     * textTouchListener for sequence 1.
     */
    @Bind(R.id.buttonSendFling)
    ImageButton buttonSendFling;

    /**
     * Shows a bitmap copy of the compose layout while a gesture runs, so the animations transform
     * this copy rather than the live views.
     */
    @Bind(R.id.image_view_for_animation)
    RecyclingImageView imageForSendingAnimation;

    /**
     * The live compose layout. It is captured and hidden on press and shown again after a reset or
     * cancel, and its global layout passes drive keyboard detection.
     */
    @Bind(R.id.layoutBeforeSendingMedia)
    RelativeLayout layoutBeforeSendingMedia;

    /**
     * Read from the intent extra "sending_fling_bundle"; nearly every flow dereferences it, so the
     * activity expects to be started with that extra.
     */
    protected SendingFlingBundle sendingBundle;

    /**
     * Minimum raw Y travel in pixels before a press counts as a drag, taken from the system's
     * scaled touch slop.
     */
    protected float touchSlop;

    /**
     * Keyboard height in pixels as returned by updateKeyboardHeight, so any difference of 100 px
     * or less is stored as 0.
     */
    protected float keyboardHeight;

    protected int screenHeight;

    /**
     * Value from the subclass's getMediaType. recordDiscard treats 0 as photo, 1 as video and
     * anything else as text; captureView gives value 2 a bitmap with alpha.
     */
    protected int mediaType;

    /**
     * Written by mapLayoutListener only after updateKeyboardHeight returns, so inside that method
     * it still holds the previous pass's state.
     */
    protected boolean keyboardVisible;

    /**
     * Created on each back press that needs confirmation and dismissed in onExitDialogEvent.
     */
    private ExitConfirmDialog discardDialog;

    /**
     * Last raw Y seen by textTouchListener; move events shift the screenshot by the difference
     * from it.
     */
    float lastTouchY;
    /**
     * Accelerometer filter state: smoothedSensorValue is the low-passed X reading and
     * lastSensorValue is its value after the previous sample.
     */
    float lastSensorValue;
    float smoothedSensorValue;
    /**
     * dragStartY is the press position and dragEndY lies 400dp below it. dragProgress is the
     * upward travel as a fraction of those 400dp: for example, with 800 px for 400dp, a start at
     * 1000 and a finger at 600 give -((600-1000)/800) = 0.5. Downward travel gives a negative
     * value.
     */
    float dragStartY;
    float dragEndY;
    float dragProgress;
    /**
     * Evaluated once at construction while dragProgress is still 0, so it starts at 1; move events
     * recompute it afterwards.
     */
    float inverseDragProgress = 1 - dragProgress;
    /**
     * Set once the API confirms a new fling, so a later back press skips the discard dialog.
     */
    boolean flingSent;

    SensorManager sensorManager;
    Sensor accelerometer;

    /**
     * Becomes true once travel exceeds touchSlop and stays true until ACTION_UP, so moving back
     * near the start does not turn the drag into a tap.
     */
    boolean isDragging;

    /**
     * Replaced with a fresh capture on every ACTION_DOWN.
     */
    PictureDrawable screenshotDrawable;

    /**
     * Raw visible-frame height difference from the previous layout pass, before the 100 px
     * threshold is applied.
     */
    private int previousKeyboardHeight;

    /**
     * Flow 0 gesture. The screenshot folds back around X and shrinks while the map fades in; past
     * 20% progress on release it finishes the fold, otherwise it springs back, and a tap without a
     * drag gives a bounce.
     */
    private View.OnTouchListener sendTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // The capture must come before the layout is hidden so the copy shows what the
                    // user saw; the swap then makes the transition invisible.
                    screenshotDrawable = new PictureDrawable(getResources(), captureView(layoutBeforeSendingMedia));
                    imageForSendingAnimation.setImageDrawable(screenshotDrawable);
                    layoutBeforeSendingMedia.setVisibility(View.GONE);
                    imageForSendingAnimation.setVisibility(View.VISIBLE);

                    dragStartY = event.getRawY();
                    // The gesture's full range is a fixed 400dp, converted to pixels for this
                    // screen.
                    dragEndY = dragStartY + ScreenUtils.dpToPx(400, getApplicationContext());
                    break;

                case MotionEvent.ACTION_MOVE:
                    float y = event.getRawY();
                    if (Math.abs(y - dragStartY) > touchSlop)
                        isDragging = true;
                    if (isDragging) {
                        dragProgress = -((y - dragStartY) / (dragEndY - dragStartY));
                        inverseDragProgress = 1 - dragProgress;
                        // Outside 0..1 the transforms are left alone, so overshooting up or
                        // dragging below the start keeps the last in-range pose. At progress 0.5
                        // the copy is rotated 45 degrees, scaled to 0.5, and the map alpha is 0.5.
                        if (dragProgress >= 0 && dragProgress <= 1) {
                            ViewHelper.setRotationX(imageForSendingAnimation, 90 * dragProgress);
                            // Scale is inverseDragProgress except at exactly 0 or 1, where it is
                            // forced to 1.
                            ViewHelper.setScaleX(imageForSendingAnimation, dragProgress == 0 || dragProgress == 1 ? 1 : inverseDragProgress);
                            ViewHelper.setScaleY(imageForSendingAnimation, dragProgress == 0 || dragProgress == 1 ? 1 : inverseDragProgress);
                            ViewHelper.setAlpha(mapImageView, dragProgress);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        // Clamps an overshoot so the commit animation starts from full progress.
                        // At exactly 1 the scale start value becomes 1 through the ternary.
                        if (dragProgress > 1) {
                            dragProgress = 1;
                            inverseDragProgress = 0;
                        }
                        // Commits when the finger went more than 20% of the range, 80dp, upward.
                        // Otherwise, including any downward drag, the copy springs back.
                        if (dragProgress > .2 && dragProgress <= 1) {
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(ObjectAnimator.ofFloat(imageForSendingAnimation, "scaleX", dragProgress == 0 || dragProgress == 1 ? 1 : inverseDragProgress, 0),
                                    ObjectAnimator.ofFloat(imageForSendingAnimation, "scaleY", dragProgress == 0 || dragProgress == 1 ? 1 : inverseDragProgress, 0),
                                    ObjectAnimator.ofFloat(imageForSendingAnimation, "rotationX", 90 * dragProgress, 90),
                                    ObjectAnimator.ofFloat(mapImageView, "alpha", dragProgress, 1));
                            // The commit runs the rest of the fold to 90 degrees, scale 0 and map
                            // alpha 1 over one second, starting from where the finger left off.
                            set.setDuration(1000L).start();

                            set.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    layoutBeforeSendingMedia.setVisibility(View.GONE);
                                    horizontalScrollView.setSmoothScrollingEnabled(true);
                                    // The accelerometer is registered only after a committed
                                    // swipe; onPause unregisters it for sequence 0, the only flow
                                    // that sets up sensorManager.
                                    sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                                    onFlingAnimationEnd();
                                    AnalyticsTracker.trackFlingSwiped();
                                }
                            });

                        } else {
                            // Springs back: the current scale, rotation and translation animate to
                            // identity over 300 ms, and then the live layout replaces the copy.
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(ObjectAnimator.ofFloat(imageForSendingAnimation, "scaleX", imageForSendingAnimation.getScaleX(), 1),
                                    ObjectAnimator.ofFloat(imageForSendingAnimation, "scaleY", imageForSendingAnimation.getScaleY(), 1),
                                    ObjectAnimator.ofFloat(imageForSendingAnimation, "rotationX", imageForSendingAnimation.getRotationX(), 0),
                                    ObjectAnimator.ofFloat(imageForSendingAnimation, "translationY", imageForSendingAnimation.getTranslationY(), 0));
                            set.setDuration(300L).start();
                            set.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    imageForSendingAnimation.setVisibility(View.GONE);
                                    layoutBeforeSendingMedia.setVisibility(View.VISIBLE);
                                    onSwipeReset();
                                }
                            });
                        }
                    } else {
                        // A press without a drag bounces the copy 100dp up and back: one reversed
                        // repeat makes two 300 ms legs. After that the live layout is shown and
                        // onSwipeCancelled runs.
                        ObjectAnimator animShrinkSend = ObjectAnimator.ofFloat(imageForSendingAnimation, "translationY", 0f, -ScreenUtils.dpToPx(100, getApplicationContext()));
                        // bounce up once and back
                        animShrinkSend.setRepeatMode(ValueAnimator.REVERSE);
                        animShrinkSend.setRepeatCount(1);
                        animShrinkSend.setInterpolator(new DecelerateInterpolator());
                        animShrinkSend.setDuration(300L).start();

                        animShrinkSend.addListener(new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                imageForSendingAnimation.setVisibility(View.GONE);
                                layoutBeforeSendingMedia.setVisibility(View.VISIBLE);
                                onSwipeCancelled();
                            }
                        });
                    }
                    // Cleared for the next gesture; dragProgress is left as is and is recomputed
                    // by the next drag's move events before it is read.
                    isDragging = false;
                    break;
            }
            // Always consumes the event, so the button receives the whole DOWN, MOVE and UP
            // sequence.
            return true;
        }

    };

    /**
     * Flow 1 gesture: the screenshot follows the finger vertically instead of folding. Past 20% on
     * release it flies off the top and the activity finishes; otherwise it returns to its place.
     */
    private View.OnTouchListener textTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    lastTouchY = event.getRawY();

                    screenshotDrawable = new PictureDrawable(getResources(), captureView(layoutBeforeSendingMedia));
                    imageForSendingAnimation.setImageDrawable(screenshotDrawable);
                    // ReloadEvent is posted on the bus 20 ms after the copy is set, on the copy
                    // view's message queue.
                    imageForSendingAnimation.postDelayed(new Runnable() {
                        public void run() {
                            bus.post(new ReloadEvent());
                        }
                    }, 20);
                    imageForSendingAnimation.setVisibility(View.VISIBLE);
                    layoutBeforeSendingMedia.setVisibility(View.GONE);

                    dragStartY = event.getRawY();
                    dragEndY = dragStartY + ScreenUtils.dpToPx(400, getApplicationContext());
                    break;

                case MotionEvent.ACTION_MOVE:
                    float y = event.getRawY();
                    if (Math.abs(y - dragStartY) > touchSlop)
                        isDragging = true;
                    if (isDragging) {
                        dragProgress = -((y - dragStartY) / (dragEndY - dragStartY));

                        // Moves by the change since the last event, and only while the finger is
                        // above the press point. lastTouchY is updated on every move, even before
                        // the slop is exceeded, so the first drag step measures from the previous
                        // move.
                        float dragAmount = y - lastTouchY;
                        if (dragProgress > 0) {
                            ViewHelper.setY(imageForSendingAnimation, dragAmount + imageForSendingAnimation.getY());
                        }
                    }
                    lastTouchY = y;

                    break;
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        // No upper bound here: any release more than 20% upward commits.
                        // translationY animates from the view's current Y to minus its measured
                        // height with acceleration, then onFlingAnimationEnd runs and the activity
                        // finishes.
                        if (dragProgress > .2) {
                            ObjectAnimator animSwipe = ObjectAnimator.ofFloat(imageForSendingAnimation, "translationY", imageForSendingAnimation.getY(), -imageForSendingAnimation.getMeasuredHeight());
                            animSwipe.setInterpolator(new AccelerateInterpolator());
                            animSwipe.setDuration(300L).addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    onFlingAnimationEnd();
                                    finish();
                                }
                            });
                            animSwipe.start();
                        } else {
                            // A short drag animates translationY back to 0 over 300 ms and
                            // restores the live layout.
                            ObjectAnimator animSwipe = ObjectAnimator.ofFloat(imageForSendingAnimation, "translationY", imageForSendingAnimation.getY(), 0);

                            animSwipe.setDuration(300L).addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    imageForSendingAnimation.setVisibility(View.GONE);
                                    layoutBeforeSendingMedia.setVisibility(View.VISIBLE);
                                    onSwipeReset();
                                }
                            });
                            animSwipe.start();
                        }
                    } else {
                        // Same tap bounce as the flow 0 gesture: 100dp up and back in two 300 ms
                        // legs.
                        ObjectAnimator animShrinkSend = ObjectAnimator.ofFloat(imageForSendingAnimation, "translationY", 0f, -ScreenUtils.dpToPx(100, getApplicationContext()));
                        // bounce up once and back
                        animShrinkSend.setRepeatMode(ValueAnimator.REVERSE);
                        animShrinkSend.setRepeatCount(1);
                        animShrinkSend.setInterpolator(new DecelerateInterpolator());
                        animShrinkSend.setDuration(300L).start();

                        animShrinkSend.addListener(new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                imageForSendingAnimation.setVisibility(View.GONE);
                                layoutBeforeSendingMedia.setVisibility(View.VISIBLE);
                                onSwipeCancelled();
                            }
                        });
                    }
                    isDragging = false;
                    break;
            }
            return true;
        }
    };

    /**
     * Pans the map from the device's X-axis acceleration. Each sample moves the smoothed value 25%
     * of the way toward the reading: from 0 with a reading of 2 it becomes 0.5. A change of 0.5
     * scrolls (int)(0.5*75) = 37dp, while changes under 0.03 are ignored so tiny jitter does not
     * scroll.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @SuppressWarnings("all")
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                smoothedSensorValue += 0.25f * (event.values[SensorManager.DATA_X] - smoothedSensorValue);
                float delta = smoothedSensorValue - lastSensorValue;
                if (Math.abs(delta) >= 0.03)
                    horizontalScrollView.smoothScrollBy(ScreenUtils.dpToPx((int) (delta * 75f), getApplicationContext()), 0);
                // Updated on every sample, including ignored ones, so the next delta measures from
                // the latest smoothed value.
                lastSensorValue = smoothedSensorValue;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * On each layout pass of the scroll view it scrolls so the user's stored latitude and
     * longitude sits at the left edge. It stays registered until onFlingCreated removes it.
     */
    ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            float lat = PreferenceUtils.getFloat(getApplicationContext(), "userLat");
            float lng = PreferenceUtils.getFloat(getApplicationContext(), "userLong");

            MarkerPosition loc = computeMarkerPosition(lat, lng);

            // The x already includes computeMarkerPosition's 13dp left offset; the fractional part
            // is dropped.
            int xPos = loc.getX().intValue();
            horizontalScrollView.scrollTo(xPos, 0);
        }
    };

    /**
     * Registered in onResume and removed in onPause. Each layout pass of the compose layout
     * re-measures the keyboard and sets keyboardVisible from the thresholded height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mapLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            keyboardHeight = updateKeyboardHeight(layoutBeforeSendingMedia);
            if (keyboardHeight > 0) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendingBundle = getIntent().getParcelableExtra("sending_fling_bundle");
        screenHeight = ScreenUtils.getScreenHeight(this);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // getMediaType runs inside this onCreate, before any code a subclass places after its own
        // super.onCreate call, so it must not depend on that code.
        mediaType = getMediaType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.hideKeyboard(this);
        // Added on every resume and removed on every pause, so the listener is never registered
        // twice.
        layoutBeforeSendingMedia.getViewTreeObserver().addOnGlobalLayoutListener(mapLayoutListener);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onPause() {
        super.onPause();

        // Only flow 0 initialises sensorManager in configureViews, so the other flows skip this
        // call.
        if (sendingBundle.getSequence() == 0)
            sensorManager.unregisterListener(sensorListener);

        // API 16 renamed the removal method; the older name is used below that level.
        if (ApiLevel.isJellyBeanOrHigher())
            layoutBeforeSendingMedia.getViewTreeObserver().removeOnGlobalLayoutListener(mapLayoutListener);
        else layoutBeforeSendingMedia.getViewTreeObserver().removeGlobalOnLayoutListener(mapLayoutListener);
    }

    @Override
    public void onBackPressed() {
        // The dialog is skipped once the user has confirmed a discard before, or once a fling was
        // sent. In that case the discard is logged and the activity closes.
        if (PreferenceUtils.getBoolean(this, "discard_dialog_seen") || flingSent) {
            recordDiscard();
            super.onBackPressed();
            // Flow 0 closes without animation, and a reply slides out toward the bottom.
            if (sendingBundle.getSequence() == 0)
                overridePendingTransition(0, 0);
            else overridePendingTransition(0, R.anim.to_bottom);
        } else {
            // The user's answer comes back as an ExitDialogEvent, handled in onExitDialogEvent.
            discardDialog = new ExitConfirmDialog();
            discardDialog.show(getFragmentManager(), "exitDialog");
        }
    }

    @OnClick(R.id.mapImageView)
    public void onMapClick() {
        // Finishes first, then posts MapClickedEvent(true) on the bus and logs the click.
        finish();
        bus.post(new MapClickedEvent(true));
        AnalyticsTracker.trackMapClicked();
    }

    @OnClick(R.id.buttonExit)
    public void onExitClick() {
        onBackPressed();
    }

    /**
     * Apply different configurations to the views depending on the sequence value
     */
    protected void configureViews() {

        // Sequence 0 shows the map and sets up the sensor and the initial scroll. Sequence 1 shows
        // the receiver label instead. Any other value leaves the views as inflated and attaches no
        // touch listener to the send button.
        switch (sendingBundle.getSequence()) {
            case 0:
                horizontalScrollView.setVisibility(View.VISIBLE);
                textViewReceiverLabel.setVisibility(View.GONE);
                buttonSendFling.setOnTouchListener(sendTouchListener);
                // Only looks the sensor up; the listener is registered later, when a swipe is
                // committed.
                initSensor();
                addScrollLayoutListener();
                break;
            case 1:
                horizontalScrollView.setVisibility(View.GONE);
                textViewReceiverLabel.setVisibility(View.VISIBLE);
                textViewReceiverLabel.setText("To " + sendingBundle.getCaption());
                buttonSendFling.setOnTouchListener(textTouchListener);
                break;
            default:
                break;
        }
    }

    private void addScrollLayoutListener() {
        horizontalScrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollLayoutListener);
    }

    private void initSensor() {
        // accelerometer stays null on devices that report no accelerometer.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Receivers missing either coordinate get no marker. Otherwise a marker ImageView is placed by
     * translation from mapLayout's top-left corner.
     */
    private void addReceiverMarker(FlingsCreateResponseModel.Receiver receiver) {
        if (receiver.getLat() != null && receiver.getLng() != null) {
            MarkerPosition loc = computeMarkerPosition(receiver.getLat().floatValue(), receiver.getLng().floatValue());

            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(R.drawable.location_marker);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setTranslationX(loc.getX());
            iv.setTranslationY(loc.getY());

            mapLayout.addView(iv);
        }

    }

    /**
     * Computes the position of a latitude and longitude on the map.
     * Longitude is translated into ratio of image width, latitude into the ratio of the image height by means
     * of standard Mercator projection.
     *
     * @param lat  latitude as float.
     * @param lng longitude as float.
     * @return x and y coordinates of the marker.
     */
    private MarkerPosition computeMarkerPosition(float lat, float lng) {
        float mapWidth = mapLayout.getWidth(); // stands for the equator's length
        float mapHeight = mapLayout.getHeight();

        // Longitude from -180 to 180 maps linearly onto 0 to mapWidth, then 13dp is subtracted.
        // For example, on a 3600 px map a longitude of 0 gives 1800 px minus 13dp.
        Float x = ((180 + lng) * (mapWidth / 360)) - ScreenUtils.dpToPx(13, getApplicationContext());

        Double latRad = lat * Math.PI / 180; // latitude in radians

        // Mercator: y = ln(tan(pi/4 + lat/2)), scaled by mapWidth/(2*pi) so both axes share one
        // scale. At latitude 0 tan is 1 and the log is 0, so y is mapHeight/2 minus 40dp; northern
        // latitudes give smaller y, higher on the map.
        Double mercatorN = Math.tan((Math.PI / 4) + (latRad / 2));

        Double y = ((mapHeight / 2) - (mapWidth * Math.log(mercatorN) / (2 * Math.PI))) -
                ScreenUtils.dpToPx(40, getApplicationContext());

        return new MarkerPosition(this, x, y.floatValue());
    }

    /**
     * Method for detecting if keyboard is visible
     *
     * @param view the layout
     * @return height of keyboard will be returned
     */
    private float updateKeyboardHeight(View view) {
        // Keyboard height is the screen height minus the bottom of the visible window frame. For
        // example, a screen of 1920 with a frame bottom of 1100 gives 820, and 1920 gives 0.
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int heightDiff = screenHeight - r.bottom;
        int delta = heightDiff - previousKeyboardHeight;

        // Compares raw heights between passes: growth while hidden fires onKeyboardShown, and
        // shrinkage while visible fires onKeyboardHidden.
        if (delta > 0 && !keyboardVisible) {
            onKeyboardShown();
        } else if (delta < 0 && keyboardVisible) {
            onKeyboardHidden();
        }
        previousKeyboardHeight = heightDiff;
        // Differences of 100 px or less are reported as no keyboard; the raw value is still kept
        // for the next comparison.
        return heightDiff > 100 ? heightDiff : 0;
    }

    /**
     * Method to log discarded photos, videos or text flings.
     */
    private void recordDiscard() {
        // Logs a type-specific discard, with video and text also sending their stats.
        if (mediaType == 0) {
            AnalyticsTracker.trackPhotoDiscarded();
            AnalyticsTracker.setPhotoDiscarded(true);
        } else if (mediaType == 1) {
            AnalyticsTracker.trackVideoDiscarded();
            AnalyticsTracker.setVideoAttribute("setDiscarded", null, true);
            AnalyticsTracker.sendVideoStats();
        } else {
            AnalyticsTracker.trackTextDiscarded();
            AnalyticsTracker.setTextAttribute("setDiscarded", null, true);
            AnalyticsTracker.sendTextStats();
        }
        // Replies additionally record the fling being replied to.
        if (sendingBundle.getSequence() == 1) {
            AnalyticsTracker.setReplyFlingId(sendingBundle.getFlingId());
            AnalyticsTracker.setReplyAttribute("setNumberOfDiscardsBeforeSent", null);
        }
    }

    /**
     * Captures the view and converts it into an image.
     *
     * @param view view as input
     * @return bitmap as output
     */
    protected Bitmap captureView(View view) {
        // Type 2 gets ARGB_8888; other types use RGB_565, which has no alpha channel and uses half
        // the memory per pixel. The view must already be laid out, since createBitmap rejects a
        // zero width or height.
        Bitmap returnedBitmap;
        if (mediaType == 2)
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        else
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        int height = returnedBitmap.getHeight();

        // Captures taller than 1280 px are scaled down to 1280 with the aspect ratio kept, for
        // example 1440x2560 to 720x1280; the full-size bitmap is recycled.
        if (height > 1280) {

            Float heightRatio = 1280f / (float) height;
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(returnedBitmap, (int) (heightRatio * returnedBitmap.getWidth()), (int) (heightRatio * height), false);
            returnedBitmap.recycle();
            returnedBitmap = resizedBitmap;
        }

        return returnedBitmap;
    }

    /**
     * Counts a media fling unless it is text or has an empty thumbnail path, then hands the send
     * to ArchiveDatabase.sendThreadFling with the bundle's thumbnail and caption.
     */
    protected void saveFling(String mediaType, String fileName, String thumbnailUrl, String thumbnailPath, Double duration) {

        if (!mediaType.equalsIgnoreCase("text") && !thumbnailPath.isEmpty()) {
            Analytics.trackMediaFling();
        }

        ArchiveDatabase.sendThreadFling(sendingBundle.getThumbnailUrl(), sendingBundle.getCaption(),
                mediaType, thumbnailPath, fileName, thumbnailUrl, duration, sendingBundle, this);
    }

    /**
     * Bundling the flings for sending to the choosen receivers.
     *
     * @param mediaType    the fling's type: text, photo or video.
     * @param fileName     name of the fling file.
     * @param thumbnailUrl path of the thumbnail.
     * @param duration     duration of the fling.
     */
    protected void sendFling(String mediaType, String fileName, String thumbnailUrl, Double duration) {

        // Same media analytics as saveFling, but checked against thumbnailUrl.
        if (!mediaType.equalsIgnoreCase("text") && !thumbnailUrl.isEmpty()) {
            Analytics.trackMediaFling();
        }

        // Flow 0 creates the fling through the API. Other sequences log a reply when the bundle is
        // visible and go through ArchiveDatabase.sendThreadFling.
        if (sendingBundle.getSequence() == 0) {
            ApiClient.createFling(mediaType, fileName, thumbnailUrl, duration, new ApiCallback<FlingsCreateResponseModel>(this, true) {
                @Override
                public void success(FlingsCreateResponseModel model, Response response) {
                    onFlingCreated(model, response);
                }

                public void onFlingCreated(FlingsCreateResponseModel model, Response response) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_fling_sent), Toast.LENGTH_SHORT).show();
                    if (sendingBundle.getSequence() == 1)
                        finish();

                    if (Build.VERSION.SDK_INT >= 16) {
                        // Removed before markers are added, because each addView triggers a layout
                        // pass that would otherwise scroll the map back to the user's position.
                        horizontalScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollLayoutListener);
                    } else {
                        horizontalScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(scrollLayoutListener);
                    }

                    // One marker per returned receiver, then the receiver count is tracked and the
                    // returned flings are saved through EventBusRegistry.
                    for (int i = 0; i < model.getReceivers().size(); i++) {
                        FlingsCreateResponseModel.Receiver receiver = model.getReceivers().get(i);
                        addReceiverMarker(receiver);
                    }
                    Analytics.trackReceiverCount(model.getReceivers().size());

                    flingSent = true;

                    EventBusRegistry.saveFlings(model.getFlings());
                }

                @Override
                public String handleError(RetrofitError error) {
                    // On failure a text fling is still saved locally as sent. The message then
                    // depends on the error: network failure, 401 or 403, 422 with its error body,
                    // 5xx, or the default message.
                    if (mediaType.equalsIgnoreCase("text"))
                        saveSentFling(mediaType, fileName, thumbnailUrl, duration, null, null);
                    String msg = getResources().getString(R.string.retrofit_error_default_msg);
                    switch (error.getKind()) {
                        case NETWORK:
                            msg = getResources().getString(R.string.retrofit_error_network);
                            break;
                        case HTTP:

                            Response serverResponse = error.getResponse();
                            if (serverResponse != null) {
                                // Authorization failures open the sign-in screen in a fresh task,
                                // log out and return early, so this path skips the finish and
                                // MapClickedEvent below.
                                if (serverResponse.getStatus() == 401
                                        || serverResponse.getStatus() == 403) {
                                    msg = getResources().getString(R.string.retrofit_error_authorization);
                                    Intent signInIntent = new Intent(SendFlingActivity.this, SignActivity.class);
                                    signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(signInIntent);
                                    ApiClient.logout(SendFlingActivity.this);
                                    return msg;
                                } else if (serverResponse.getStatus() == 422) {
                                    Errors errors = (Errors) error.getBodyAs(Errors.class);
                                    if (errors != null) {
                                        msg = ErrorMessages.fromErrors(errors);
                                    }
                                } else if (serverResponse.getStatus() >= 500 && serverResponse.getStatus() < 600) {
                                    msg = getResources().getString(R.string.retrofit_error_server);
                                }
                            }
                    }
                    // Every error that is not an authorization failure closes the activity and
                    // posts MapClickedEvent(true).
                    finish();
                    bus.post(new MapClickedEvent(true));
                    return msg;
                }
            });
        } else {

            if (sendingBundle.getVisible()) {
                AnalyticsTracker.trackReply(sendingBundle, mediaType);
            }
            ArchiveDatabase.sendThreadFling(sendingBundle.getThumbnailUrl(), sendingBundle.getCaption(), mediaType, thumbnailUrl, fileName, null, duration, sendingBundle, this);

        }
    }

    protected void saveSentFling(String mediaType, String fileName, String thumbnailUrl, Double duration, final String mediaPath, String photoThumbPath) {

        // Flow 0 saves one sent fling tagged with the stored user first name and id; text passes
        // null file, duration and media path. In other flows the bundle's own fling is saved
        // first, only if it has a media type, and then the new one. The two calls swap their
        // boolean flags and put the bundle's fling id in different positions.
        if (sendingBundle.getSequence() == 0) {
            if (mediaType.equalsIgnoreCase("text"))
                EventBusRegistry.saveFling(mediaType, null, thumbnailUrl, null, "sent",
                        PreferenceUtils.getString(getApplicationContext(), "userFirstName"), PreferenceUtils.getString(getApplicationContext(), "userJid"), null);
            else
                EventBusRegistry.saveFling(mediaType, fileName, thumbnailUrl, duration, "sent",
                        PreferenceUtils.getString(getApplicationContext(), "userFirstName"), PreferenceUtils.getString(getApplicationContext(), "userJid"), mediaPath);
        } else {
            if (sendingBundle.getMediaType() != null) {
                ArchiveDatabase.saveThreadFling(sendingBundle.getThumbnailUrl(), sendingBundle.getCaption(),
                        sendingBundle.getMediaType(), sendingBundle.getMediaPath(),
                        sendingBundle.getThumbnailPath(), sendingBundle.getFileName(), sendingBundle.getDuration(),
                        false, true, sendingBundle.getFlingId(), null, this);
            }

            ArchiveDatabase.saveThreadFling(sendingBundle.getThumbnailUrl(), sendingBundle.getCaption(),
                    mediaType, thumbnailUrl, mediaPath, photoThumbPath, duration, true, false, null, sendingBundle.getFlingId(), this);

        }
    }

    protected void saveMediaFlings(File mediaFile, String mediaType, File thumbFile, String thumbPath, Double duration) {
        // Nothing is copied or saved when external storage is not writable.
        if (MediaFiles.isExternalStorageWritable()) {
            // One UTC timestamp with milliseconds names both copies; the "Media_" and "Thumbnail_"
            // prefixes tell them apart.
            String timestamp = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss.SSS");
            String mediaTimestamp = "Media_" + timestamp;
            File mediaDestFile = MediaFiles.createMediaFile(this, mediaTimestamp);
            // SaveMediaTask copies from the source file to the destination; saveSentFling is
            // called right after, with the destination paths.
            new SaveMediaTask(this).execute(mediaFile, mediaDestFile);
            Log.e("TAG", "media saving...");

            if (thumbFile != null) {
                String thumbTimestamp = "Thumbnail_" + timestamp;
                File thumbDestFile = MediaFiles.createMediaFile(this, thumbTimestamp);
                new SaveMediaTask(this).execute(thumbFile, thumbDestFile);
                Log.e("TAG", "thumbnail saving...");
                saveSentFling(mediaType, null, thumbPath, duration, mediaDestFile.getPath(), thumbDestFile.getPath());
            } else
                saveSentFling(mediaType, null, thumbPath, duration, mediaDestFile.getPath(), null);
        }
    }

    /**
     * getting the type of the fling
     *
     * @return the type of the fling
     */
    protected abstract int getMediaType();

    /**
     * Called after the spring-back animation once the live layout is visible again.
     */
    protected abstract void onSwipeReset();

    /**
     * Called after the tap bounce, when no drag took place.
     */
    protected abstract void onSwipeCancelled();

    /**
     * Called when a committed swipe's animation ends, in both flows; in flow 1 finish follows
     * immediately.
     */
    protected abstract void onFlingAnimationEnd();

    /**
     * No-op hooks, called from updateKeyboardHeight when the raw height shrinks or grows across
     * the visible state.
     */
    protected void onKeyboardHidden() {
    }

    protected void onKeyboardShown() {
    }

    @Subscribe
    public void onExitDialogEvent(ExitDialogEvent event) {
        ScreenUtils.hideKeyboard(this);
        // A confirmed discard is remembered, so later back presses skip the dialog; it is then
        // logged and the activity closes without animation. A refusal only dismisses the dialog.
        if (event.confirmed) {
            PreferenceUtils.putBoolean(this, "discard_dialog_seen", true);
            discardDialog.dismiss();
            recordDiscard();
            finish();
            overridePendingTransition(0, 0);
        } else
            discardDialog.dismiss();
    }
}
