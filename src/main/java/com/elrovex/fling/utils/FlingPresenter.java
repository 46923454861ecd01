/*
 * Drives the full-screen fling viewer: it tells a FlingDisplayer what to draw and answers that
 * displayer's taps and button clicks as its callback. A single fling is opened with display, which
 * loads its media directly with no data source. Tapping one's own fling that has reactions, or
 * choosing a hashtag, installs a ReactionDataSource or HashtagDataSource, each built with this
 * presenter. From then on the click handlers act on that source's current user and fling, and
 * onLoadFull copies its current fling back into currentFling. The isDisplaying flag, currentFling
 * and the last two download URLs are shared across these paths. hide cancels the downloads, drops
 * the source and notifies the hidden listener.
 */
package com.elrovex.fling.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrovex.fling.R;
import com.elrovex.fling.data.datasources.FlingDisplayerDataSource;
import com.elrovex.fling.data.datasources.HashtagDataSource;
import com.elrovex.fling.data.datasources.ReactionDataSource;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;
import com.elrovex.fling.data.models.DBReaction;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.FlingWithReaction;
import com.elrovex.fling.data.models.Hashtag;
import com.elrovex.fling.features.misc.FlingDisplayer;
import com.elrovex.fling.features.misc.FlingDisplayerCallback;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.helpers.FlingViewMixpanelHelper;
import com.elrovex.fling.utils.helpers.RememberHelper;

import java.io.File;
import java.util.ArrayList;

public class FlingPresenter implements FlingDisplayerCallback {
    /**
     * Lets display refuse to start while a fling is open, and lets late download callbacks drop
     * their results once the viewer is hidden.
     */
    private boolean isDisplaying = false;
    private DBFling currentFling;
    private int sessionViewCounter;
    /**
     * Set when a full download reports that it has started and cleared when it is ready, so a
     * progressive preview that finishes later cannot replace the full image.
     */
    private boolean waitingForProgressive;

    HomeActivity homeActivity;
    /**
     * URLs of the newest progressive and full requests; both are cancelled whenever a new item
     * starts loading and when the viewer hides.
     */
    private String lastDownloadProgressive, lastDownloadFull;

    /**
     * Code for the screen that opened the fling. onTap passes 2 when it reopens the original fling
     * behind a reaction, and shouldShowReactButton checks for that value.
     */
    private int sourceThatOpenedFling;

    private ReactionDataSource.ViewListener reactionsViewedListener;

    private OnFlingHiddenListener flingHiddenListener;
    /**
     * Read once at construction and compared against each loaded user's id to tell the display
     * whether the item is the viewer's own.
     */
    private Integer currentUserId;

    /**
     * Null while a single fling is shown; non-null while stepping through reactions or a hashtag
     * story. The block, chat, refling, profile and follow handlers do nothing without it.
     */
    FlingDisplayerDataSource displayerDataSource;


    FlingDisplayer displayer;

    public FlingPresenter(FrameLayout viewGroup, HomeActivity activity) {
        this.homeActivity = activity;

        currentUserId = UserManager.getCurrentUser().getId();

        displayer = new FlingDisplayer(viewGroup, this);
    }

    /**
     * Returns at once while another fling is displayed. For a FlingWithReaction the reaction's
     * media is loaded without hashtags; otherwise the fling's own media and hashtags are loaded.
     * With no data source, onLoadStart skips the loading and grey-out steps.
     */
    public void display(final DBFling fling, ReactionDataSource.ViewListener reactionsViewedListener, final OnFlingHiddenListener hiddenListener, int sourceInTheAppThatOpenedFling) {
        if (isDisplaying) {
            return;
        }

        currentFling = fling;
        sourceThatOpenedFling = sourceInTheAppThatOpenedFling;

        this.reactionsViewedListener = reactionsViewedListener;
        this.flingHiddenListener = hiddenListener;
        isDisplaying = true;

        if (fling instanceof FlingWithReaction) {
            onLoadStart(((FlingWithReaction) fling).getReaction().getMedia());
            onLoadFull(((FlingWithReaction) fling).getReaction().getMedia(), null, null);
        }
        else {
            onLoadStart(fling.getMedia());
            onLoadFull(fling.getMedia(), null, fling.getHashtags());
        }
        // The header appears only for a positive unseen count; a null count counts as none. It
        // uses the fling's own media type even when a reaction is what is shown.
        Integer totalUnseenCount = currentFling.getTotalUnseenReactionsCount();

        if (totalUnseenCount != null && totalUnseenCount > 0) {
            displayer.showNewReactionsHeader(true, currentFling.getMedia().isText());
        }
    }

