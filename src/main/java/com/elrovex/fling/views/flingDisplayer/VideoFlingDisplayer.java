package com.elrovex.fling.views.flingDisplayer;

import android.app.Activity;
import android.view.View;

import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.views.CustomVideoFlingRelativeLayout;

/**
 * Shows a video fling in the manager's video layout, which plays it with its own caption and
 * reports back once playback has started.
 */
public class VideoFlingDisplayer extends FlingDisplayer {

    private final CustomVideoFlingRelativeLayout videoLayout;

    public VideoFlingDisplayer(Activity activity, CustomVideoFlingRelativeLayout videoLayout) {
        super(activity);
        this.videoLayout = videoLayout;
    }

    @Override
    public void display(FlingDbModel fling, FlingDisplayListener listener) {
        videoLayout.bindModel(fling, listener);
    }

    @Override
    public View getView() {
        return videoLayout;
    }

    @Override
    public void hide() {
        videoLayout.releaseVideoView();
    }

    @Override
    public void setBarHeight(int barHeight) {
    }

    @Override
    public void setCenterY(float centerY) {
    }
}
