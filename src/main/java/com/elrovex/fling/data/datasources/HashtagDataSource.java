/*
 * Feeds a viewer the flings tagged with one hashtag; they are loaded from the API in pages into
 * one list that currentIndex walks. The constructor starts the first load and shows an intro
 * overlay. Each tap advances the index through showNextFling and requests the next page via
 * nextHref once the end of the list is near. If a tap runs past the end while a page is loading,
 * waitingForNext holds it and the load callback replays it, so each callback clears loadingIndex
 * before checking that flag.
 */
package com.elrovex.fling.data.datasources;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.FlingPresenter;
import com.elrovex.fling.utils.Mixpanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.grantland.widget.AutofitHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HashtagDataSource implements FlingDisplayerDataSource {

    /**
     * Pagination starts once flings.size() - currentIndex drops to this value or below; with 20
     * flings that happens from index 17 on.
     */
    private final static int START_PAGINATING_INDEX_FROM_END = 3;

    @Bind(R.id.hashtag_story_intro_hashtag)
    TextView hashtagTextView;

    @Bind(R.id.hashtag_story_intro_purple_hashtag)
    ImageView purpleHashtag;

    /**
     * True while the first load or a page request is in flight; showNextFling uses it to choose
     * between ending the story and waiting.
     */
    private boolean loadingIndex = false;
    /**
     * Set when a tap ran past the list during a load. While it is true, further taps do nothing
     * until a callback clears it and shows the next fling.
     */
    private boolean waitingForNext = false;

    private final ArrayList<DBFling> flings = new ArrayList<>();

    /**
     * Keeps the first DBUser object seen for each sender id, so flings by one sender return a
     * shared instance; it is cleared whenever a new page arrives.
     */
    private final HashMap<Integer, DBUser> userCache = new HashMap<>();
    /**
     * Starts at -1 so the first showNextFling moves to index 0.
     */
    private int currentIndex = -1;
    /**
     * Empty until the first load answers; paginate does nothing while it is null or empty.
     */
    private String nextHref = "";

    private final String currentHashtag;
    private final FlingPresenter presenter;

    public HashtagDataSource(Context context, FlingPresenter presenter, String currentHashtag, boolean showRedBackground){
        this.presenter = presenter;
        this.currentHashtag = currentHashtag;
        // The request starts before the overlay is built, and its result arrives later through the
        // callback.
        load(currentHashtag);

        View overlay = LayoutInflater.from(context).inflate(R.layout.hashtag_story_intro, null);
        ButterKnife.bind(this, overlay);

        if (showRedBackground) {
            overlay.setBackgroundColor(ContextCompat.getColor(context, R.color.red_secondary));
        }
        // Shows the upper-cased hashtag inside the cover title string; AutofitHelper then shrinks
        // the text to fit the view.
        hashtagTextView.setText(context.getString(R.string.hashtag_story_cover_title, currentHashtag.toUpperCase()));
        AutofitHelper.create(hashtagTextView);

        presenter.onShowOverlay(overlay);
        Mixpanel.hashtagStoryStarted(FlingApp.getContext(), currentHashtag);
    }

    /**
     * With skipCurrentIndexIncreasing true the index is not advanced; the load callbacks use this
     * to replay a tap that already advanced it.
     */
    private void showNextFling(boolean skipCurrentIndexIncreasing){
        if(!waitingForNext){
            if(!skipCurrentIndexIncreasing) {
                currentIndex++;
            }
            // An index equal to the list size means the tap ran past the last fling. With no load
            // running, the index is stepped back so the last fling stays current and the viewer is
            // told all were seen. During a load it stays at the size and the tap waits. Example: a
            // tap before the first load returns moves -1 to 0 with an empty list, so it waits.
            if (currentIndex == flings.size() && !loadingIndex) {
                currentIndex--;
                presenter.onViewedAll();
            } else if (currentIndex == flings.size() && loadingIndex) {
                presenter.onLoadStart(null);
                waitingForNext = true;
            } else {
                DBFling fling = getCurrentFling();
                presenter.onLoadStart(fling.getMedia());
                // A fling without media still gets onLoadStart with null but no onLoadFull.
                if (fling.getMedia()!=null) {
                    presenter.onLoadFull(fling.getMedia(),getCurrentUser(), fling.getHashtags());
                }
            }
        }
    }

    private void load(String hashtag){
        loadingIndex = true;
        FlingApi.getHashtagStory(hashtag, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel flingApiModel, Response response) {
                // The first page replaces the list, whereas paginate appends.
                flings.clear();
                flings.addAll(flingApiModel.getFlings());
                loadingIndex = false;
                nextHref = flingApiModel.getMeta().getNextHref();

                // The held tap is replayed without advancing again. Because loadingIndex is
                // already false, an empty page ends the story instead of waiting once more.
                if(waitingForNext){
                    waitingForNext = false;
                    showNextFling(true);
                }
                // Called only on success; a failed first load sends no completion notice.
                presenter.onInitialLoadComplete();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list is left as it was, so a replayed tap past the end now
                // reports every fling as viewed.
                loadingIndex = false;

                if(waitingForNext){
                    waitingForNext = false;
                    showNextFling(true);
                }
            }
        });
    }

    private void paginate(){
        if(nextHref != null && nextHref.length()>0){
            loadingIndex = true;

            FlingApi.paginate(nextHref, new Callback<UniversalFlingApiModel>() {
                @Override
                public void success(UniversalFlingApiModel flingApiModel, Response response) {
                    // Dropped senders are refilled by getCurrentUser from each fling's own sender
                    // object.
                    userCache.clear();
                    flings.addAll(flingApiModel.getFlings());
                    nextHref = flingApiModel.getMeta().getNextHref();
                    loadingIndex = false;

                    if(waitingForNext){
                        waitingForNext = false;
                        showNextFling(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingIndex = false;

                    if(waitingForNext){
                        waitingForNext = false;
                        showNextFling(true);
                    }
                }
            });
        }
    }

    @Override
    public DBFling getCurrentFling() {
        // Null before the first tap, at index -1, and while the index sits at the list size during
        // a wait.
        return (currentIndex>=0 && currentIndex<flings.size()) ? flings.get(currentIndex) : null;
    }

    @Override
    public String getCurrentHashtag() {
        return currentHashtag;
    }

    @Override
    public String getUrlAtOffset(int index) {
        // The offset is relative to currentIndex, so 0 is the current fling and 1 the next; a
        // position at or past the end yields null.
        DBFling fling = (currentIndex+index<flings.size()) ? flings.get(currentIndex+index) : null;
        return (fling != null && fling.getMedia() != null) ? fling.getMedia().getUrl() : null;
    }

    @Override
    public String getProgressiveUrlAtOffset(int index) {
        DBFling fling = (currentIndex+index<flings.size()) ? flings.get(currentIndex+index) : null;
        return (fling != null && fling.getMedia() != null) ? fling.getMedia().getThumbnails().get("progressive") : null;
    }

    @Override
    public boolean onTap() {
        if(!loadingIndex) {
            // Counts from the current index to the end: with 10 flings and currentIndex 7 it is 3,
            // so the next page is requested before the viewer reaches the last fling. This runs
            // before showNextFling so the request is already under way.
            int startIndex = flings.size() - currentIndex;
            if (startIndex <= START_PAGINATING_INDEX_FROM_END && nextHref != null) {
                paginate();
            }
        }
        showNextFling(false);
        return true;
    }

    @Override
    public void onBlock() {
        // Starts one past the current fling, so only later flings by the same sender are removed
        // and the current one stays; onTap then moves past it.
        Iterator<DBFling> iterator = flings.listIterator(currentIndex + 1);
        while (iterator.hasNext()){
            if (iterator.next().getSender().getId().equals(getCurrentUser().getId())){
                iterator.remove();
            }
        }
        onTap();
    }

    @Override
    public void onReport() {
        FlingManager.reportFling(getCurrentFling().getId(), "false", null, "");
    }

    @Override
    public void onLoadedFull() {
        // A view is counted only while a fling is current.
        if (getCurrentFling() != null) {
            FlingManager.flingViewed(getCurrentFling(), "false", true);
            Mixpanel.track(FlingApp.getContext(), "Hashtag Story - Fling Viewed");
        }
    }

    @Override
    public void onHide() {
        // currentIndex + 1 is the count reached. At the end the index was stepped back; while
        // waiting it stands at the list size, which is then the count.
        Mixpanel.hashtagStoryEnded(FlingApp.getContext(), waitingForNext ? currentIndex : currentIndex+1);
    }

    @Override
    public boolean isCurrentFlingText() {
        DBFling fling = getCurrentFling();
        return fling != null && fling.getMedia() != null && fling.getMedia().isText();
    }

    @Override
    public int getMixpanelSourceType() {
        return 5;
    }

    @Override
    public boolean supportsReactions() {
        return true;
    }

    @Override
    public DBUser getCurrentUser() {
        DBUser sender;
        // Null when there is no current fling or it has no sender.
        if (getCurrentFling() != null && getCurrentFling().getSender() != null) {
            // A cached instance wins over the fling's own sender object, so flings by one sender
            // on the current page share the first instance seen.
            if (userCache.containsKey(getCurrentFling().getSender().getId())) {
                sender = userCache.get(getCurrentFling().getSender().getId());
            } else {
                sender = getCurrentFling().getSender();
                userCache.put(sender.getId(), sender);
            }
        } else {
            sender = null;
        }
        return sender;
    }

}
