package com.elrovex.fling.views;

import android.media.MediaPlayer;

/**
 * A video view playing one fling video, with the caption bar that goes with it: the bar is drawn
 * around touchY, barHeight high, while displayBar is on.
 */
public interface VideoPlayerView {

    MediaPlayer getMediaPlayer();

    void start();

    void pause();

    void stopPlayback();

    void release();

    void setIsFromSendActivity(boolean isFromSendActivity);

    void setTouchY(float touchY);

    void setBarHeight(float barHeight);

    void setDisplayBar(boolean displayBar);

    void bringToFront();
}
