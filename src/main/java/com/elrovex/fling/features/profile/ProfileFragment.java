/*
 * Shows the signed-in user's profile: a header with name, username and country, a stats board of
 * follower, refling and view counts cached in Remember, and a list of the user's sent flings read
 * from the local database. loadProfile fetches the current user, then their sent flings, writes
 * those flings into the database on a background task and redisplays the list from the database.
 * callingServerFlag stops a second fetch from starting while one is in flight. The fragment
 * listens on the EventBus only between onResume and onPause, reacting to feed, stats, reaction and
 * chat events. A pulsing new-messages indicator follows showNewMessagesIndicator, which is saved
 * in Remember across pauses.
 */
package com.elrovex.fling.features.profile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.ConversationsFragmentVisible;
import com.elrovex.fling.app.events.DopeboardUpdateEvent;
import com.elrovex.fling.app.events.NewMessageReceivedEvent;
import com.elrovex.fling.app.events.NewReactionEvent;
import com.elrovex.fling.app.events.NotifyProfileAdapterChanged;
import com.elrovex.fling.app.events.ProfileFlingFeedChangedEvent;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.Dopeboard;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.settings.SettingsActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.Navigator;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.utils.helpers.NotificationHelper;
import com.elrovex.fling.views.RefreshSpinnerHeaderViewWhiteOnRed;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends ProfileCommonFragment {
    /**
     * Remember keys for the last known stats counts, so the board can be filled from the cache
     * before the server answers.
     */
    private static final String CURRENT_USER_FOLLOWERS_COUNT = "CURRENT_USER_FOLLOWERS_COUNT";
    private static final String CURRENT_USER_REFLINGS_COUNT = "CURRENT_USER_REFLINGS_COUNT";
    private static final String CURRENT_USER_VIEWS_COUNT = "CURRENT_USER_VIEWS_COUNT";

    // Passed to the adapter so the empty feed footer is shown once the last fling is deleted
    private final FlingEventListener flingEventListener = new FlingEventListener(){
        @Override
        public void closedProfile(DBUser user){
            // no-op
        }
        @Override
        public void flingDeleted(boolean lastFlingDeleted){
            if (lastFlingDeleted) {
                feedEmptinessChanged(true);
            }
        }
    };

    /**
     * Inflated the first time the feed turns out empty and reused on later calls.
     */
    ViewGroup emptyFooterView;

    @Bind(R.id.profile_header_new_followers_indicator) TextView newFollowersIndicator;
    @Bind(R.id.new_messages) TextView newMessages;
    @Bind(R.id.new_messages_indicator) ImageView newMessagesIndicator;

    /**
     * Shrink-then-grow set built in initializeNewMessagesIndicatorAnimator; its end listener
     * restarts it so it loops.
     */
    private AnimatorSet newMessagesIndicatorAnimationSet;
    private AnimEndListener newMessagesIndicatorAnimationEndListener;
    /**
     * Whether the new-messages button and pulsing icon should show; read from and written to
     * Remember in onResume and onPause.
     */
    private boolean showNewMessagesIndicator;
    /**
     * Set when displayFlings finds a fling with unseen reactions; read through
     * profileHasUnseenReaction.
     */
    private boolean hasUnseenReaction;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        listView = (ListView) rootView.findViewById(R.id.profile_listview);

        // The header is added before setAdapter is called; ListView on platform versions before
        // API 19 rejects headers added after an adapter is set.
        View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.profile_header, listView, false);
        listView.addHeaderView(v);

        ButterKnife.bind(this, rootView);

        // Starts with an empty list; flings are filled in later by displayFlings.
        adapter = new ProfileFlingsAdapter(
                getContext(), 0, new ArrayList<DBFling>(), flingEventListener,
                0, null);

        listView.setAdapter(adapter);
        listView.setEnabled(false);

        // Header and stats are filled from cached data at once, and loadProfile then refreshes
        // them from the server.
        populateProfile();
        listView.setOnScrollListener(scrollListener);
        showLoadingViewWhenListIsEmpty(true);
        loadProfile();

        pullToRefreshContainer.setTriggerDistance(50);
        pullToRefreshContainer.setCustomHeadview(new RefreshSpinnerHeaderViewWhiteOnRed(getContext()));
        pullToRefreshContainer.setOnRefreshListener(new PullToRefreshContainer.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRequested();
            }
        });

        // Must run after ButterKnife.bind, because the animators target the bound
        // newMessagesIndicator view.
        initializeNewMessagesIndicatorAnimator();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so events posted during a pause are not delivered to this
        // fragment.
        EventBus.getDefault().register(this);

        populateProfileHeader();
        populateDopeBoardFromStorage();

        // With no saved flag yet, it is seeded from the unread chat message count, e.g. 3 unread
        // gives true and 0 gives false; once a flag is saved, the saved value is used instead.
        if ( !Remember.containsKey("SHOW_NEW_MESSAGES_INDICATOR") ) {
            Remember.putBoolean("SHOW_NEW_MESSAGES_INDICATOR", ChatMessageManager.countUnreadMessages() > 0);
            showNewMessagesIndicator = (ChatMessageManager.countUnreadMessages() > 0);
        }
        else {
            showNewMessagesIndicator = Remember.getBoolean("SHOW_NEW_MESSAGES_INDICATOR", false);
        }

        updateNewMessagesIndicator();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        // The flag is saved so the next onResume restores it rather than recounting unread
        // messages.
        Remember.putBoolean("SHOW_NEW_MESSAGES_INDICATOR", showNewMessagesIndicator);

        super.onPause();
    }

    @Override
    public void loadProfile(){

        // A fetch is already running, so only the pull-to-refresh spinner is ended; the running
        // fetch delivers the results.
        if (callingServerFlag){
            onRefreshCompleted();
            return;
        }

        NotificationHelper.with(getContext()).cancel(NotificationHelper.TYPE_REFLING);
        callingServerFlag = true;
        // Two chained calls: the user record with registration data and stats first, then the sent
        // flings. Every success and failure path clears callingServerFlag and ends the refresh.
        FlingApi.getCurrentUser(new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(final UniversalFlingApiModel universalFlingApiModel, Response
                response) {

                Crashlytics.log("loading profile");

                UserManager.saveNewRegistrationData(universalFlingApiModel.getRegistrationData());
                adapter.setCurrentUser(universalFlingApiModel.getRegistrationData());
                populateProfileHeader();
                storeDopeboard(universalFlingApiModel.getDopeboard());
                setNewFollowersIndicator(universalFlingApiModel.getRegistrationData().getTotalNewFollowersCount());

                FlingApi.getCurrentUserSentFlings("true", null, null, new Callback<UniversalFlingApiModel>(){
                    @Override
                    public void success(final UniversalFlingApiModel universalFlingApiModel, Response response){

                        // Database writes run off the main thread. The completion calls
                        // displayFlings, which rereads the feed from the database instead of using
                        // the response directly.
                        Tasks.executeInBackground(getActivity(), new BackgroundWork<UniversalFlingApiModel>() {
                            @Override
                            public UniversalFlingApiModel doInBackground() throws Exception {

                                // For each fling this keeps locally held profile data, reuses
                                // existing media and sender rows, and tags it with the personal
                                // feed, the same feed that displayFlings reads.
                                for (DBFling fling : universalFlingApiModel.getFlings()) {
                                    FlingManager.retainExistingProfileFlingData(fling);
                                    fling.setMedia(FlingApp.getDbHelper().getMediaDao().createIfNotExists(fling.getMedia()));
                                    fling.setSender(FlingApp.getDbHelper().getUserDao().createIfNotExists(fling.getOriginal_user() != null ? fling.getOriginal_user() : fling.getSender()));
                                    fling.addFeed(DBFling.TYPE_PERSONAL_FEED);
                                    FlingApp.getDbHelper().getFlingDao().createOrUpdate(fling);
                                }
                                return universalFlingApiModel;
                            }
                        }, new Completion<UniversalFlingApiModel>() {
                            @Override
                            public void onSuccess(Context context, UniversalFlingApiModel result) {
                                // nextHref changes only on this success path; on any failure the
                                // previous value is kept.
                                nextHref = universalFlingApiModel.getMeta().getNextHref();
                                displayFlings();
                                callingServerFlag = false;
                                onRefreshCompleted();
                            }

                            @Override
                            public void onError(Context context, Exception e) {
                                // Even when storing fails, whatever flings are already in the
                                // database are shown.
                                displayFlings();
                                callingServerFlag = false;
                                onRefreshCompleted();
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error){
                        displayFlings();
                        callingServerFlag = false;
                        onRefreshCompleted();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // When the user fetch fails, the flings call is skipped and the cached local feed
                // is shown.
                callingServerFlag = false;
                displayFlings();
                onRefreshCompleted();
            }
        });
    }

    /**
     * Caches the three counts, then redraws the board from the cache, so the shown values are
     * always the ones held in Remember.
     */
    private void storeDopeboard(Dopeboard dopeboard) {
        Remember.putInt(CURRENT_USER_FOLLOWERS_COUNT, dopeboard.getFollowersCount());
        Remember.putInt(CURRENT_USER_REFLINGS_COUNT, dopeboard.getTotalReflingsCount());
        Remember.putInt(CURRENT_USER_VIEWS_COUNT, dopeboard.getTotalViewsCount());
        populateDopeBoardFromStorage();
    }

    /**
     * Only visibility changes and the count itself is not displayed: 0 or less hides the dot,
     * while 3 shows it.
     */
    public void setNewFollowersIndicator(int totalNewFollowersCount) {
        if ( totalNewFollowersCount > 0 ) {
            newFollowersIndicator.setVisibility(View.VISIBLE);
        }
        else {
            newFollowersIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the adapter contents with the stored personal feed, runs the empty-feed check and
     * looks for unseen reactions.
     */
    private void displayFlings() {
        // Reads at most 20 flings of the personal feed from the local database.
        List<DBFling> flings = FlingManager.getLocalFlingFeed(DBFling.TYPE_PERSONAL_FEED, false, 20L);

        adapter.clear();
        adapter.addAll(flings);
        adapter.notifyDataSetChanged();
        emptyFeedCheck();

        // Stops at the first fling whose unseen reaction count is above zero; a null count counts
        // as none.
        for ( DBFling fling : flings ) {
            if ( fling.getTotalUnseenReactionsCount() != null && fling.getTotalUnseenReactionsCount() > 0 ) {
                setProfileHasUnseenReaction(true);
                break;
            }
        }

        // The dialog appears only while the host HomeActivity is on the profile page. The cast
        // assumes the host is a HomeActivity.
        if (getActivity() != null && ((HomeActivity) getActivity()).getSelectedPage() == HomeActivity.PROFILE &&
                this.profileHasUnseenReaction()) {
            ((HomeActivity) getActivity()).showNewReactionsDialog();
        }

        // The loading placeholder is turned off even when the list came back empty.
        showLoadingViewWhenListIsEmpty(false);
    }

    /**
     * Nullable marks this click binding as optional, matching the settings view that the binder
     * wires only when it is present.
     */
    @Nullable @OnClick(R.id.profile_settings)
    public void settingsClick(){
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @OnClick(R.id.profile_dopeboard_followers)
    public void showFollowers() {
        Navigator.openFollowers(getHomeActivity());
        Mixpanel.track(getActivity(), "Profile - Followers Button Tapped");
    }

    /**
     * Bound to both the new-messages button and the conversations button; the cast expects the
     * host activity to be a HomeActivity.
     */
    @OnClick({R.id.new_messages, R.id.go_to_conversations_button})
    public void scrollToChat(){
        ((HomeActivity)getActivity()).openConversations();
    }

    /**
     * Shows the empty-feed footer when the feed is empty and hides it otherwise; the footer is
     * only ever hidden, never removed from the list.
     */
    @Override
    protected void feedEmptinessChanged(boolean isEmpty){
        if (isEmpty) {
            if (emptyFooterView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                emptyFooterView = (ViewGroup) inflater.inflate(
                        R.layout.fragment_profile_empty_feed_footer, listView, false);
            }

            // Add footer only if it isn't already added
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(emptyFooterView);
            }

            // Set visible on every empty call, because an earlier non-empty call may have hidden
            // it.
            emptyFooterView.setVisibility(View.VISIBLE);
        } else {
            if (emptyFooterView != null) {
                emptyFooterView.setVisibility(View.GONE);
            }
        }
    }

    public void populateProfile() {
        populateProfileHeader();
        populateDopeBoardFromStorage();
    }

    /**
     * Null views mean the layout is not bound, so the call is only logged. Missing cached counts
     * show as 0.
     */
    private void populateDopeBoardFromStorage() {
        if ( followersCountTextView == null ) {
            Crashlytics.log("populateDopeBoardFromStorage called, but views are null, fragment is added?: " + isAdded());
        }
        else {
            followersCountTextView.setText(
                    String.format("%d", Remember.getInt(CURRENT_USER_FOLLOWERS_COUNT, 0)));
            reflingsCountTextView.setText(
                    String.format("%d", Remember.getInt(CURRENT_USER_REFLINGS_COUNT, 0)));
            viewsCountTextView.setText(
                    String.format("%d", Remember.getInt(CURRENT_USER_VIEWS_COUNT, 0)));
        }
    }

    /**
     * Returns early, with a log entry, when no user is stored or the header views are not bound.
     */
    private void populateProfileHeader() {
        DBRegistrationData currentUser = UserManager.getCurrentUser();

        if (currentUser == null) {
            Crashlytics.log("CURRENT USER WAS NULL IN PROFILE FRAGMENT");
            return;
        }

        if ( firstNameTextView == null ) {
            Crashlytics.log("populateProfileHeader called, but views are null, fragment is added?: " + isAdded());
            return;
        }

        firstNameTextView.setText(currentUser.getFirstName());

        // Country text is set only when the location carries a country, and is otherwise left as
        // it was. The separator needs both a username and a country: a user with a username but no
        // location sees the prefix but no separator.
        boolean userHasLocation = (currentUser.getLocation() != null && currentUser.getLocation().getCountry() != null);
        boolean userHasUsername = (currentUser.getUsername() != null);

        if ( userHasLocation ) {
            countryTextView.setText(currentUser.getLocation().getCountry());
        }
        if ( userHasUsername ) {
            usernameTextView.setText(currentUser.getUsername());
            profileUsernamePrefix.setVisibility(View.VISIBLE);
        }
        else {
            profileUsernamePrefix.setVisibility(View.GONE);
        }

        if ( userHasLocation && userHasUsername ) {
            profileUsernameCountrySeperator.setVisibility(View.VISIBLE);
        }
        else {
            profileUsernameCountrySeperator.setVisibility(View.GONE);
        }

        adapter.setCurrentUser(currentUser);
    }

    private void updateNewMessagesIndicator() {
        // Null views mean no layout is bound, so there is nothing to update.
        if ( newMessages == null || newMessagesIndicator == null ) {
            return;
        }

        if ( showNewMessagesIndicator ) {
            newMessages.setVisibility(View.VISIBLE);
            newMessagesIndicator.setVisibility(View.VISIBLE);
            // Removing before adding keeps exactly one loop listener attached, no matter how often
            // this runs.
            newMessagesIndicatorAnimationSet.removeListener(newMessagesIndicatorAnimationEndListener);
            newMessagesIndicatorAnimationSet.addListener(newMessagesIndicatorAnimationEndListener);
            newMessagesIndicatorAnimationSet.start();
        }
        else {
            newMessages.setVisibility(View.GONE);
            newMessagesIndicator.setVisibility(View.GONE);
            if ( newMessagesIndicatorAnimationSet.isRunning() ) {
                newMessagesIndicatorAnimationSet.end();
                newMessagesIndicatorAnimationSet.removeListener(newMessagesIndicatorAnimationEndListener);
            }
        }
    }

    /**
     * Pulses between 70% and full size: each half takes 850 ms, so one cycle lasts 1.7 s before
     * the end listener starts it again.
     */
    private void initializeNewMessagesIndicatorAnimator() {
        newMessagesIndicatorAnimationSet = new AnimatorSet();

        // Restarts the set when it ends, so the indicator keeps pulsing
        newMessagesIndicatorAnimationEndListener = new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                newMessagesIndicatorAnimationSet.start();
            }
        };

        final PropertyValuesHolder scaleYup = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        final PropertyValuesHolder scaleXup = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
        final PropertyValuesHolder scaleYdown = PropertyValuesHolder.ofFloat("scaleY", 0.7f);
        final PropertyValuesHolder scaleXdown = PropertyValuesHolder.ofFloat("scaleX", 0.7f);

        ValueAnimator animUp = ObjectAnimator.ofPropertyValuesHolder(newMessagesIndicator, scaleYup, scaleXup);
        animUp.setDuration(850);
        ValueAnimator animDown = ObjectAnimator.ofPropertyValuesHolder(newMessagesIndicator, scaleYdown, scaleXdown);
        animDown.setDuration(850);

        // Shrink first, then grow back
        newMessagesIndicatorAnimationSet.play(animDown).before(animUp);
    }

    @Override
    void onRefreshRequested() {
        // Logs the refresh to analytics before the shared refresh handling runs.
        Mixpanel.track(getActivity(), "Profile Refreshed");
        super.onRefreshRequested();
    }

    public boolean profileHasUnseenReaction() {
        return hasUnseenReaction;
    }

    private void setProfileHasUnseenReaction(boolean seen){
        hasUnseenReaction = seen;
    }

    @Override
    protected void onFragmentVisibilityChange(boolean fragmentIsVisible) {
        // Only becoming visible refreshes the indicator; being hidden leaves it as it is.
        if ( fragmentIsVisible ) {
            updateNewMessagesIndicator();
        }
    }

    public void onEventMainThread(NotifyProfileAdapterChanged unused) {
        // Skipped while the list is scrolling or the fragment is detached from its activity.
        if ( getActivity() != null && !scrollStateScrolling ) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ProfileFlingFeedChangedEvent event ) {
        // The event chooses between a full server reload and just rereading the local database.
        if (event.isRefreshFromAPI()) {
            loadProfile();
        } else {
            displayFlings();
        }
    }

    public void onEventMainThread(DopeboardUpdateEvent profileDopeboardUpdateEvent) {
        storeDopeboard(profileDopeboardUpdateEvent.dopeboard);
        // Any dopeboard update shows the new-followers dot, whatever the counts are.
        setNewFollowersIndicator(1);
    }

    public void onEventMainThread(NewReactionEvent newReactionEvent){
        // A new reaction triggers a full reload, which runs the unseen-reaction check in
        // displayFlings again.
        loadProfile();
    }

    public void onEventMainThread(NewMessageReceivedEvent newMessageReceivedEvent) {
        // The flag is set even while hidden, so the indicator appears once the fragment becomes
        // visible.
        showNewMessagesIndicator = true;

        if ( isThisFragmentVisible() ) {
            updateNewMessagesIndicator();
        }
    }

    public void onEventMainThread(ConversationsFragmentVisible conversationsFragmentVisibleEvent) {
        // Conversations being shown clears the indicator at once, whether or not this fragment is
        // visible.
        showNewMessagesIndicator = false;
        updateNewMessagesIndicator();
    }
}
