/*
 * Event posted when a flings fetch fails, holding the feed type, whether the failed request was
 * paginating, and the Retrofit error.
 */
package com.elrovex.fling.app.events;

import retrofit.RetrofitError;

public class FlingsFetchFailEvent {
    public final int feed_type;
    public final boolean paginating;
    public final RetrofitError error;

    public FlingsFetchFailEvent(int feed_type, boolean paginating, RetrofitError error) {
        this.feed_type = feed_type;
        this.paginating = paginating;
        this.error = error;
    }
}
