package com.elrovex.fling.views.flingDisplayer;

import android.app.Activity;
import android.view.View;

import com.elrovex.fling.db.models.FlingDbModel;

/**
 * Shows the media of one kind of fling inside a FlingDisplayManager. Sent flings are shown from
 * their URL, others from the file kept while offline.
 */
public abstract class FlingDisplayer {

    protected final Activity activity;

    protected FlingDisplayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts showing the fling; the listener is told once it is on screen.
     */
    public abstract void display(FlingDbModel fling, FlingDisplayListener listener);

    public abstract View getView();

    public abstract void hide();

    /**
     * Height of the caption bar drawn over the media.
     */
    public abstract void setBarHeight(int barHeight);

    /**
     * Vertical centre of the caption, where the bar is drawn.
     */
    public abstract void setCenterY(float centerY);

    protected String getSource(FlingDbModel fling) {
        return fling.isSent() ? fling.getMediaUrl() : fling.getMediaPathWhenOffline();
    }
}
