/*
 * A progress bar that fills left to right over CameraCommonFragment.MAX_VIDEO_LENGTH milliseconds,
 * with a white square marking the leading edge of the fill. restart records the start time and
 * redraws. Each onDraw computes the elapsed fraction, draws, and invalidates itself, so the bar
 * redraws every frame. Once the elapsed time passes the limit and a listener is set, onDraw calls
 * the listener instead of drawing and stops the redraw loop. Without a listener it keeps drawing
 * past full width. Paints are created on the first draw.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elrovex.fling.R;
import com.elrovex.fling.features.compose.CameraCommonFragment;

public class VideoRecordProgress extends View {

    private Paint paintRed;
    private Paint paintWhite;

    private boolean initialized = false;

    /**
     * Stays 0 until restart is called. Before that the elapsed time equals the whole clock value,
     * so it is already past the limit.
     */
    private long timeStarted;

    private VideoTimeLimitReachedListener listener;

    public VideoRecordProgress(Context context) {
        super(context);
    }

    public VideoRecordProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecordProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoRecordProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void restart() {
        timeStarted = System.currentTimeMillis();
        invalidate();
    }

    /**
     * Holds one listener; a second call replaces the first.
     */
    public void addListener(VideoTimeLimitReachedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            initialize();
            initialized = true;
        }

        long millis = System.currentTimeMillis();

        // If the limit were 10000 ms, 2500 ms elapsed would give 0.25, and a 1080-pixel-wide
        // canvas would fill 270 pixels.
        float progress = ((float)(millis - timeStarted)) / CameraCommonFragment.MAX_VIDEO_LENGTH;

        // In this branch nothing is drawn and no invalidate is issued, so the listener fires on
        // this frame and the loop stops unless something else redraws the view.
        if (System.currentTimeMillis() - timeStarted > CameraCommonFragment.MAX_VIDEO_LENGTH && listener != null) {
            listener.onVideoTimeLimitReached();
        } else {

            float progressWidth = progress * canvas.getWidth();
            canvas.drawRect(0, 0, progressWidth, canvas.getHeight(), paintRed);
            // The marker is as wide as the bar is tall, which makes it a square.
            canvas.drawRect(progressWidth, 0, progressWidth + canvas.getHeight(), canvas.getHeight(), paintWhite);

            // Invalidating from onDraw schedules the next frame, which keeps the bar moving
            // without a timer.
            invalidate();
        }


    }

    private void initialize() {
        paintRed = new Paint();
        paintRed.setColor(ContextCompat.getColor(getContext(), R.color.red_secondary));

        paintWhite = new Paint();
        paintWhite.setColor(0xffffffff);
    }

    public interface VideoTimeLimitReachedListener {
        void onVideoTimeLimitReached();
    }

}
