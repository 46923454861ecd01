/*
 * Shows the current user's followers in a list that loads a first page on creation, pages in more
 * as the user nears the end, and reloads on pull-to-refresh. Network results come back through
 * UserManager callbacks into displayFollowers, which appends to the adapter and updates the empty
 * footer; with no connection the first load shows locally stored followers instead. A generation
 * counter and a paging flag keep page results meant for a replaced adapter out of the list and
 * stop overlapping page requests. The furthest scrolled position is sent to UserManager on refresh
 * and on back press.
 */
package com.elrovex.fling.features.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.NetworkUtils;
import com.elrovex.fling.utils.helpers.NotificationHelper;
import com.elrovex.fling.views.RefreshSpinnerHeaderView;
import com.elrovex.fling.views.TextViewWithFont;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowersFragment extends BaseFragment implements AbsListView.OnScrollListener,
        BaseActivity.OnBackPressedListener {

    @Bind(R.id.fragment_followers_lv_users) ListView listView;

    @Bind(R.id.toolbar_back) ImageView toolbarBack;
    @Bind(R.id.toolbar_title) TextViewWithFont toolbarTitle;
    @Bind(R.id.fling_progress_bar_container) RelativeLayout progressBar;
    @Bind(R.id.fling_progress_bar) ImageView loading;
    @Bind(R.id.fragment_followers_pull_container)
    PullToRefreshContainer pullToRefreshContainer;

    private UsersAdapter adapter;
    /**
     * footerView and emptyFooterView are the inner views of two list footers; only they are shown
     * or hidden, while the outer footer rows stay in the list.
     */
    private View footerView;
    private ViewGroup emptyFooterView;
    private boolean paginatingFollowers;
    /**
     * One past the furthest visible list position seen so far; it only grows.
     */
    private int maxViewedFollowerIndex;
    /**
     * Counts adapter replacements; each page request compares it with the value taken when it
     * started.
     */
    private int adapterGeneration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        ButterKnife.bind(this, view);
        pullToRefreshContainer.setOnRefreshListener(() -> onRefreshRequested());
        // Pull-to-refresh stays off until the first load ends, whether through emptyViewCheck on
        // success or through the failure or offline branches.
        pullToRefreshContainer.setEnabled(false);
        pullToRefreshContainer.setCustomHeadview(new RefreshSpinnerHeaderView(getContext()));

        toolbarTitle.setText(getResources().getString(R.string.profile_your_followers));
        toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black_alt));
        toolbarBack.setImageResource(R.drawable.cancel_red);
        toolbarBack.setMaxHeight(24);
        toolbarBack.setMaxWidth(24);

        listView.setOnScrollListener(this);

        // The string is the system service name for a LayoutInflater; inflating against listView
        // with attachToRoot false gives the footer list layout params without attaching it yet.
        ViewGroup emptyFooterViewOuter = (ViewGroup) ((LayoutInflater) getActivity().getSystemService("layout_inflater"))
                .inflate(R.layout.footer_empty_followers, listView, false);
        emptyFooterView = (ViewGroup) emptyFooterViewOuter.findViewById(R.id.footer_empty_followers_inner);

        ViewGroup footerViewOuter = (ViewGroup) ((LayoutInflater) getActivity().getSystemService("layout_inflater"))
                .inflate(R.layout.list_loading_footer_small, listView, false);
        footerView = footerViewOuter.findViewById(R.id.list_loading_footer_small_inner);

        emptyFooterView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        // The empty-list footer is added first, so the loading spinner sits below the empty
        // message.
        listView.addFooterView(emptyFooterViewOuter);
        listView.addFooterView(footerViewOuter);

        resetAdapter();
        loadFollowers(false);

        // Opening the list clears any pending new-follower notification.
        NotificationHelper.with(getContext()).cancel(NotificationHelper.TYPE_NEW_FOLLOWER);
        return view;
    }

    private void resetAdapter() {
        // Replacing the adapter drops all rows. A pending page request keeps the paging flag, and
        // its late result is not added to the new adapter.
        adapter = new UsersAdapter(getActivity(), 0, new ArrayList<>());
        // Bumping the generation is what makes an in-flight page result see a mismatch and be
        // dropped.
        adapterGeneration++;
        listView.setAdapter(adapter);
        // Re-applies the current flag so the loading footer's visibility matches it after the
        // swap; on the first call the flag is false and the footer stays hidden.
        setPaginatingFollowers(isPaginatingFollowers());
    }

    /**
     * calledAsRefresh is true for pull-to-refresh; only the first load uses the full-screen
     * progress bar, while a refresh is ended with refreshComplete.
     */
    private void loadFollowers(final boolean calledAsRefresh) {
        if(!calledAsRefresh) {
            showLoadingProgressBar(true);
        }

        if(NetworkUtils.getInstance().isConnectedToInternetNow()) {
            UserManager.getCurrentUserFollowers(new Callback<UniversalFlingApiModel>() {
                @Override
                public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                    if(calledAsRefresh) {
                        pullToRefreshContainer.refreshComplete();
                        // On refresh the old rows are dropped first, so the fresh result replaces
                        // them instead of being appended.
                        resetAdapter();
                    } else {
                        showLoadingProgressBar(false);
                    }
                    displayFollowers(universalFlingApiModel.getFollowers());
                }

                @Override
                public void failure(RetrofitError error) {
                    if(!calledAsRefresh) {
                        showLoadingProgressBar(false);
                    } else {
                        pullToRefreshContainer.refreshComplete();
                    }

                    pullToRefreshContainer.setEnabled(true);
                    FlingErrorHandler.alert(getActivity(), error);
                }
            });
        } else {
            // Offline, a refresh just ends and keeps the rows already shown, while a first load
            // falls back to UserManager's locally stored followers.
            if(calledAsRefresh) {
                pullToRefreshContainer.refreshComplete();
            } else {
                showLoadingProgressBar(false);
                displayFollowers(UserManager.getCurrentUserLocalFollowers(0L));
            }
            pullToRefreshContainer.setEnabled(true);
        }
    }

    private void paginateFollowers() {
        // The flag blocks a second request while one is pending, since onScroll keeps firing near
        // the end of the list.
        if(!isPaginatingFollowers() && NetworkUtils.getInstance().isConnectedToInternetNow()) {
            setPaginatingFollowers(true);
            final int generation = adapterGeneration;

            UserManager.paginateFollowers(getContext(), new Callback<UniversalFlingApiModel>() {
                @Override
                public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                    // If resetAdapter ran after this request started, the generations differ and
                    // the page is discarded; the flag is cleared either way so paging can resume.
                    if(generation == adapterGeneration) {
                        displayFollowers(universalFlingApiModel.getFollowers());
                    }
                    setPaginatingFollowers(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    FlingErrorHandler.alert(getContext(), error);
                    setPaginatingFollowers(false);
                }
            });
        }
    }

    private void displayFollowers(List<DBUser> los) {
        adapter.addAll(los);
        adapter.notifyDataSetChanged();
        emptyViewCheck();
    }

    final void onRefreshRequested() {
        UserManager.updateViewedFollowers(maxViewedFollowerIndex);
        // Turning pull-to-refresh off until the reload ends keeps a second refresh from starting
        // on top of it.
        pullToRefreshContainer.setEnabled(false);
        loadFollowers(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible position 10 with 8 visible rows gives 18; with 22 items in total,
        // a count that includes the two footers, the distance is 4, below 5, so a page is
        // requested if rows exist and UserManager has a next link.
        int currentHighIndexInView = firstVisibleItem + visibleItemCount;

        maxViewedFollowerIndex = Math.max(maxViewedFollowerIndex, currentHighIndexInView);

        int distanceFromListEnd = totalItemCount - currentHighIndexInView;

        boolean shouldPaginate = adapter != null
                && adapter.getCount() != 0
                && UserManager.getFollowersNextHref() != null
                && distanceFromListEnd < 5;

        if(shouldPaginate) {
            paginateFollowers();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    private boolean isPaginatingFollowers() {
        return paginatingFollowers;
    }

    /**
     * Keeps the flag and the loading footer in step; every change of the flag goes through here.
     */
    private void setPaginatingFollowers(boolean paginatingFollowers) {
        this.paginatingFollowers = paginatingFollowers;
        showLoadingFooter(paginatingFollowers);
    }

    private void showLoadingProgressBar(boolean show) {
        if(show) {
            loading.startAnimation(AnimationUtils.getInstance().getRotateAnimation());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            loading.clearAnimation();
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showLoadingFooter(boolean show) {
        if (show) {
            footerView.findViewById(R.id.search_iv_loading_footer).startAnimation(AnimationUtils.getInstance().getRotateAnimation());
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    private void emptyViewCheck() {
        boolean isEmpty = adapter.getCount() == 0;
        if (isEmpty) emptyFooterView.setVisibility(View.VISIBLE);
        else emptyFooterView.setVisibility(View.GONE);

        // Every completed display re-enables pull-to-refresh, ending the off state set in
        // onCreateView or onRefreshRequested.
        pullToRefreshContainer.setEnabled(true);
    }

    @OnClick(R.id.toolbar_back) public void closeFollowers() {
        // Goes through the activity's back handling, the same path the system back button takes.
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        // The listener is registered only while the fragment is resumed; these casts need the host
        // to be a HomeActivity, or they throw ClassCastException.
        super.onResume();
        ((HomeActivity) getActivity()).addOnBackPressedListener(this);
    }

    @Override
    public void onPause() {
        ((HomeActivity) getActivity()).removeOnBackPressedListener(this);
        super.onPause();
    }

    /**
     * Leaving the list sets the activity's new-followers indicator to 0 and reports
     * maxViewedFollowerIndex to UserManager.
     */
    @Override
    public boolean onBackPressed() {
        ((HomeActivity) getActivity()).setNewFollowersIndicator(0);
        UserManager.updateViewedFollowers(maxViewedFollowerIndex);
        return false;
    }
}
