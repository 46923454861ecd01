/*
 * Feeds a viewer the reactions to one fling; they are loaded from the API in pages and walked by
 * currentIndex much as the hashtag source walks flings. Here the constructor already marks a tap
 * as waiting, so the first reaction shows as soon as the first load returns. A tap past the end
 * during a load steps the index back and sets waitingForNext, and the callback replays it by
 * advancing again. Blocking just skips ahead, and the source reports no fling, no hashtag and no
 * reaction support.
 */
package com.elrovex.fling.data.datasources;

import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBReaction;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.FlingPresenter;
import com.elrovex.fling.utils.Mixpanel;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReactionDataSource implements FlingDisplayerDataSource {

    public interface ViewListener{
        void viewedReactionsNumber(int numberOfViewedReactions);
    }

    private boolean loadingIndex = false;
    private boolean waitingForNext = false;

    /**
     * Replaced by the first load and appended to by each page.
     */
    private final ArrayList<DBReaction> reactions = new ArrayList<>();
    private final FlingPresenter presenter;

    /**
     * Starts at -1, so the first showNextReaction moves to 0.
     */
    private int currentIndex = -1;
    /**
     * Passed to Mixpanel each time a reaction is shown.
     */
    private final int sourceType;
    private String nextHref = "";


    public ReactionDataSource(FlingPresenter presenter, DBFling flingForReactions, int sourceType){
        this.presenter = presenter;
        this.sourceType = sourceType;
        load(flingForReactions);
    }

    private void showNextReaction(){
        if(!waitingForNext) {
            currentIndex++;
            if (currentIndex == reactions.size() && !loadingIndex) {
                currentIndex--;
                presenter.onViewedAll();
            } else if (currentIndex == reactions.size() && loadingIndex) {
                presenter.onLoadStart(null);
                currentIndex--;
                waitingForNext = true;
            } else {
                DBReaction reaction = getCurrentReaction();
                if (reaction != null) {
                    // A view is recorded only when a reaction is shown.
                    Mixpanel.reactionViewed(FlingApp.getContext(), sourceType);
                    presenter.onLoadStart(reaction.getMedia());
                    presenter.onLoadFull(reaction.getMedia(), reaction.getUser(), null, reaction);
                }
            }
        }
    }

    private void load(DBFling fling){
        // The viewer shows loading and a tap is marked waiting before the request starts, so the
        // success callback shows reaction 0 with no tap at all.
        presenter.onLoadStart(null);
        waitingForNext = true;
        loadingIndex = true;

        FlingApi.getReactions(fling.getId(), new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel flingApiModel, Response response) {
                reactions.clear();
                reactions.addAll(flingApiModel.getReactions());
                loadingIndex = false;
                nextHref = flingApiModel.getMeta().getNextHref();

                // On an empty first page the replay finds index 0 equal to size 0 with no load
                // running, steps back to -1 and tells the viewer all were seen.
                if(waitingForNext){
                    waitingForNext = false;
                    showNextReaction();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                loadingIndex = false;

                // After a failed load the list is still empty, so the replay ends the sequence the
                // same way.
                if(waitingForNext){
                    waitingForNext = false;
                    showNextReaction();
                }
            }
        });
    }

    private void paginate(){
        if(nextHref != null && !nextHref.isEmpty()){
            loadingIndex = true;

            FlingApi.paginate(nextHref, new Callback<UniversalFlingApiModel>() {
                @Override
                public void success(UniversalFlingApiModel flingApiModel, Response response) {
                    // Appended rather than replaced, so indices already viewed keep pointing at
                    // the same reactions.
                    reactions.addAll(flingApiModel.getReactions());
                    nextHref = flingApiModel.getMeta().getNextHref();
                    loadingIndex = false;

                    if(waitingForNext){
                        waitingForNext = false;
                        showNextReaction();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingIndex = false;

                    if(waitingForNext){
                        waitingForNext = false;
                        showNextReaction();
                    }
                }
            });
        }
    }

    private DBReaction getCurrentReaction(){
        return currentIndex >= 0 && currentIndex < reactions.size() ? reactions.get(currentIndex) : null;
    }

    @Override
    public boolean onTap() {
        if(!loadingIndex) {
            int startIndex = reactions.size() - currentIndex;
            // Same threshold as the hashtag source: the next page is requested once
            // reactions.size() - currentIndex is 3 or less.
            if (startIndex <= 3 && nextHref != null) {
                paginate();
            }
        }
        showNextReaction();
        return true;
    }

    @Override
    public void onBlock() {
        // Blocking only moves to the next reaction; nothing is removed from the list.
        onTap();
    }

    @Override
    public void onReport() {
        if (getCurrentReaction() != null) {
            // Both callbacks are empty, so the outcome of the report is not observed.
            FlingApi.reportReaction(getCurrentReaction().getId(), new Callback<UniversalFlingApiModel>() {
                @Override
                public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    @Override
    public void onLoadedFull() {
        // The presenter is told even when no reaction is current; the server update runs only when
        // one is.
        presenter.onReactionView();
        if (getCurrentReaction() != null) {
            FlingApi.updateReaction(getCurrentReaction().getId());
        }
    }

    @Override
    public void onHide() {
        // Because the index is stepped back both at the end and while waiting, currentIndex + 1 is
        // the number of reactions reached, and 0 if none was shown.
        presenter.onReactionViewCount(currentIndex + 1);
    }

    @Override
    public boolean isCurrentFlingText() {
        return getCurrentReaction() != null && getCurrentReaction().getMedia() != null && getCurrentReaction().getMedia().isText();
    }

    @Override
    public int getMixpanelSourceType(){
        // Always throws, so callers must check supportsReactions(), which is false here, before
        // asking for a source type.
        throw new IllegalArgumentException("reacting to reaction is not allowed (yet)");
    }

    @Override
    public boolean supportsReactions() {
        return false;
    }

    @Override
    public DBUser getCurrentUser() {
        return getCurrentReaction() != null ? getCurrentReaction().getUser() : null;
    }

    @Override
    public DBFling getCurrentFling() {
        // Reactions are not flings, so no fling or hashtag is ever current.
        return null;
    }

    @Override
    public String getCurrentHashtag() {
        return null;
    }

    @Override
    public String getUrlAtOffset(int index) {
        // Offset 0 is the current reaction; a position at or past the end yields null.
        return (currentIndex+index<reactions.size()) ? reactions.get(currentIndex+index).getMedia().getUrl() : null;
    }

    @Override
    public String getProgressiveUrlAtOffset(int index) {
        return (currentIndex+index<reactions.size()) ? reactions.get(currentIndex+index).getMedia().getThumbnails().get("progressive") : null;
    }
}