    public interface OnFlingHiddenListener {
        void onFlingHidden(DBFling fling);
    }

    /**
     * isDisplaying is cleared first, so download callbacks that still fire return early. The fling
     * returned and passed to the listener may be the item a data source moved to, because
     * onLoadFull copies the source's current fling into currentFling.
     */
    public DBFling hide() {
        isDisplaying = false;

        FlingDownloader2.getInstance().cancel(lastDownloadProgressive);
        FlingDownloader2.getInstance().cancel(lastDownloadFull);

        if (displayerDataSource != null) {
            displayerDataSource.onHide();
            displayerDataSource = null;
        }

        displayer.hide();
        homeActivity.setPagingEnabled(true);

        if (flingHiddenListener != null) {
            flingHiddenListener.onFlingHidden(currentFling);
        }

        return currentFling;
    }

    /**
     * Switches a single fling into a walk through its reactions. The counters start from the
     * fling's total and unseen reaction counts.
     */
    private void startReactions() {
        displayer.setBackgroundResource(R.drawable.hashtag_background_pattern);

        displayerDataSource = new ReactionDataSource(this, currentFling, sourceThatOpenedFling);

        displayer.setReactionCounterValues(currentFling.getTotalReactionsCount(), currentFling.getTotalUnseenReactionsCount());
    }

    /**
     * With initWithScream nothing else has shown the viewer, so it is shown and marked displaying
     * here. The last constructor argument is true when starting that way or when one hashtag story
     * replaces another, and false when coming from a single fling or from reactions.
     */
    public void startHashtagStory(String hashtag, boolean initWithScream) {
        if (initWithScream) {
            displayer.show();
            isDisplaying = true;
        }

        displayer.setBackgroundResource(R.drawable.hashtag_background_pattern);

        boolean wasHashtagDataSource = displayerDataSource != null
                && displayerDataSource instanceof HashtagDataSource;

        displayerDataSource = new HashtagDataSource(
                homeActivity,
                this,
                hashtag,
                initWithScream || wasHashtagDataSource ? true : false
        );

        Mixpanel.hashtagStoryStarted(homeActivity, hashtag);
    }

    public void startHashtagStory(String hashtag) {
        startHashtagStory(hashtag, false);
    }

    @Override
    public boolean isDisplaying() {
        return isDisplaying;
    }

