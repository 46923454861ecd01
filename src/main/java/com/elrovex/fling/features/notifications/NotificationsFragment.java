/*
 * Shows a paged, pull-to-refresh list of notifications and marks as read the rows the user has
 * fully seen. onCreateView binds the views with ButterKnife, builds the list, starts the first
 * page load and records seen positions while scrolling. Loads run on background schedulers and
 * deliver on the main thread into the shared notifications list, then refresh the adapter and
 * toggle the empty view. Event-bus handlers, live only between onResume and onPause, react to
 * lockdown, incoming notifications and the host pausing; hiding the fragment marks seen rows read
 * and runs a deferred refresh if one is pending.
 */
package com.elrovex.fling.features.notifications;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.app.events.HomeActivityPaused;
import com.elrovex.fling.app.events.NewXmppNotificationArrived;
import com.elrovex.fling.app.events.ToggleLockdownEvent;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBNotificationModel;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.NotificationManager;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.views.RefreshSpinnerHeaderView;
import com.elrovex.fling.views.TextViewWithFont;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NotificationsFragment extends BaseFragment {
    @Bind(R.id.notifications_recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.toolbar_name)
    TextViewWithFont toolbarName;
    @Bind(R.id.notifications_pull_to_refresh)
    PullToRefreshContainer pullToRefreshContainer;
    @Bind(R.id.notifications_empty_view)
    View notificationsEmptyView;

    //Data
    private ArrayList<DBNotificationModel> notifications = new ArrayList<>();
    /**
     * Set once a page request returns null; after that loadNextPageNotifications issues no further
     * requests. An empty list does not set it.
     */
    private boolean reachedEndOfTheNotifications = false;
    /**
     * Adapter positions fully shown since the last successful mark-read pass; may hold
     * RecyclerView.NO_POSITION (-1) when no row was fully visible.
     */
    HashSet<Integer> rowsSeen = new HashSet<>();

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Touch listener attached only while lockdown is on; the same instance is kept so it can be
     * removed again.
     */
    private RecyclerView.OnItemTouchListener disabler;
    private NotificationsRecyclerViewAdapter viewAdapter;
    /**
     * Set when a notification arrives while the fragment is visible; the refresh then runs, with
     * the tab-bar dot allowed, on the next hide.
     */
    boolean shouldLoadNewStuffWhenNoLongerVisible = false;
    /**
     * Requests whose answers touch the views; dropped when the views go.
     */
    private final CompositeSubscription viewSubscriptions = new CompositeSubscription();



    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////----   \/ Side profile closed event Listener  -------------//////////////////
    ///////////////////////////////////////////////////////////////////////////////////

    private FlingEventListener flingEventListener = new FlingEventListener() {
        @Override
        public void closedProfile(DBUser user) {
            // Copies the closed profile's user into each notification about that user, then
            // redraws the list.
            findAndReplaceUser(user);
            viewAdapter.dataSetChanged();
        }

        @Override
        public void flingDeleted(boolean lastFlingDeleted) {
        }
    };



    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////---------    \/ View Life Cycle Events  ----------//////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Binding must come before the setup calls below, which use the bound recyclerView and
        // pullToRefreshContainer.
        ButterKnife.bind(this, rootView);

        setupRecyclerView();
        setupPullToRefresh();

        NotificationManager.init();
        loadNextPageNotifications();

        toolbarName.setText(getResources().getString(R.string.notifications_title));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Records the bottom fully shown row on every scroll step; rows passed in between
                // are still covered, because updateViewedRows marks the whole range from the
                // smallest to the largest recorded position.
                rowsSeen.add(((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition());
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so the onEvent handlers below never run while the
        // fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing before unbind means no pending load callback reaches the views after their
        // fields are nulled.
        viewSubscriptions.clear();
        ButterKnife.unbind(this);
    }


    @Override
    protected void onFragmentVisibilityChange(boolean isFragmentVisible) {
        if (isFragmentVisible){
            //Fragment is now visible, update seen rows
            if (layoutManager != null) {
                // Seeds the range with what is already on screen, since a fragment shown without
                // scrolling never fires the scroll listener.
                rowsSeen.add(((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition());
                rowsSeen.add(((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition());
            }
        }else{
            //It was just hidden, update viewed rows.
            updateViewedRows();

            // The flag is cleared first so a later hide does not repeat the refresh.
            if (shouldLoadNewStuffWhenNoLongerVisible){
                shouldLoadNewStuffWhenNoLongerVisible = false;
                loadBrandNewNotifications(true);
            }
        }
    }

    /**
     * Marks as read every notification between the lowest and highest recorded positions on a new
     * thread, then redraws and forgets those positions.
     */
    private void updateViewedRows() {
        // An empty list, or no row fully shown, records NO_POSITION.
        rowsSeen.remove(RecyclerView.NO_POSITION);
        if (rowsSeen.size() > 0 && viewAdapter != null){
            // Positions and the adapter's list are copied here on the main thread, so scrolling or
            // list changes made meanwhile do not affect the background work.
            final HashSet<Integer> seenPositions = new HashSet<>(rowsSeen);
            final List<DBNotificationModel> shownNotifications = new ArrayList<>(viewAdapter.getNotifications());
            Observable.defer(() -> {
                int first = Collections.min(seenPositions);
                int last = Collections.max(seenPositions);
                // Inclusive range: with seen positions {2, 5, 3}, first is 2 and last is 5, so
                // rows 2, 3, 4 and 5 are marked, including 4, which was never recorded. A position
                // beyond the copied list makes subList throw, which ends in onError.
                List<DBNotificationModel>  seenNotifications = shownNotifications.subList(first, last + 1);
                NotificationManager.markNotificationsAsRead(seenNotifications);
                return Observable.just(true);
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {}

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (viewAdapter != null){
                                viewAdapter.dataSetChanged();
                                // Removed only after a successful pass. If the work fails,
                                // positions keep piling up until the next success.
                                rowsSeen.removeAll(seenPositions);
                            }
                        }
                    });
        }
        if (viewAdapter != null) {
            // Runs on every call, whether or not any rows were recorded.
            viewAdapter.updatedInteractedRows();
        }
    }




    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////---------    \/ Pull to refresh updates  ----------//////////////////
    ///////////////////////////////////////////////////////////////////////////////////

    private void setupPullToRefresh() {
        RefreshSpinnerHeaderView customHeaderView = new RefreshSpinnerHeaderView(getContext(),
                1.5F, R.layout.refresh_spinner_header_blue_layout, R.id.header_refresh_blue_spinner);
        pullToRefreshContainer.setTriggerDistance(80);
        pullToRefreshContainer.setCustomHeadview(customHeaderView);
        pullToRefreshContainer.setOnRefreshListener(() -> {
            recyclerView.setEnabled(false);
            // Passes false, so a manual pull refresh never shows the tab-bar dot.
            loadBrandNewNotifications(false);
            Mixpanel.notificationsRefreshed();
        });
    }


    /**
     * Fetches notifications newer than the current ones; a non-empty answer replaces the list
     * contents, and the tab-bar dot is shown only if that happened and showTabBarDotIfNewStuff is
     * true. Added to viewSubscriptions so it is cancelled with the views.
     */
    private void loadBrandNewNotifications(boolean showTabBarDotIfNewStuff) {
        viewSubscriptions.add(NotificationManager.getNewNotifications()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DBNotificationModel>>() {
                    // Reflects only the last onNext; read in onCompleted.
                    private boolean haveNewNotifications;

                    @Override
                    public void onCompleted() {
                        viewAdapter.dataSetChanged();
                        pullToRefreshContainer.refreshComplete();
                        if (haveNewNotifications && showTabBarDotIfNewStuff){
                            ((HomeActivity)getActivity()).showTabBarDot(HomeActivity.NOTIFICATIONS, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner stops, but the adapter is not refreshed and the
                        // list stays as it was.
                        pullToRefreshContainer.refreshComplete();
                    }

                    @Override
                    public void onNext(List<DBNotificationModel> items) {
                        // A null or empty answer leaves the current list untouched.
                        haveNewNotifications = items != null && items.size() > 0;
                        if (haveNewNotifications){
                            // The merge receives a copy of the current list; the field itself then
                            // keeps the same list object, cleared and refilled from items.
                            ArrayList<DBNotificationModel> oldNotifications = (ArrayList<DBNotificationModel>)notifications.clone();
                            NotificationManager.mergeNotifications(oldNotifications, items);
                            notifications.clear();
                            notifications.addAll(items);
                        }

                        showEmptyStateIfNeeded();
                        System.out.println("I HAVE THIS MANY: " + notifications.size());
                    }
                }));
    }


    /**
     * Appends the next page from NotificationManager unless the end was reached; a null page marks
     * the end.
     */
    private void loadNextPageNotifications() {
        if (!reachedEndOfTheNotifications) {
            viewSubscriptions.add(NotificationManager.getNextPageNotifications()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<DBNotificationModel>>() {
                        @Override
                        public void onCompleted() {
                            viewAdapter.dataSetChanged();
                            pullToRefreshContainer.refreshComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<DBNotificationModel> moreItems) {
                            if (moreItems != null){
                                notifications.addAll(moreItems);
                            }else{
                                reachedEndOfTheNotifications = true;
                            }
                            showEmptyStateIfNeeded();
                        }
                    }));
        }
        // Runs whether or not a request was issued, and again in onCompleted when one was.
        pullToRefreshContainer.refreshComplete();
    }

    private void showEmptyStateIfNeeded() {
        // An empty list shows the empty view; otherwise the list is shown.
        enableContentViews(notifications.size() > 0);
    }






    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////---------    \/ Recycler view Utilities  ----------//////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        disabler = new RecyclerViewDisabler();

        viewAdapter = new NotificationsRecyclerViewAdapter(getContext(), notifications, flingEventListener);
        recyclerView.setAdapter(viewAdapter);
        // Asks for the next page when scrolling nears the end. The empty state here follows
        // totalItemsCount as passed by the listener, and is set again when the page arrives.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager)layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadNextPageNotifications();
                enableContentViews(totalItemsCount > 0);
            }
        });
    }


    /**
     * Keeps exactly one of the empty view and the list visible.
     */
    private void enableContentViews(boolean hasContent){
        notificationsEmptyView.setVisibility(hasContent?View.GONE:View.VISIBLE);
        recyclerView.setVisibility(hasContent?View.VISIBLE:View.GONE);
    }






    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////---------    \/ Update by event  ----------//////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    private void findAndReplaceUser(DBUser user) {
        // Each notification whose user has the same id is updated; the switch picks, by type,
        // which payload fields receive the user.
        for (DBNotificationModel model:notifications) {
            int modelUserId = model.getUser().getId();
            if (user.getId().equals(modelUserId)) {
                switch (model.getType()) {
                    case "FollowerNotification":
                        model.getPayload().setFollower(user);
                    case "ReactionReceivedNotification":
                        model.getPayload().setUser(user);
                    case "ReflungNotification":
                        model.getPayload().setReflinger(user);
                        break;
                    case "ReactionSeenNotification":
                        break;
                    default:
                        // Types not listed are skipped without touching the payload, because
                        // continue moves straight to the next model.
                        continue;
                }
                // Reached for each listed type, so each of them ends with the payload's user set.
                model.getPayload().setUser(user);
            }
        }
    }






    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////---------    \/ Lockdown Events  ----------/////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    public void onEvent(ToggleLockdownEvent event){
        // Lockdown disables pull-to-refresh, freezes the list layout, stops the host's paging and
        // blocks item touches; turning it off reverses each step.
        pullToRefreshContainer.setEnabled(!event.lockdownEnabled);
        recyclerView.setLayoutFrozen(event.lockdownEnabled);

        getHomeActivity().setPagingEnabled(!event.lockdownEnabled);

        if (event.lockdownEnabled){
            recyclerView.addOnItemTouchListener(disabler);
        }else{
            recyclerView.removeOnItemTouchListener(disabler);
        }
    }


    /**
     * Only the visible case defers, and the deferred refresh is the one path that may show the
     * tab-bar dot.
     */
    public void onEvent(NewXmppNotificationArrived event){
        // New notification arrived, load brand new stuff now or once the fragment is hidden.
        if(!isThisFragmentVisible){
            loadBrandNewNotifications(false);
        } else {
            shouldLoadNewStuffWhenNoLongerVisible = true;
        }
    }

    public void onEvent(HomeActivityPaused event){
        // Rows seen are marked read when the host activity pauses, not only when the fragment is
        // hidden.
        updateViewedRows();
    }
    
}
