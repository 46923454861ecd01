/*
 * Fetches one page of a fling feed on the IntentService worker thread, stores it through the
 * database helper and posts the outcome on the EventBus. Each intent names a feed type and whether
 * to paginate. The next-page link is kept in Remember preferences under a key per feed type, read
 * before the request and rewritten or removed after it. Each fling's media, sender and reflinger
 * are stored before the fling itself. A FlingsFetchEvent reports the number of created flings and
 * whether the feed has ended, while a RetrofitError yields a FlingsFetchFailEvent instead.
 */
package com.elrovex.fling.app.services;

import android.app.IntentService;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.tumblr.remember.Remember;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.FlingsFetchEvent;
import com.elrovex.fling.app.events.FlingsFetchFailEvent;
import com.elrovex.fling.data.DatabaseHelper;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.network.api.FlingApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class FlingsFetchService extends IntentService {

    /**
     * if this is to be paginated
     */
    private boolean paginate = false;

    public FlingsFetchService(String name) {
        super(name);
    }

    public FlingsFetchService() {
        super("FlingsFetchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on every intent so the preference store is ready before next_href is read below.
        Remember.init(getApplicationContext(), "com.elrovex.fling.prefs");

        // Stays 0 when the intent is null; with a non-null intent a missing "type" extra also
        // gives 0.
        int feed_type = 0;

        if (intent != null) {
            paginate = intent.getBooleanExtra("paginate", false);
            feed_type = intent.getIntExtra("type", 0);
        }
        // The key is per feed, e.g. feed type 1 reads "next_href.1"; null means no next page is
        // stored.
        String next_href = Remember.getString("next_href." + feed_type, null);
        UniversalFlingApiModel flings = new UniversalFlingApiModel();
        try {
            // A pagination request without a stored link falls back to a fresh first-page fetch.
            if (paginate && next_href != null) {
                // Paginate network request.
                flings = FlingApi.paginateSync(next_href);
            } else {
                // Only the world and following feeds have a first-page request here; any other
                // type keeps the empty model created above.
                if (feed_type == DBFling.TYPE_WORLD_FEED) {
                    // Create a synchronous network request.
                    flings = FlingApi.getFlingsSync();
                } else if (feed_type == DBFling.TYPE_FOLLOWING_FEED) {
                    // Create a synchronous network request.
                    flings = FlingApi.getFollowingFlingsSync();
                }
            }
            // Successful request.
            int new_flings = 0;
            int updated_flings = 0;

            ArrayList<Integer> newFlingIds = new ArrayList<>();

            DatabaseHelper dbHelper = FlingApp.getDbHelper();

            // createIfNotExists returns the stored row, so each fling is linked to saved media and
            // user rows before it is written itself.
            for (DBFling fling : flings.getFlings()) {
                fling.setMedia(dbHelper.getMediaDao().createIfNotExists(fling.getMedia()));
                fling.setSender(dbHelper.getUserDao().createIfNotExists(fling.getSender()));
                fling.setReflinger(dbHelper.getUserDao().createIfNotExists(fling.getReflinger()));

                fling.addFeed(feed_type); // Add feed type to a fling.
                Dao.CreateOrUpdateStatus status = dbHelper.getFlingDao().createOrUpdate(fling, feed_type);
                // If this fling has been updated, track our updated flings.
                if (status.isUpdated()) {
                    ++updated_flings;
                }
                // If this fling has been created, track our new flings.
                if (status.isCreated()) {
                    newFlingIds.add(fling.getId());
                    ++new_flings;
                }
            }

            String nextHref = flings.getMeta().getNextHref();

            if (nextHref != null) {
                if (paginate) {
                    // Save our new link for the next page.
                    Remember.putString("next_href." + feed_type, nextHref);
                } else {
                    // On a first-page fetch, a page made only of new flings (e.g. 20 created, 0
                    // updated) removes from this feed every local fling not on the page and
                    // restarts pagination from this page's link. If any fling was updated (e.g. 18
                    // created, 2 updated) or none were created, local flings and the stored link
                    // are left as they were.
                    if (new_flings > 0 && updated_flings == 0) {
                        List<DBFling> flingsOnFeed = dbHelper.getFlingDao().queryForFeedExcluding(feed_type, newFlingIds);
                        for (DBFling fling : flingsOnFeed) {
                            FlingManager.deleteFlingFromFeedLocally(fling, feed_type);
                        }
                        // Save our new link for the next page.
                        Remember.putString("next_href." + feed_type, nextHref);
                    }
                }
            } else {
                // remove next_href to stop fetching next flings.
                Remember.remove("next_href." + feed_type);
            }


            // publish event.
            EventBus.getDefault().post(new FlingsFetchEvent(feed_type, new_flings, nextHref == null));
        } catch (RetrofitError retrofitError) {
            // Only Retrofit errors are reported; the paginate flag lets listeners tell a failed
            // next-page load from a failed first-page refresh.
            retrofitError.printStackTrace();
            EventBus.getDefault().post(new FlingsFetchFailEvent(feed_type, paginate, retrofitError));

        }
    }
}
