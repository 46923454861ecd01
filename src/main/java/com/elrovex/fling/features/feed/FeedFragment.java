/*
 * Shows a paginated feed of flings for one of two tabs, world or following. The list comes from
 * the locally stored feed for the selected tab, and new data is requested by asking HomeActivity
 * to start a fetch service. Fetch results and change notices arrive as EventBus events, received
 * only between onStart and onStop. The callingServer flag keeps the scroll listener from starting
 * another page fetch until a success or failure event clears it. An edit mode, whose state is held
 * by the adapter, slides in an edit toolbar and turns off pull-to-refresh, and an empty-feed
 * footer replaces the list content when the adapter has no items.
 */
package com.elrovex.fling.features.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.events.FlingFeedChanged;
import com.elrovex.fling.app.events.FlingsFetchEvent;
import com.elrovex.fling.app.events.FlingsFetchFailEvent;
import com.elrovex.fling.app.events.FlingsNewEvent;
import com.elrovex.fling.app.events.NotifyFeedAdapterChanged;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.search.SearchUsersFragment;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SuspendDialog;
import com.elrovex.fling.utils.ViewUtils;
import com.elrovex.fling.views.PaginatingListView;
import com.elrovex.fling.views.ToolbarHome;
import com.elrovex.fling.views.refreshListView.headerView.FeedHeaderLayout;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FeedFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * The tab values also serve as feed types: events compare their feed_type with
     * adapter.getType(), and setIndicatorState is called with a feed_type as its tab.
     */
    public final static int TAB_WORLD = 0;
    public final static int TAB_FOLLOWING = 1;

    // Views
    @Bind(R.id.world_new)
    TextView worldNewIndicator;

    @Bind(R.id.following_new)
    TextView followingNewIndicator;

    @Bind(R.id.indicator_more_flings)
    LinearLayout indicatorMoreFlings;

    @Bind(R.id.feed_pullDownListView)
    PullToRefreshContainer pullToRefreshContainer;

    @Bind(R.id.feed_main_layout)
    ViewGroup mainLayout;

    @Bind(R.id.toolbar_home)
    ToolbarHome toolbarHome;

    @Bind(R.id.toolbar_home_iv_menu)
    ImageView menu;

    @Bind(R.id.toolbar_home_edit_mode)
    ViewGroup editModeContainer;

    @Bind(R.id.toolbar_home_edit_cancel)
    ImageView editModeCancel;

    /**
     * Created in onCreateView; the null checks later guard calls made before it exists.
     */
    private FeedHeaderLayout feedHeaderLayout;

    /**
     * Inner part of the empty-feed footer. It stays null until the feed is first shown empty, and
     * it is then reused, never inflated twice.
     */
    private ViewGroup emptyFeedFooter;

    @Bind(R.id.list_view)
    PaginatingListView listView;

    /**
     * Replaced on every tab change; fetch events are matched against this adapter's type.
     */
    private FeedFlingsAdapter adapter;

    private int selectedTab;

    /**
     * When a deletion empties the feed, the empty UI is shown and the edit toolbar is slid away,
     * since nothing is left to edit.
     */
    private final FlingEventListener flingEventListener = new FlingEventListener() {
        @Override
        public void flingDeleted(boolean lastFlingDeleted) {
            if (lastFlingDeleted) {
                updateEmptyViewVisibility();
                animateShowEditToolbar(false);
            }
        }

        @Override
        public void closedProfile(DBUser user) {

        }
    };

    /**
     * Starts true, so the scroll listener cannot paginate until the first fetch success or failure
     * event sets it false.
     */
    private boolean callingServer = true;
    private boolean scrollStateScrolling = false;
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The NotifyFeedAdapterChanged handler reads this flag and skips list refreshes while
            // the list is moving.
            scrollStateScrolling = scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL;

            // When scrolling has stopped, refresh the adapter
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Starts a page fetch when the last visible row is within six rows of the end. For
            // example, with 20 items the threshold is 14: first 9 plus 5 visible gives 14 and does
            // nothing, while first 10 plus 5 gives 15 and triggers.
            if (!callingServer && (firstVisibleItem + visibleItemCount > totalItemCount - 6)) {

                // Is listview bottom reached
                String moreLoadUrl = Remember.getString("next_href." + selectedTab, null);
                if (moreLoadUrl != null) {
                    paginateFlings(moreLoadUrl);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        ButterKnife.bind(this, rootView);

        // Must run before createNewAdapter, which builds the adapter for the selected tab.
        setSelectedTab(TAB_WORLD);

        createNewAdapter();

        // Setup listview
        listView.initPaginationMode(235, R.layout.feed_listview_footerview);
        listView.setOnScrollListener(scrollListener);

        // Setup reload listview
        feedHeaderLayout = new FeedHeaderLayout(getContext());
        pullToRefreshContainer.setCustomHeadview(feedHeaderLayout);

        // Pull-to-refresh handler. The menu stays disabled until a fetch result event re-enables
        // it, and setting callingServer stops the scroll listener from paginating during the
        // refresh. The second argument is false here and true in paginateFlings, and failure
        // events carry a matching paginating flag.
        pullToRefreshContainer.setOnRefreshListener(() -> {

            // Mixpanel track
            if (getSelectedTab() == TAB_WORLD) {
                Mixpanel.feedRefreshed(getActivity(), "World Feed Refreshed");
            } else if (getSelectedTab() == TAB_FOLLOWING) {
                Mixpanel.feedRefreshed(getActivity(), "Following Feed Refreshed");
            }

            // Refresh Listview
            showNotificator(false);
            menu.setEnabled(false);
            callingServer = true;
            ((HomeActivity) getActivity()).startFlingFetchService(adapter.getType(), false);
        });

        // The toolbar reports 0 or 1, the same values as TAB_WORLD and TAB_FOLLOWING. The opened
        // tab's new-flings indicator is hidden, and the adapter is rebuilt for it with edit mode
        // kept.
        toolbarHome.setOnChangeListener(tabSelected -> {
            if (tabSelected == 0) {
                setIndicatorState(TAB_WORLD, false);
            } else if (tabSelected == 1) {
                setIndicatorState(TAB_FOLLOWING, false);
            }

            showNotificator(false);

            setSelectedTab(tabSelected);
            createNewAdapter();
        });

        // Show the double-tap-to-retry coach mark
        adapter.showDoubleTapToRetryCoachMark();

        ((HomeActivity) getActivity()).registerAsPageChangeListener(this);

        // Sets the menu, footer and padding for the starting tab, including when its stored feed
        // is empty.
        updateEmptyViewVisibility();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events are not received while stopped, so a fetch that finished meanwhile would leave
        // the refresh header running; ending it here prevents that.
        pullToRefreshContainer.refreshComplete();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.toolbar_home_iv_search)
    public void searchUsersClicked() {
        ((HomeActivity) getActivity()).showFragment(new SearchUsersFragment(), true, true, true);
    }

    @OnClick(R.id.toolbar_home_iv_menu)
    public void menuOnClick() {
        toggleMenu();
    }

    @OnClick(R.id.toolbar_home_edit_cancel)
    public void toolbarEditModeCancelClick() {
        toggleMenu();
    }

    @OnClick(R.id.indicator_more_flings)
    public void moreFlingsIndicatorClick() {
        showNotificator(false);
        listView.smoothScrollToPosition(0);
        pullToRefreshContainer.startRefresh();
    }

    /**
     * The adapter flips its own edit state first, and the branch then follows the new state.
     * Entering edit mode starts a timer and leaving it records the matching event.
     */
    private void toggleMenu() {
        adapter.toggleMenu();

        if (adapter.isMenuToggled()) {

            // Mixpanel track
            if (getSelectedTab() == TAB_WORLD) {
                Mixpanel.startTimer(getActivity(), "World Feed Edited");
            } else if (getSelectedTab() == TAB_FOLLOWING) {
                Mixpanel.startTimer(getActivity(), "Following Feed Edited");
            }

            showNotificator(false);
            animateShowEditToolbar(true);
            pullToRefreshContainer.setEnabled(false); // On edit mode do not pulldown
        } else {
            // Mixpanel track
            if (getSelectedTab() == TAB_WORLD) {
                Mixpanel.feedEdited(getActivity(), "World Feed Edited");
            } else if (getSelectedTab() == TAB_FOLLOWING) {
                Mixpanel.feedEdited(getActivity(), "Following Feed Edited");
            }

            animateShowEditToolbar(false);
            pullToRefreshContainer.setEnabled(true); // Standard mode = allow pulldown
        }
    }

    /**
     * Uses the toolbar's current height. For example, at height 56 showing puts it at y = -56 and
     * slides it to 0 over 400 ms, and hiding slides it back to -56. Hiding leaves it VISIBLE, just
     * moved above the top.
     */
    public void animateShowEditToolbar(boolean showStatus) {
        final int elementHeight = editModeContainer.getHeight();
        if (showStatus) {
            editModeContainer.setY(-elementHeight);
            editModeContainer.setVisibility(View.VISIBLE);
            editModeContainer.animate()
                    .setDuration(400)
                    .y(0);
        } else {
            editModeContainer.animate()
                    .setDuration(400)
                    .y(-elementHeight);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter.isMenuToggled()) {
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showSuspendedDialog(long deleteAt) {
        SuspendDialog suspendDialog = new SuspendDialog(getActivity(), deleteAt);
        suspendDialog.show();
    }

    private void showBanDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ban, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        builder.setCancelable(false);

        view.findViewById(R.id.dialog_ban_guidelines).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.socialapp.example/guidelines/")));
            }
        });

        final AlertDialog alertDialog = builder.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * A new adapter is built from the locally stored feed of selectedTab. An edit mode that was on
     * in the old adapter is switched on again in the new one, so a tab change does not leave edit
     * mode.
     */
    private void createNewAdapter() {
        boolean isPreviousMenuToggled = false;

        // Remember menu toggle state
        if (adapter != null && adapter.isMenuToggled()) {
            isPreviousMenuToggled = true;
        }

        adapter = new FeedFlingsAdapter(getActivity(), selectedTab, listView, flingEventListener, FlingManager.getLocalFlingFeed(selectedTab));
        listView.setAdapter(adapter);

        if (isPreviousMenuToggled) {
            adapter.toggleMenu();
        }

        updateEmptyViewVisibility();
    }

    /**
     * Loads the tab's stored feed in the background. On success the adapter contents are replaced
     * with that tab's stored feed and the empty state is checked again. onError does nothing, so a
     * failed load leaves the list as it was.
     */
    private void refreshFeedAdapter() {
        Tasks.executeInBackground(getActivity(), () -> FlingManager.getLocalFlingFeed(selectedTab), new Completion<List<DBFling>>() {
                    @Override
                    public void onSuccess(Context context, List<DBFling> result) {
                        adapter.clear();
                        adapter.addAll(FlingManager.getLocalFlingFeed(selectedTab));
                        adapter.notifyDataSetChanged();
                        updateEmptyViewVisibility();
                    }

                    @Override
                    public void onError(Context context, Exception e) {

                    }
                }
        );
    }

    /**
     * An adapter count of zero selects the empty UI; any other count selects the normal feed UI.
     */
    private void updateEmptyViewVisibility() {
        if (adapter.getCount() == 0) {
            showEmptyFeedUI();
        } else {
            showFeedWithFlingsUI();
        }
    }

    /**
     * The footer is inflated once, with the list as parent for its layout params but not attached,
     * then added as a list footer; later calls only show it again. The menu is dimmed and disabled
     * because there is nothing to edit, while pull-to-refresh stays on so the user can reload.
     */
    private void showEmptyFeedUI() {
        if (emptyFeedFooter == null) {
            //Inflate the custom footer view
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup emptyFeedFooterOuter = (ViewGroup) inflater.inflate(R.layout.fragment_feed_empty_feed_footer, listView, false);
            emptyFeedFooter = (ViewGroup) emptyFeedFooterOuter.findViewById(R.id.feed_empty_footer_inner);
            //Add the custom item as a footer of the list
            listView.addFooterView(emptyFeedFooterOuter);
            emptyFeedFooter.setVisibility(View.VISIBLE);
        } else {
            emptyFeedFooter.setVisibility(View.VISIBLE);
        }

        ImageView emptyFeedIcon = (ImageView) emptyFeedFooter.findViewById(R.id.fragment_feed_iv_empty_feed_icon);
        TextView emptyFeedText = (TextView) emptyFeedFooter.findViewById(R.id.fragment_feed_tv_empty_feed_text);

        // The icon and text follow the current tab, so returning to an empty tab shows that tab's
        // message.
        if (getSelectedTab() == TAB_WORLD) {
            emptyFeedIcon.setImageResource(R.drawable.empty_feed_globe); // globe
            emptyFeedText.setText(R.string.empty_feed_title);
        } else if (getSelectedTab() == TAB_FOLLOWING) {
            emptyFeedIcon.setImageResource(R.drawable.empty_followers);
            emptyFeedText.setText(R.string.empty_followers_title);
        }

        pullToRefreshContainer.setEnabled(true);
        menu.setAlpha(0.5f);
        menu.setEnabled(false);

        if (feedHeaderLayout != null) {
            feedHeaderLayout.setWhiteBackgroundEnabled(false);
        }
        pullToRefreshContainer.setBackgroundColor(Color.WHITE);

        ViewUtils.getInstance().updateBottomPadding(listView, 0);
    }

    /**
     * Undoes the empty UI. The footer is hidden rather than removed, so it stays registered with
     * the list and showEmptyFeedUI can show it again.
     */
    private void showFeedWithFlingsUI() {
        pullToRefreshContainer.setBackgroundColor(Color.TRANSPARENT);

        if (listView.getFooterViewsCount() > 0 && emptyFeedFooter != null) {
            emptyFeedFooter.setVisibility(View.GONE);
        }

        menu.setAlpha(1.0f);
        menu.setEnabled(true);

        if (feedHeaderLayout != null) {
            feedHeaderLayout.setWhiteBackgroundEnabled(true);
        }

        ViewUtils.getInstance().updateBottomPadding(listView, 235);
    }

    /**
     * Any value other than the two tab constants changes nothing.
     */
    private void setIndicatorState(int tab, boolean visible) {
        if (tab == TAB_WORLD) {
            worldNewIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (tab == TAB_FOLLOWING) {
            followingNewIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Sets callingServer before starting the fetch so that later scroll callbacks do not start a
     * second one. The flag is cleared by the success or failure event.
     */
    private void paginateFlings(String next_href) {
        callingServer = true;

        listView.showPaginatingFooter(true);
        ((HomeActivity) getActivity()).startFlingFetchService(adapter.getType(), true);
    }

    /**
     * Showing moves the banner just below the toolbar. For example, a 168 px toolbar and 12 dp at
     * 3x density (36 px) give y = 204. Hiding moves it above the top by its own height and leaves
     * it VISIBLE.
     */
    private void showNotificator(boolean visible) {
        if (visible) {
            indicatorMoreFlings.setVisibility(View.VISIBLE);
            indicatorMoreFlings.animate().y(toolbarHome.getHeight() + ScreenUtils.dpToPx(12));

        } else {
            indicatorMoreFlings.animate().y(-indicatorMoreFlings.getHeight());
        }
    }
    // ----------------------------------------------------------------------------------------------
    // Event Bus
    // ----------------------------------------------------------------------------------------------

    // --------------------- FLINGS FETCHED SERVER EVENT --------------------- //
    public void onEventMainThread(FlingsFetchEvent flingsFetchEvent) {
        // The activity check skips handling once the fragment is detached, since the handler uses
        // getActivity and the views.
        if (getActivity() != null) {
            callingServer = false;

            listView.showPaginatingFooter(false);
            pullToRefreshContainer.refreshComplete();

            if (flingsFetchEvent.count > 0) {
                menu.setEnabled(true);
            }

            // Results for the adapter's own type reload the list. Results for the other tab only
            // light that tab's new indicator. A count of zero changes neither.
            if (flingsFetchEvent.feed_type == adapter.getType() && flingsFetchEvent.count > 0) {
                refreshFeedAdapter();
            } else if (flingsFetchEvent.count > 0) {
                setIndicatorState(flingsFetchEvent.feed_type, true);
            }

            // Also re-enables the menu when the list now has items, because showFeedWithFlingsUI
            // enables it.
            updateEmptyViewVisibility();
        }
    }

    // --------------------- FLING FETCH FAILED SERVER EVENT --------------------- //
    public void onEventMainThread(FlingsFetchFailEvent failEvent) {
        if (getActivity() != null) {

            // Clearing the flag lets the scroll listener try pagination again after a failure.
            callingServer = false;

            listView.showPaginatingFooter(false);
            menu.setEnabled(true);

            pullToRefreshContainer.refreshComplete();

            // Errors are shown only for a refresh of the visible feed, not for page fetches or the
            // other tab.
            if (failEvent.feed_type == adapter.getType() && !failEvent.paginating) {
                // Show error to user, only when this error occur when trying to refresh
                FlingErrorHandler.alert(getActivity(), failEvent.error, true);
            }
        }
    }

    // --------------------- FLINGS NEW SERVER EVENT --------------------- //
    public void onEventMainThread(FlingsNewEvent newFlingsEvent) {
        // The banner is offered only on the world tab and never during edit mode, where it would
        // cover the edit toolbar area.
        if (selectedTab == TAB_WORLD && !adapter.isMenuToggled() && getActivity() != null) {
            showNotificator(true);
        }
    }

    // --------------------- FLINGS FRAGMENT NEED RELOAD DUE CHANGES IN DB --------------------- //
    public void onEventMainThread(FlingFeedChanged event) {
        if (getActivity() != null) {
            refreshFeedAdapter();
        }
    }

    // --------------------- FLINGS FRAGMENT ADAPTER NEED
    // RELOAD DUE CHANGES IN DB --------------------- //
    public void onEventMainThread(NotifyFeedAdapterChanged event) {
        if (getActivity() != null) {
            // Skipped while scrolling; the idle callback in scrollListener calls
            // notifyDataSetChanged afterwards.
            if (!scrollStateScrolling) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // ----------------------------------------------------------- //
    // ---------------------- GETTERS AND SETTERS ---------------- //
    // ----------------------------------------------------------- //

    public int getSelectedTab() {
        return selectedTab;
    }

    private void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
}
