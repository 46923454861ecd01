package com.elrovex.fling.adapters;

import com.elrovex.fling.db.models.FlingDbModel;

/**
 * Runs when a row of the public flings list has been held for the long-press timeout: the fling
 * is shown until the finger is lifted, which the adapter then reports as its removal.
 */
class LongPressTask implements Runnable {

    private final PublicFlingsAdapter adapter;
    private final FlingDbModel model;

    LongPressTask(PublicFlingsAdapter adapter, FlingDbModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void run() {
        adapter.longPressed = true;
        adapter.host.onFlingViewed(model);
    }
}