    /**
     * With a data source the tap is passed on and its answer returned; otherwise the result is
     * false. Without a source, a tap on a reaction reopens its original fling with source code 2
     * and no reactions listener, and isDisplaying is cleared first because display returns early
     * while it is set. A tap on one's own fling with at least one reaction starts the reactions
     * walk.
     */
    @Override
    public boolean onTap() {
        displayer.showTapReactionsAnywhere(false, false);

        if (displayerDataSource != null) {
            return displayerDataSource.onTap();
        } else {

            if (currentFling instanceof FlingWithReaction) {
                isDisplaying = false;

                displayer.showLoadingView();

                display(((FlingWithReaction) currentFling).getOriginalFling(), null, flingHiddenListener, 2);
            } else {
                if (currentFling.getSender() != null && UserManager.getCurrentUser().getId().equals(currentFling.getSender().getId())) {
                    if (currentFling.getTotalReactionsCount() != null && currentFling.getTotalReactionsCount() > 0) {

                        displayer.showHashtagCoachmark(false, false);

                        startReactions();
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onHashtagClick(String hashtag) {
        displayer.showHashtagCoachmark(false, false);

        if (displayerDataSource != null) {
            if (hashtag.equals(displayerDataSource.getCurrentHashtag())) {
                onTap();
                return;
            } else {
                displayerDataSource.onHide();
            }
        }

        startHashtagStory(hashtag);
    }

    @Override
    public void onReactClick() {
        if (displayerDataSource != null) {
            homeActivity.showReactionsComposer(displayerDataSource.getCurrentFling(), displayerDataSource.getMixpanelSourceType());
        } else {
            homeActivity.showReactionsComposer(currentFling, sourceThatOpenedFling);
        }

        displayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                displayer.hide();
            }
        }, 1000);
    }

    @Override
    public void onBlockClick() {
        displayer.hideMenuPopup();

        if (displayerDataSource != null && displayerDataSource.getCurrentUser() != null) {
            if (displayerDataSource.getCurrentUser().getIsBlocked()) {
                UserManager.unblockUser(displayerDataSource.getCurrentUser().getId());
                displayer.showCustomToast(R.string.reaction_user_unblocked_msg);
            } else {
                UserManager.blockUser(displayerDataSource.getCurrentUser().getId());
                displayer.showCustomToast(R.string.reaction_user_blocked_msg);

                displayerDataSource.onBlock();
            }

            if (displayerDataSource.getCurrentUser() != null) {
                displayer.setMenuBlockText(displayerDataSource.getCurrentUser().getIsBlocked() ? R.string.unblock : R.string.block);
            }
        }
    }

    @Override
    public void onReportClick() {
        displayer.hideMenuPopup();
        displayer.showCustomToast(R.string.reaction_user_reported_msg);

        if (displayerDataSource != null) {
            displayerDataSource.onReport();
        }
    }

    @Override
    public void onChatClick() {
        // Opens or creates a conversation with the user being viewed, then hides the viewer and
        // the hidden listener is notified.
        if (displayerDataSource != null && displayerDataSource.getCurrentUser() != null) {
            Navigator.openConversation(homeActivity, ConversationManager.updateOrCreateConversation(displayerDataSource.getCurrentUser(), null).getId());
            hide();

            Mixpanel.track(homeActivity, "Chat Started from Reactions");
        }
    }

    @Override
    public void onReflingClick() {
        if (displayerDataSource != null && displayerDataSource.getCurrentFling() != null) {
            FlingManager.reflingFling(displayerDataSource.getCurrentFling(), -1, homeActivity);

            displayer.setReflingState(true, displayerDataSource.getCurrentFling().getMedia().isText());
        }
    }

    @Override
    public void onMenuClick() {
        displayer.toggleMenuPopup();
    }

    @Override
    public void onProfileClick() {
        if (displayerDataSource != null && displayerDataSource.getCurrentUser() != null) {
            OtherProfileFragment fragment = OtherProfileFragment.newInstance(displayerDataSource.getCurrentUser(), true);
            homeActivity.showFragment(fragment, true, true, true);

            Mixpanel.track(homeActivity, "Public Profile - Opened");

            hide();
        }
    }

    @Override
    public void onFollowClick() {
        if (displayerDataSource != null && displayerDataSource.getCurrentUser() != null) {
            displayerDataSource.getCurrentUser().setIsFollowing(true);
            UserManager.followUser(displayerDataSource.getCurrentUser().getId());

            displayer.showFollowState(displayerDataSource.getCurrentUser().getIsFollowingMe(), displayerDataSource.isCurrentFlingText());
        }
    }

    @Override
    public void onUnfollowClick() {
        if (displayerDataSource != null && displayerDataSource.getCurrentUser() != null) {
            displayerDataSource.getCurrentUser().setIsFollowing(false);
            UserManager.unfollowUser(displayerDataSource.getCurrentUser().getId());

            displayer.showUnfollowState();
        }
    }

    /**
     * Warms the cache after the first item: the next item's progressive and full files, and the
     * progressive file two items ahead.
     */
    public void onInitialLoadComplete() {
        if (displayerDataSource != null) {
            FlingDownloader2.getInstance().preload(displayerDataSource.getProgressiveUrlAtOffset(1));
            FlingDownloader2.getInstance().preload(displayerDataSource.getUrlAtOffset(1));
            FlingDownloader2.getInstance().preload(displayerDataSource.getProgressiveUrlAtOffset(2));
        }
    }

    /**
     * Resets the display for a new item: the previous downloads are cancelled and the menu is
     * closed. Only a data source walk greys out the user area and shows the loading view. A
     * caption preview appears for any non-null media.
     */
    public void onLoadStart(DBMedia media) {
        displayer.setBackgroundResource(R.drawable.hashtag_background_pattern);

        FlingDownloader2.getInstance().cancel(lastDownloadProgressive);
        FlingDownloader2.getInstance().cancel(lastDownloadFull);

        displayer.hideMenuPopup();

        if (displayerDataSource != null) {
            displayer.showLoadingView();
            displayer.greyOutUserData();
            displayer.showUserData(null, false, media);
        }

        if (media != null) {
            displayer.showCaption(media, true, null);
        }

        displayer.animateUserData();
        displayer.showReactButton(false);
    }

    /**
     * The preview is drawn only while displaying and while the full file is still pending. After
     * drawing it, the progressive file two items ahead is preloaded.
     */
    public void onLoadProgressive(final String imageUrl) {
        lastDownloadProgressive = imageUrl;

        FlingDownloader2.getInstance().get(imageUrl, true, new FlingDownloader2.Callback() {
            @Override
            public void onDownloadStarted() {
                // no-op
            }

            @Override
            public void onReady(File file) {
                if (!isDisplaying() || !isWaitingForProgressive()) {
                    return;
                }

                displayer.showImage(Uri.fromFile(file), false);

                if (displayerDataSource != null) {
                    FlingDownloader2.getInstance().preload(displayerDataSource.getProgressiveUrlAtOffset(2));
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void onLoadFull(final DBMedia media, final DBUser user, final ArrayList<Hashtag> hashtags) {
        onLoadFull(media, user, hashtags, null);
    }

    /**
     * Images and videos go through the downloader, while text is drawn at once. Media that is none
     * of these leaves the display unchanged. The progressive preview is requested only when the
     * full download reports a start.
     */
    public void onLoadFull(final DBMedia media, final DBUser user, final ArrayList<Hashtag> hashtags, @Nullable final DBReaction reaction) {
        if (media.isVideo() || media.isImage()) {
            lastDownloadFull = media.getUrl();

            FlingDownloader2.getInstance().get(media.getUrl(), new FlingDownloader2.Callback() {
                @Override
                public void onDownloadStarted() {
                    waitingForProgressive = true;

                    onLoadProgressive(media.getThumbnails().get("progressive"));

                    FlingViewMixpanelHelper.getInstance().notFromCache();
                }

                @Override
                public void onReady(File file) {
                    FlingViewMixpanelHelper.getInstance().downloadedFull();
                    // Cleared before the isDisplaying check, so a late progressive result is
                    // dropped even when the viewer has already closed.
                    waitingForProgressive = false;


                    if (!isDisplaying()) {
                        return;
                    }

                    if (media.isVideo()) {
                        // For video, the progressive still is drawn first when the downloader
                        // already holds it, and then the video starts.
                        File progressive = FlingDownloader2.getInstance().getFile(media.getThumbnails().get("progressive"));

                        if (progressive != null) {
                            displayer.showImage(Uri.fromFile(progressive), false);
                        }

                        displayer.showVideo(Uri.fromFile(file));

                        // View counting uses code 1 for video, 0 for image and 2 for text, and it
                        // is skipped when a data source has no current fling.
                        if (displayerDataSource == null || displayerDataSource.getCurrentFling() != null) {
                            Counter.increment(1);
                        }
                    } else if (media.isImage()) {
                        displayer.showImage(Uri.fromFile(file), true);

                        if (displayerDataSource == null || displayerDataSource.getCurrentFling() != null) {
                            Counter.increment(0);
                        }
                    }


                    if (user != null ) {
                        displayer.restoreUserData(displayerDataSource.getCurrentFling());
                        displayer.showUserData(user, user.getId().equals(currentUserId), media, reaction);
                    }

                    // The source is told its item finished before the next item's full file is
                    // preloaded.
                    if (displayerDataSource != null) {
                        displayerDataSource.onLoadedFull();
                        FlingDownloader2.getInstance().preload(displayerDataSource.getUrlAtOffset(1));
                    }

                    displayer.showCaption(media, false, hashtags);


                    // After this, hide, the react button and the coachmark logic all see the item
                    // now on screen rather than the fling first opened.
                    if (displayerDataSource != null) {
                        currentFling = displayerDataSource.getCurrentFling();
                    }

                    displayer.showReactButton(shouldShowReactButton());


                    // The tap-anywhere hint shows only for reaction items, and only while
                    // RememberHelper does not report the key as past 10.
                    if (currentFling instanceof FlingWithReaction && !RememberHelper.isMoreThanNthTime("REACTION_WITH_FLING_VIEWED", 10)) {
                        displayer.showTapReactionsAnywhere(true, currentFling.getMedia().isText());
                    }

                    if (currentFling != null) {
                        boolean showCoachmark;

                        // Example: a plain fling with two hashtags shows the coachmark when
                        // isFirstTime is true; a fling with no hashtags, or a reaction item, never
                        // does.
                        if (currentFling.getHashtags() == null || currentFling.getHashtags().size() <= 0) {
                            showCoachmark = false;
                        } else {
                            showCoachmark = RememberHelper.isFirstTime("SHOW_HASHTAG_CONSUME_COACHMARK");
                            if (currentFling instanceof FlingWithReaction) {
                                showCoachmark = false;
                            }
                        }

                        displayer.showHashtagCoachmark(showCoachmark, currentFling.getMedia().isText());
                    }

                }

                @Override
                public void onFailure() {
                }
            });
        } else if (media.isText()) {
            // Text needs no download, so drawing, view counting and the onLoadedFull notice all
            // happen synchronously.
            displayer.showText(media.getText(), hashtags);

            if (user != null && displayerDataSource != null) {
                displayer.restoreUserData(displayerDataSource.getCurrentFling());
                displayer.showUserData(user, user.getId().equals(currentUserId), media);
            }

            if (displayerDataSource != null) {
                displayerDataSource.onLoadedFull();
            }

            if (displayerDataSource == null || displayerDataSource.getCurrentFling() != null) {
                Counter.increment(2);
            }

            if (displayerDataSource != null) {
                currentFling = displayerDataSource.getCurrentFling();
            }

            displayer.showReactButton(shouldShowReactButton());
        }
    }

    /**
     * Example: one's own fling gives false at the sender check. Another user's fling opened from a
     * list with no source gives true, unless the source code is 2. Inside a source walk, the
     * source must also support reactions.
     */
    private boolean shouldShowReactButton() {
        return (displayerDataSource == null || displayerDataSource.supportsReactions()) &&
                currentFling != null && currentFling.getSender() != null &&
                !currentFling.getSender().getId().equals(UserManager.getCurrentUser().getId()) &&
                // not for reactions, nor for a fling opened from a reaction without a data source
                !(currentFling instanceof FlingWithReaction) &&
                (displayerDataSource != null || sourceThatOpenedFling != 2);
    }

    /**
     * A tap on the overlay removes it from its parent and passes the tap to the data source.
     */
    public void onShowOverlay(final View overlay) {
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) v.getParent()).removeView(v);
                displayerDataSource.onTap();
            }
        });

        displayer.showOverlay(overlay);
    }

    /**
     * Each reaction viewed lowers the on-screen unseen counter by one, while onReactionViewCount
     * forwards a total count to the listener from display.
     */
    public void onReactionView() {
        displayer.decrementReactionCounter();
    }

    public void onReactionViewCount(int count) {
        if (reactionsViewedListener != null) {
            reactionsViewedListener.viewedReactionsNumber(count);
        }
    }

    public int getSessionViewCounter() {
        return sessionViewCounter;
    }

    public void incrementSessionViewCounter() {
        sessionViewCounter++;
    }

    /**
     * Ending the walk closes the viewer through hide, so the hidden listener gets the last item
     * shown.
     */
    public void onViewedAll() {
        hide();
    }

    public boolean isWaitingForProgressive() {
        return waitingForProgressive;
    }

    @Override
    public Activity getActivity() {
        return homeActivity;
    }
}
