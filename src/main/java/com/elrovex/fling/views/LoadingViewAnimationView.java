/*
 * Plays a sprite-sheet animation. At construction it decodes a bitmap and uses Gson to parse a
 * JSON frame list giving each frame's rectangle in the sheet. Each onDraw copies the current
 * frame's rectangle, stretched over the whole canvas, advances to the next frame with wrap-around,
 * and posts the next invalidate so that draws come about 30 times per second. Every constructor
 * throws IOException from loading the JSON.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.Gson;
import com.elrovex.fling.R;
import com.elrovex.fling.views.refreshListView.headerView.PullToRefreshAnimationView;
import com.elrovex.fling.views.refreshListView.headerView.data.Frame;
import com.elrovex.fling.views.refreshListView.headerView.data.FrameRect;
import com.elrovex.fling.views.refreshListView.headerView.data.FramesContainer;

import java.io.IOException;
import java.util.List;

public class LoadingViewAnimationView extends View {
    private Bitmap spriteSheet;
    private int frame;
    private long lastFrameTime;
    private List<Frame> frames;
    /**
     * Integer division gives 33 ms per frame.
     */
    private final int frameTime = 1000 / 30;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingViewAnimationView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                             final int defStyleRes) throws IOException {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public LoadingViewAnimationView(final Context context, final AttributeSet attrs, final int defStyleAttr) throws IOException {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadingViewAnimationView(final Context context, final AttributeSet attrs) throws IOException {
        super(context, attrs);
        init();
    }

    public LoadingViewAnimationView(final Context context) throws IOException {
        super(context);
        init();
    }

    private void init() throws IOException {
        spriteSheet = BitmapFactory.decodeResource(getResources(), R.drawable.loading_plane);
        String json = PullToRefreshAnimationView.loadJson(getContext(), R.raw.loading_plane);

        Gson gson = new Gson();
        FramesContainer data = gson.fromJson(json, FramesContainer.class);

        frames = data.getFrames();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        long currentTime = System.currentTimeMillis();
        long nextTime;

        // If more than 33 ms have passed since the last draw, the next frame is requested at once;
        // otherwise it waits out the remainder. For example, a draw 20 ms after the previous one
        // waits 13 ms. Because lastFrameTime starts at 0, the first draw uses no delay.
        if (currentTime - lastFrameTime > frameTime) {
            nextTime = 0;
        } else {
            nextTime = frameTime - (currentTime - lastFrameTime);
        }

        // Recorded before drawing, so the interval is measured between the starts of successive
        // draws.
        lastFrameTime = currentTime;
        FrameRect frameData = frames.get(frame).getFrame();

        // The source rectangle runs from (x, y) to (x+w, y+h) in sprite-sheet pixels.
        Rect frameToCut = new Rect(frameData.getX(), frameData.getY(), frameData.getX() + frameData.getW(),
                frameData.getY() + frameData.getH());
        Rect whereToDraw = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawBitmap(spriteSheet, frameToCut, whereToDraw, null);
        frame++;
        // Wraps back to the first frame after the last one, so the animation loops.
        if (frame == frames.size()) {
            frame = 0;
        }
        // waits the rest of the frame time and then invalidates, which calls onDraw for the next frame
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, nextTime);
    }
}
