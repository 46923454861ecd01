/*
 * Shows paged user search results for one term taken from the fragment arguments. onCreateView
 * binds views, installs an empty adapter and a scroll listener, then starts the first search.
 * performSearch either loads page 1 with 20 rows, replacing the list, or follows nextHref and
 * appends the next page. Near the end of the list, the scroll listener asks for that next page.
 * serverIsBeingCalled allows one request at a time, and nextHref becomes null once paging ends. A
 * footer spinner shows that more pages remain, and a full overlay covers the first load.
 */
package com.elrovex.fling.features.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.KeyboardUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchUsersResultsFragment extends BaseFragment {
    @Bind(R.id.fling_progress_bar)
    ImageView loading;
    @Bind(R.id.fling_progress_bar_container)
    ViewGroup loadingContainer;

    @Bind(R.id.search_lv)
    ListView listView;
    @Bind(R.id.toolbar_search_iv_back)
    ImageView backIcon;
    @Bind(R.id.toolbar_search_tv_title)
    TextView title;

    private String searchTerm;
    /**
     * Next-page link from the latest response's meta. Null means no more pages, which is also what
     * stops the scroll listener from paging.
     */
    private String nextHref;

    private SearchUsersAdapter adapter;
    /**
     * Null until a footer is first needed. After that the footer stays attached and is only
     * toggled by visibility.
     */
    private View footerView;

    /**
     * Set before a request starts and cleared in its callbacks. While it is true, performSearch
     * does nothing, so repeated scroll events near the list end are dropped rather than queued.
     */
    private boolean serverIsBeingCalled = false;

    public SearchUsersResultsFragment() {
    }

    /**
     * Stores the term under the key that onCreateView reads back. The term therefore survives when
     * the system recreates the fragment from its arguments.
     */
    public static SearchUsersResultsFragment newInstance(String searchTerm) {
        Bundle args = new Bundle();
        args.putString("searchTerm", searchTerm);
        SearchUsersResultsFragment fragment = new SearchUsersResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_users_results, container, false);
        ButterKnife.bind(this, rootView);

        searchTerm = getArguments().getString("searchTerm");

        // The overlay spinner starts rotating before the first request. performSearch calls
        // showLoading(true) again for page 1, which only repeats the same fade-in.
        loading.startAnimation(AnimationUtils.getInstance().getRotateAnimation());
        showLoading(true);
        adapter = new SearchUsersAdapter(getActivity(), 0, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once 70% of the list has been scrolled through
                if (nextHref != null && (firstVisibleItem + visibleItemCount) > 0.7 * totalItemCount) {
                    // For example, with 20 rows and 6 visible from row 9, 15 is above 0.7 × 20 =
                    // 14, so the next page is requested. Starting from row 8 gives 14, which does
                    // not trigger it.
                    performSearch(searchTerm, true);
                }
            }
        });
        performSearch(searchTerm, false);

        return rootView;
    }

    private void showLoadingFooter(boolean show) {
        // All footer work is skipped once the fragment is detached.
        if (!isDetached()) {
            if (show) {
                if (footerView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating against listView without attaching gives correct layout params.
                    // The outer view becomes the footer; only the inner view is shown or hidden.
                    View footer = inflater.inflate(R.layout.list_loading_footer_small, listView, false);
                    footerView = footer.findViewById(R.id.list_loading_footer_small_inner);

                    listView.addFooterView(footer);
                }
                footerView.findViewById(R.id.search_iv_loading_footer).startAnimation(AnimationUtils.getInstance().getRotateAnimation());
                footerView.setVisibility(View.VISIBLE);
            } else {
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * When isNext is true, this follows nextHref and appends rows. When false, it requests page 1
     * and replaces the rows.
     */
    private void performSearch(final String searchString, boolean isNext) {
        if (!serverIsBeingCalled) {
            serverIsBeingCalled = true;
            title.setText(searchString);

            if (isNext) {
                // Paging callbacks add to the rows already shown. A blank next link or an empty
                // page sets nextHref to null and hides the footer, so scrolling stops requesting
                // more.
                FlingApi.paginate(nextHref, new Callback<UniversalFlingApiModel>() {
                    @Override
                    public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                        serverIsBeingCalled = false;
                        // An empty page changes no rows and ends paging.
                        if (universalFlingApiModel.getSearches().size() > 0) {
                            nextHref = universalFlingApiModel.getMeta().getNextHref();
                            // An empty link is turned into null, so the scroll listener's null
                            // check alone is enough to end paging.
                            if (nextHref == null || nextHref.length() == 0) {
                                nextHref = null;
                                showLoadingFooter(false);
                            } else {
                                showLoadingFooter(true);
                            }
                            adapter.addAll(universalFlingApiModel.getSearches());
                            adapter.notifyDataSetChanged();
                        } else {
                            nextHref = null;
                            showLoadingFooter(false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        serverIsBeingCalled = false;
                        FlingErrorHandler.alert(getActivity(), error);
                    }
                });
            } else {
                showLoading(true);
                // Page 1 with a page size of 20 starts a fresh result set. Later pages arrive only
                // through nextHref.
                FlingApi.searchUsers(searchString, 1, 20, new Callback<UniversalFlingApiModel>() {
                    @Override
                    public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                        // The result is ignored if the fragment is no longer attached to an
                        // activity, since the views, getString and the dialog need it.
                        if (isAdded()) {
                            showLoading(false);

                            // Clearing first makes a repeated first-page search replace the list
                            // instead of extending it.
                            adapter.clear();

                            if (universalFlingApiModel.getSearches().size() > 0) {
                                nextHref = universalFlingApiModel.getMeta().getNextHref();
                                if (nextHref == null || nextHref.length() == 0) {
                                    nextHref = null;
                                    showLoadingFooter(false);
                                } else {
                                    showLoadingFooter(true);
                                }
                                adapter.addAll(universalFlingApiModel.getSearches());
                                adapter.notifyDataSetChanged();
                            } else {
                                // With no matches, a dialog informs the user, and its button
                                // leaves the screen through onBackPressed.
                                final FragmentActivity activity = getActivity();

                                if (activity != null) {
                                    DialogManager.show(getActivity(), getString(R.string.search_user_not_found), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    });
                                }
                            }
                            serverIsBeingCalled = false;
                            if (getActivity() != null) {
                                KeyboardUtil.hideKeyboard(getActivity());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // As with success, a detached fragment ignores the error. Otherwise, the
                        // error alert's button also backs out of the screen.
                        if (isAdded()) {
                            showLoading(false);
                            serverIsBeingCalled = false;
                            final FragmentActivity activity = getActivity();

                            if (activity != null) {
                                FlingErrorHandler.alert(activity, error, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the activity captured above instead of
                                        // getActivity(), so the click still reaches it after the
                                        // fragment detaches.
                                        activity.onBackPressed();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    @OnClick(R.id.toolbar_search_iv_back)
    public void onCancelClick() {
        KeyboardUtil.showKeyboard(getActivity());
        getActivity().onBackPressed();
    }

    /**
     * Fades only the container's alpha over 200 ms. Its visibility is never changed, so a
     * faded-out container stays in the layout.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingContainer.animate().alpha(1f).setDuration(200).start();
        } else {
            loadingContainer.animate().alpha(0f).setDuration(200).start();
        }
    }
}
