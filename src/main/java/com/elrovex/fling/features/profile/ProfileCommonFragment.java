/*
 * Shared base for profile screens: it holds the list, header and loading views, and loads further
 * pages of flings as the user scrolls. When scrollListener sees the end of the list approaching,
 * paginate fetches nextHref through FlingApi, saves the returned flings, media and senders in the
 * local database in a background task, and then appends them to adapter on completion.
 * callingServerFlag keeps only one page request in flight, and the loading footer is shown before
 * each request and hidden on every outcome. Subclasses supply loadProfile for pull-to-refresh and
 * feedEmptinessChanged for the empty state; adapter and nextHref have to be set before paging can
 * start.
 */
package com.elrovex.fling.features.profile;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.views.CheckableImageView;
import com.elrovex.fling.views.FollowToggleButtonWithFontAndSpecialState;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ProfileCommonFragment extends BaseFragment {

    /* Variables */

    String nextHref = "";

    /**
     * Paginated flings are appended to this adapter. paginate's completion and emptyFeedCheck both
     * dereference it without a null check, so it must be assigned before either one runs.
     */
    ProfileFlingsAdapter adapter;

    /**
     * True while a page request or its database work is pending. paginate sets it, and it stays
     * set until the success, error or failure callback clears it.
     */
    boolean callingServerFlag;

    /**
     * True from onRefreshRequested until onRefreshCompleted.
     */
    private boolean isRefreshingProfileFlag;

    /**
     * True while the list is in a touch scroll or a fling, and false once it goes idle;
     * scrollListener updates it.
     */
    boolean scrollStateScrolling = false;

    /**
     * Footer holding a spinner. It is inflated on first use and then reused, and it is hidden
     * rather than removed between pages.
     */
    private ViewGroup loadingFooterView;

    /**
     * emptyFeedCheck calls this with whether adapter currently holds no rows.
     */
    protected abstract void feedEmptinessChanged(boolean isEmpty);

    /**
     * Starts reloading the profile; onRefreshRequested calls it after disabling the list.
     */
    public abstract void loadProfile();

    /* Butterknife */

    @Bind(R.id.profile_pull_container)
    PullToRefreshContainer pullToRefreshContainer;
    @Bind(R.id.profile_listview)
    ListView listView;
    @Bind(R.id.profile_settings)
    ImageView settings;

    /* Header variables */

    @Bind(R.id.profile_dopeboard_followers_count)
    TextView followersCountTextView;

    @Bind(R.id.profile_dopeboard_reflings_count)
    TextView reflingsCountTextView;

    @Bind(R.id.profile_dopeboard_views_count)
    TextView viewsCountTextView;

    @Bind(R.id.profile_country)
    TextView countryTextView;

    @Bind(R.id.profile_username)
    TextView usernameTextView;

    @Bind(R.id.profile_name)
    TextView firstNameTextView;

    /**
     * From here to profileMonkeyTapText, the views may be missing from a subclass's layout, so
     * these fields can be null.
     */
    @Nullable
    @Bind(R.id.profile_username_prefix)
    TextView profileUsernamePrefix;
    @Nullable
    @Bind(R.id.profile_separator_country_username)
    TextView profileUsernameCountrySeperator;
    @Nullable
    @Bind(R.id.other_profile_header_chat_btn)
    ToggleButton chatButton;
    @Nullable
    @Bind(R.id.other_profile_header_follows_you_tv)
    TextView profileFollowsYouText;
    @Nullable
    @Bind(R.id.profile_follow_btn)
    FollowToggleButtonWithFontAndSpecialState followBtn;
    @Nullable
    @Bind(R.id.other_profile_header_iv_back_option)
    CheckableImageView closeProfile;

    //Monkey variables
    @Nullable
    @Bind(R.id.profile_monkey)
    CheckableImageView profileMonkey;
    @Nullable
    @Bind(R.id.profile_monkey_speech_bubble)
    RelativeLayout profileMonkeySpeechBubble;
    @Nullable
    @Bind(R.id.profile_monkey_speech_bubble_title)
    TextView speechBubbleTitle;
    @Nullable
    @Bind(R.id.profile_monkey_speech_bubble_subtitle)
    TextView speechBubbleSubtitle;
    @Nullable
    @Bind(R.id.profile_monkey_speech_bubble_arrow)
    ImageView speechBubbleArrow;
    @Nullable
    @Bind(R.id.profile_monkey_tap_text)
    TextView profileMonkeyTapText;

    @Bind(R.id.profile_first_loading_container)
    View loadingListDataContainer;

    @Bind(R.id.profile_first_loading_spinner)
    ImageView loadingListDataSpinner;

    /* Utils */

    private void paginate() {
        // Both checks are needed: the flag blocks a second request while one is pending, and a
        // null nextHref means there is no page to fetch.
        if (!callingServerFlag && nextHref != null) {
            if (nextHref.length() != 0) {
                // The flag is set before the call so that scroll events arriving during the
                // request don't start another one.
                callingServerFlag = true;
                showLoadingFooterView();

                FlingApi.paginate(nextHref, new Callback<UniversalFlingApiModel>() {

                    @Override
                    public void success(final UniversalFlingApiModel universalFlingApiModel, Response response) {
                        // Database writes run off the calling thread; the adapter and footer are
                        // only changed in the completion callbacks.
                        Tasks.executeInBackground(ProfileCommonFragment.this.getActivity(), new BackgroundWork<List<DBFling>>() {
                            @Override
                            public List<DBFling> doInBackground() throws Exception {
                                // The next link is taken from this page's metadata before the
                                // flings are saved. A null here ends paging.
                                nextHref = universalFlingApiModel.getMeta().getNextHref();
                                for (DBFling fling : universalFlingApiModel.getFlings()) {
                                    if (fling.getOriginal_user() != null) {
                                        //Set sender to original sender (when this is a refling)
                                        fling.setSender(fling.getOriginal_user());
                                    }
                                    // Flings from ProfileFragment are tagged with the personal
                                    // feed and those from OtherProfileFragment with the profile
                                    // feed. Other subclasses add no feed.
                                    if (ProfileCommonFragment.this instanceof ProfileFragment)
                                        fling.addFeed(DBFling.TYPE_PERSONAL_FEED);
                                    else if (ProfileCommonFragment.this instanceof OtherProfileFragment) {
                                        fling.addFeed(DBFling.TYPE_PROFILE_FEED);
                                    }
                                    //Create media and users
                                    fling.setMedia(FlingApp.getDbHelper().getMediaDao().createIfNotExists(fling.getMedia()));
                                    // The sender is persisted after the refling swap above, so for
                                    // a refling the stored user is the original author.
                                    // createIfNotExists returns the stored row, and the fling is
                                    // pointed at that instance before createOrUpdate.
                                    fling.setSender(FlingApp.getDbHelper().getUserDao().createIfNotExists(fling.getSender()));
                                    //Update / Create fling
                                    FlingApp.getDbHelper().getFlingDao().createOrUpdate(fling);
                                }
                                // The same list that was saved is handed to onSuccess, in server
                                // order.
                                return universalFlingApiModel.getFlings();
                            }
                        }, new Completion<List<DBFling>>() {
                            @Override
                            public void onSuccess(Context context, List<DBFling> result) {
                                hideLoadingFooterView();
                                // Each page is appended after the rows already in the adapter.
                                adapter.addAll(result);
                                adapter.notifyDataSetChanged();
                                // The flag is cleared only after the rows are added, so onScroll
                                // cannot request the next page before this one is in the list.
                                callingServerFlag = false;
                            }

                            @Override
                            public void onError(Context context, Exception e) {
                                // A failed save drops the page: no rows are added, but nextHref
                                // may already hold the following link, since doInBackground set it
                                // first.
                                e.printStackTrace();
                                hideLoadingFooterView();
                                callingServerFlag = false;
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure leaves nextHref unchanged, so the same page is
                        // requested again on the next scroll that qualifies.
                        hideLoadingFooterView();
                        callingServerFlag = false;
                    }
                });
            }
        }
    }

    void emptyFeedCheck() {
        feedEmptinessChanged(adapter.getCount() == 0);
    }

    private void showLoadingFooterView() {
        if (loadingFooterView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingFooterView = (ViewGroup) inflater.inflate(R.layout.footer_profile_loading, null, false);
            // The spinner animation starts only once, at inflation, and keeps running across shows
            // and hides.
            loadingFooterView.findViewById(R.id.footer_loading_spinner).startAnimation(AnimationUtils.getInstance().getRotateAnimation(true));
        }
        // The footer is added only when the list has none, so repeated calls reuse the attached
        // footer instead of stacking copies.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadingFooterView);
        }
        loadingFooterView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingFooterView() {
        // The footer is made GONE rather than removed, so it stays attached for the next page.
        // With no footer, or more than one, attached, nothing is hidden.
        if (listView.getFooterViewsCount() == 1 && loadingFooterView != null) {
            loadingFooterView.setVisibility(View.GONE);
        }
    }

    void showLoadingViewWhenListIsEmpty(boolean show) {
        if (show) {
            // Alpha is reset because the hide branch fades the container to 0.
            loadingListDataContainer.setAlpha(1);
            loadingListDataSpinner.startAnimation(AnimationUtils.getInstance().getRotateAnimation(true));
            loadingListDataContainer.setVisibility(View.VISIBLE);
        } else {
            // Fades out over 400 ms. The delayed step at 401 ms runs just after the fade ends,
            // making the container INVISIBLE and stopping the spinner.
            loadingListDataContainer.animate().alpha(0).setDuration(400).start();
            loadingListDataContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingListDataContainer.setVisibility(View.INVISIBLE);
                    loadingListDataSpinner.clearAnimation();
                }
            }, 401);
        }
    }

    /* Event handlers */

    final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrollStateScrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            // Rows are refreshed once scrolling stops; adapter may not be set yet, hence the null
            // check.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pages when the last visible row is within six of the end and the list holds more
            // than ten items. For example, with totalItemCount 20, firstVisibleItem 10 and
            // visibleItemCount 5 the sum is 15 > 14, so it fetches; with firstVisibleItem 8 the
            // sum is 13, so it does not.
            if (!callingServerFlag && (firstVisibleItem + visibleItemCount > totalItemCount - 6) && totalItemCount > 10) {
                paginate();
            }
        }
    };

    void onRefreshRequested() {
        isRefreshingProfileFlag = true;
        // The list stays disabled until onRefreshCompleted re-enables it.
        listView.setEnabled(false);
        loadProfile();
    }

    void onRefreshCompleted() {
        isRefreshingProfileFlag = false;
        // Tells the pull container that the refresh has ended, then opens the list to touches
        // again.
        pullToRefreshContainer.refreshComplete();
        listView.setEnabled(true);
    }

}
