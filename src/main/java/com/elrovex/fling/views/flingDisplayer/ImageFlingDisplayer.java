/*
 * Shows an image fling through a ViewWithImageMaskAndGradientBar. display checks whether the fling
 * has caption text and a source, then either reports at once when there is no source, or lets
 * Glide decode a bitmap, hands it to the view, and then tells the listener. Bar height and centre
 * pass straight to the view.
 */
package com.elrovex.fling.views.flingDisplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elrovex.fling.R;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.views.ViewWithImageMaskAndGradientBar;

/**
 * Shows an image fling full screen with the gradient bar behind its caption; a text fling, which
 * has no picture, shows nothing here.
 */
public class ImageFlingDisplayer extends FlingDisplayer {

    private final ViewWithImageMaskAndGradientBar imageView;

    public ImageFlingDisplayer(Activity activity) {
        super(activity);
        imageView = new ViewWithImageMaskAndGradientBar(activity);
    }

    @Override
    public void display(final FlingDbModel fling, final FlingDisplayListener listener) {
        // A caption counts only when it is non-null and non-empty. For example, "" gives false, so
        // no gradient bar is drawn behind the picture.
        final boolean hasCaption = fling.getMediaText() != null && fling.getMediaText().length() > 0;
        final String source = getSource(fling);
        // A text fling has no picture to wait for: it is shown at once, its text alone.
        imageView.setAlpha(source == null ? 0f : 1f);
        // Without a source Glide is never called, and the view stays at alpha 0.
        if (source == null) {
            listener.onDisplayShown(true);
            return;
        }
        Glide.with(activity)
                .load(source)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        // The gradient bar is drawn only behind a caption. The decoded bitmap is
                        // then passed to the view with the fling_gradient drawable.
                        imageView.setDrawGradientBar(hasCaption);
                        imageView.setMaskScaled(bitmap, R.drawable.fling_gradient, true);
                        listener.onDisplayShown(true);
                    }
                });
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void hide() {
        // Only visibility changes here; the bitmap and alpha stay. display sets alpha on every
        // call, so a reused view starts from a known alpha.
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBarHeight(int barHeight) {
        imageView.setBarHeight(barHeight);
    }

    @Override
    public void setCenterY(float centerY) {
        imageView.setCenterY(centerY);
    }
}
