package com.elrovex.fling.views;

import com.elrovex.fling.db.models.FlingDbModel;

/**
 * Told what happens to a fling preview: it was closed, it went behind the full-screen view (while
 * its image loads), or its fling was done with (once the image is in).
 */
public interface FlingPreviewListener {

    void onPreviewClosed();

    void onPreviewHidden();

    void onFlingDismissed(FlingDbModel fling);
}
