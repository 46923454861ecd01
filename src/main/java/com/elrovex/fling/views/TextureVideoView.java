/*
 * Plays one video into this view's texture through a single MediaPlayer, which each setDataSource
 * creates or resets and then prepares asynchronously. Playback needs three flags: isVideoPrepared
 * from the prepared callback, isViewAvailable from the surface callbacks, and isPlayCalled from
 * play, pause and stop. Whichever of play, onPrepared or onSurfaceTextureAvailable finds the other
 * two set starts the player. The State field lets pause and stop touch only a running player.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.elrovex.fling.utils.LogUtils;

/**
 * TextureView that plays one video with a MediaPlayer, scaled to fill the view (centre crop).
 * play() may be called before the video is prepared or the surface exists; playback starts once
 * both are ready. A data source that cannot be opened is reported to the OnErrorListener.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Optional callbacks: onVideoPrepared runs after each prepareAsync completes, and onVideoEnd
     * runs when the player reports completion.
     */
    public interface MediaPlayerListener {

        void onVideoPrepared();

        void onVideoEnd();
    }

    /**
     * UNINITIALIZED after a new source or a release, PLAY while started, PAUSE and STOP after
     * pause or stop, END after completion; only PLAY counts as playing.
     */
    private enum State {
        UNINITIALIZED, PLAY, PAUSE, STOP, END
    }

    private MediaPlayer mediaPlayer;
    /**
     * The surface of the view's texture while it exists; a player created later is given it.
     */
    private Surface surface;
    private MediaPlayerListener listener;
    private MediaPlayer.OnErrorListener onErrorListener;

    private State state = State.UNINITIALIZED;
    private boolean looping;
    private boolean isDataSourceSet;
    private boolean isVideoPrepared;
    private boolean isViewAvailable;
    /**
     * Set by play and cleared by pause and stop, so a play issued before preparation is honoured
     * once the video is ready.
     */
    private boolean isPlayCalled;

    private float videoWidth;
    private float videoHeight;

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }

    // region data source
    public void setDataSource(String path) {
        // Runs before the try, so the player exists when onDataSourceFailed hands it to the error
        // listener.
        initPlayer();
        try {
            mediaPlayer.setDataSource(path);
            onDataSourceSet();
        } catch (Exception e) {
            onDataSourceFailed(e);
        }
    }

    public void setDataSource(Context context, Uri uri) {
        initPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            onDataSourceSet();
        } catch (Exception e) {
            onDataSourceFailed(e);
        }
    }

    public void setDataSource(AssetFileDescriptor afd) {
        initPlayer();
        try {
            // The inner finally closes the descriptor whether or not setDataSource throws; a
            // failing close also lands in the outer catch.
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            onDataSourceSet();
        } catch (Exception e) {
            onDataSourceFailed(e);
        }
    }

    /**
     * Reuses the player if there is one, so a new source replaces the old video.
     */
    private void initPlayer() {
        // reset drops the previous source and returns the player to its idle state, so the same
        // instance can take a new one.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        // The surface callback fires only when the texture appears, so a player created after that
        // must be given the existing surface here.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        isVideoPrepared = false;
        isPlayCalled = false;
        state = State.UNINITIALIZED;
    }

    private void onDataSourceSet() {
        isDataSourceSet = true;
        prepare();
    }

    private void onDataSourceFailed(Exception e) {
        LogUtils.logException(e);
        isDataSourceSet = false;
        if (onErrorListener != null) {
            // Reported as MEDIA_ERROR_UNKNOWN with extra 0; because isDataSourceSet is now false,
            // play ignores later calls.
            onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void prepare() {
        // Applies the looping flag stored by setLooping, which may have been called before any
        // player existed.
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                updateTextureViewSize();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = State.END;
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false when there is no listener lets MediaPlayer go on to its
                // completion listener, which sets END and calls onVideoEnd.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isVideoPrepared = true;
                // If play came first and the surface exists, playback starts now; otherwise play
                // or onSurfaceTextureAvailable starts it later.
                if (isPlayCalled && isViewAvailable) {
                    startPlayer();
                }
                if (listener != null) {
                    listener.onVideoPrepared();
                }
            }
        });
        mediaPlayer.prepareAsync();
    }
    // endregion

    // region playback
    public void play() {
        // Without a source there is no player to start, so the request is not even remembered.
        if (!isDataSourceSet) {
            return;
        }
        isPlayCalled = true;
        // The PLAY check avoids calling start twice; in any other state start is called again.
        if (isVideoPrepared && isViewAvailable && state != State.PLAY) {
            startPlayer();
        }
    }

    private void startPlayer() {
        state = State.PLAY;
        mediaPlayer.start();
    }

    public void pause() {
        isPlayCalled = false;
        // Only a running player is paused; in any other state only the pending play request is
        // cancelled.
        if (state == State.PLAY) {
            state = State.PAUSE;
            mediaPlayer.pause();
        }
    }

    /**
     * Stops playback and rewinds; play starts the video again from the beginning.
     */
    public void stop() {
        isPlayCalled = false;
        // The player is touched only once it is prepared; before that, only the flags change.
        if (isVideoPrepared) {
            if (state == State.PLAY) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
        }
        // STOP is not PLAY, so the next play calls start again from position 0.
        state = State.STOP;
    }

    /**
     * Pauses on the first frame, ready to play again.
     */
    public void resetToStart() {
        pause();
        seekTo(0);
    }

    public void seekTo(int milliseconds) {
        if (isVideoPrepared) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    public boolean isPlaying() {
        return state == State.PLAY;
    }

    /**
     * Length of the video in ms, 0 until it is prepared.
     */
    public int getDuration() {
        return isVideoPrepared ? mediaPlayer.getDuration() : 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Frees the player; the view plays nothing until a new data source is set.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // With isDataSourceSet false, play returns early until a setDataSource call creates a new
        // player.
        isDataSourceSet = false;
        isVideoPrepared = false;
        isPlayCalled = false;
        state = State.UNINITIALIZED;
    }
    // endregion

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * Scales the texture so the video covers the whole view, cropping what overflows around the
     * centre.
     */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // A zero size means the video size or the layout is not known yet; a later size callback
        // retries.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // The texture is stretched to fill the view, so these factors restore the video's aspect
        // ratio at the larger cover scale. Example: view 1080x1920, video 1280x720, scale =
        // max(0.84, 2.67) = 2.67. Then scaleX = 1280*2.67/1080 ≈ 3.16 and scaleY = 720*2.67/1920 =
        // 1, so the width overflows and is cropped evenly about the centre.
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    // region SurfaceTextureListener
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        isViewAvailable = true;
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            // Playback starts here only if play and preparation both came before the surface.
            if (isVideoPrepared && isPlayCalled && state != State.PLAY) {
                startPlayer();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTextureViewSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaching the player before releasing the Surface stops it from rendering into a
        // released surface.
        isViewAvailable = false;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        this.surface.release();
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself; a new one arrives
        // through onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    // endregion
}
