package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import com.elrovex.fling.R;

/**
 * Video view that draws the caption's gradient bar over the video itself, centred on touchY, for
 * devices where the caption cannot carry it as its background.
 */
public class FallbackVideoView extends ChatVideoView {

    private final Drawable bar;

    public FallbackVideoView(Context context, String path, int barHeight, MediaPlayer.OnPreparedListener preparedListener) {
        super(context, path, preparedListener);
        this.barHeight = barHeight;
        bar = context.getResources().getDrawable(R.drawable.fling_gradient);
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (displayBar) {
            bar.setBounds(0, (int) (touchY - barHeight / 2), getWidth(), (int) (touchY + barHeight / 2));
            bar.draw(canvas);
        }
    }
}
