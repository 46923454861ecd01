package com.elrovex.fling.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Plays one fling video from a path or URL, filling its parent. The given listener is told when
 * the video is prepared; on the send screen the video loops. The caption bar values are kept for
 * subclasses that draw the bar themselves.
 */
public class ChatVideoView extends VideoView implements VideoPlayerView {

    private MediaPlayer mediaPlayer;
    private boolean fromSendActivity = false;

    protected float touchY;
    protected float barHeight;
    protected boolean displayBar = false;

    public ChatVideoView(Context context, String path, final MediaPlayer.OnPreparedListener preparedListener) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setLooping(fromSendActivity);
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        if (path != null) {
            setVideoPath(path);
        }
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void release() {
        stopPlayback();
        mediaPlayer = null;
    }

    @Override
    public void setIsFromSendActivity(boolean isFromSendActivity) {
        this.fromSendActivity = isFromSendActivity;
    }

    @Override
    public void setTouchY(float touchY) {
        this.touchY = touchY;
        invalidate();
    }

    @Override
    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    @Override
    public void setDisplayBar(boolean displayBar) {
        this.displayBar = displayBar;
        invalidate();
    }
}
