/*
 * Shows the inbox's public flings in a paged list with pull-to-refresh. Scrolling near the end
 * restarts loader 0 for an older page, and refreshing restarts loader 1 for a newer one.
 * onFlingsLoaded merges each page into the adapter and moves the oldest and newest fling ids that
 * the next loader uses as its cursor. Adapter and FlingListener callbacks drive analytics, marking
 * flings seen, opening replies and send or delete cleanup, and most list changes recompute the
 * unseen indicator and the hints view. The event bus is registered in onViewCreated and
 * unregistered in onDestroy.
 */
package com.elrovex.fling.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Bind;

import com.elrovex.fling.R;
import com.elrovex.fling.activities.MainActivity;
import com.elrovex.fling.activities.PrivateReplyActivity;
import com.elrovex.fling.adapters.FlingActionListener;
import com.elrovex.fling.adapters.PublicFlingsAdapter;
import com.elrovex.fling.db.EventBusRegistry;
import com.elrovex.fling.db.FlingListener;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.events.CameraRecordingEvent;
import com.elrovex.fling.events.FlingDeletedEvent;
import com.elrovex.fling.events.FlingViewedEvent;
import com.elrovex.fling.events.HideActionBarEvent;
import com.elrovex.fling.events.ProgressEvent;
import com.elrovex.fling.events.PublicFlingsIndicatorEvent;
import com.elrovex.fling.events.ScrollDownEvent;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.tracking.AnalyticsTracker;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.FileDeleteTask;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.elrovex.fling.views.CustomSwipeRefreshLayout;
import com.elrovex.fling.views.TouchCapturingListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class InboxPublicFlingsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, FlingActionListener, FlingListener {

    /**
     * Static, so every instance shares it and it survives fragment recreation; the scroll listener
     * appends each new first visible row index.
     */
    public static List<Integer> scrolledPositions = new ArrayList<>();
    /**
     * Static high-water mark of firstVisible + visibleCount seen in any scroll callback; it only
     * rises or stays.
     */
    public static int highestVisibleIndex;
    @Bind(R.id.listViewFlings)
    TouchCapturingListView listViewPublicFlings;
    @Bind(R.id.hints)
    LinearLayout mHints;
    @Bind(R.id.swipe_refresh_widget)
    CustomSwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Footer used as the loading indicator for older pages: shown when a load starts, hidden when
     * a load returns nothing.
     */
    View chatHeaderView;
    /**
     * First visible index from the previous onScroll call, compared with the current one to tell
     * the scroll direction.
     */
    int lastScrollPosition;
    private PublicFlingsAdapter adapter;
    /**
     * Null until the first older page arrives; afterwards it is the id of that page's last item
     * and is passed to OlderFlingsLoader.
     */
    private Integer oldestFlingId = null;
    /**
     * Id of the first item of the newest page, passed to NewerFlingsLoader on refresh.
     */
    private Integer newestFlingId = null;
    /**
     * True from restartLoader(0) until onFlingsLoaded, so further scroll events don't restart the
     * loader mid-load.
     */
    boolean loading = false;
    /**
     * Rows before the end at which the next page is requested; 0 waits until the last row is on
     * screen.
     */
    int loadThreshold = 0;
    /**
     * totalCount at the last older-page request; a new request needs the list to have grown past
     * it, so an empty result does not retrigger at the same size.
     */
    int lastLoadScrollPosition = 0;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast; both loaders built in onCreateLoader deliver List<FlingDbModel>.
        onFlingsLoaded(loader, (List<FlingDbModel>) data);
    }

    public static InboxPublicFlingsFragment newInstance() {
        return new InboxPublicFlingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_inbox, container, false);

        ButterKnife.bind(this, inflatedView);

        // Inflated against the list for layout params but not attached (false); the list adds them
        // below.
        chatHeaderView = getActivity().getLayoutInflater().inflate(R.layout.chat_header, listViewPublicFlings, false);
        View spaceHeaderView = getActivity().getLayoutInflater().inflate(R.layout.empty_header, listViewPublicFlings, false);

        adapter = new PublicFlingsAdapter(getActivity(), this, listViewPublicFlings);
        listViewPublicFlings.setOnEmptySpaceClickedListener(adapter);
        // Header and footer are added before setAdapter, which older platform versions require.
        listViewPublicFlings.addHeaderView(spaceHeaderView);
        listViewPublicFlings.addFooterView(chatHeaderView);
        listViewPublicFlings.setAdapter(adapter);
        // onResume attaches the listener again after MainActivity's pager lock is cleared.
        attachScrollListener();

        mSwipeRefreshWidget.setColorSchemeResources(R.color.red_color, R.color.yelow_color);
        mSwipeRefreshWidget.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // Spinner travels from 50dp to 143dp, converted to pixels for this screen.
        mSwipeRefreshWidget.setProgressViewOffset(false, ScreenUtils.dpToPx(50, getActivity()),
                ScreenUtils.dpToPx(143, getActivity()));

        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // At creation the adapter is empty, so the hints start visible.
        updateHintsVisibility();
        EventBusRegistry.register(this);
    }

    @Override
    public void onResume() {
        // When MainActivity's pagerLocked is set, this resume starts an inbox analytics session,
        // clears the flag and re-attaches the scroll listener.
        if (((MainActivity) getActivity()).pagerLocked) {
            AnalyticsTracker.startInboxSession();
            ((MainActivity) getActivity()).pagerLocked = false;
            attachScrollListener();
        }
        super.onResume();
        postUnseenStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        // The inbox session is ended only if MainActivity is on page 0.
        if (((MainActivity) getActivity()).currentPage == 0) {
            AnalyticsTracker.endInboxSession();
        }
        super.onDestroy();
        EventBusRegistry.unregister();
    }

    private void updateHintsVisibility() {
        // Hints stay visible while the adapter holds at most two items; three or more hide them.
        mHints.setVisibility(adapter.getCount() <= 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks a received, unseen fling as seen locally and on the server.
     */
    private void markFlingSeen(final Context context, final FlingDbModel fling) {
        // Only received flings whose seen flag is explicitly false; a null flag is skipped.
        if (fling.getType().equalsIgnoreCase("received") && fling.isSeen() != null && !fling.isSeen()) {
            // sync with data base
            FlingDbModel flingFromDb = FlingDbModel.findById(FlingDbModel.class, fling.getId());

            if (flingFromDb != null) {
                flingFromDb.setSeen(true);
                flingFromDb.save();

                // sync with list item
                fling.setSeen(true);

                adapter.notifyDataSetChanged();

                // The server call follows the local save; a failure is ignored, so the fling stays
                // seen locally either way.
                ApiClient.setFlingSeen(fling.getFlingId().intValue(), new ApiCallback<Response>(context, false) {

                    @Override
                    public void success(Response response, Response response2) {
                        onRequestSuccess(response, response2);
                    }

                    public void onRequestSuccess(Response resp, Response original) {
                        // nothing to do here

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // fail silently
                    }
                });
            }
        }
    }

    private void postUnseenStatus() {
        boolean unseenItemsExist = false;

        // Stops at the first unseen fling; a null seen flag counts as seen.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getFling(i).isSeen() != null && !adapter.getFling(i).isSeen()) {
                unseenItemsExist = true;
                break;
            }
        }

        bus.post(new PublicFlingsIndicatorEvent(unseenItemsExist));
    }


    /**
     * Media type 1 logs the photo event, 2 the video event, and any other value the text event.
     */
    private void logReplyType(int mediaType) {
        if (mediaType == 1) {
            AnalyticsTracker.trackEvent("setphotoReplied");
        } else if (mediaType == 2) {
            AnalyticsTracker.trackEvent("setvideoReplied");
        } else {
            AnalyticsTracker.trackEvent("settextReplied");
        }
    }

    private void logViewType(int mediaType) {
        if (mediaType == 1) {
            AnalyticsTracker.trackEvent("setphotoViewed");
        } else if (mediaType == 2) {
            AnalyticsTracker.trackEvent("setvideoViewed");
        } else {
            AnalyticsTracker.trackEvent("settextViewed");
        }
    }

    /**
     * Starts at MAX_VALUE so the first scroll callback always records its index.
     */
    public static int previousFirstVisible = Integer.MAX_VALUE;

    private void attachScrollListener() {


        listViewPublicFlings.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
                // The load check is skipped until the list has laid out children.
                if (absListView.getChildCount() > 0) {
                    if (!loading) {
                        // Example: totalCount 20, visibleCount 5, threshold 0 gives 15 <=
                        // firstVisible, so loading starts once firstVisible reaches 15, when the
                        // last row is visible.
                        if (totalCount - visibleCount <= firstVisible + loadThreshold) {
                            if (totalCount > lastLoadScrollPosition) {
                                // Loader 0 becomes an OlderFlingsLoader built with the current
                                // oldestFlingId.
                                getLoaderManager().restartLoader(0, null, InboxPublicFlingsFragment.this);
                                loading = true;
                                chatHeaderView.setVisibility(View.VISIBLE);
                                lastLoadScrollPosition = totalCount;
                            }
                        }
                    }
                }

                // Only changes of the first visible row are recorded, not repeated callbacks at
                // the same row.
                if (firstVisible != previousFirstVisible) {
                    scrolledPositions.add(firstVisible);
                }

                previousFirstVisible = firstVisible;


                if (firstVisible + visibleCount >= highestVisibleIndex) {

                    highestVisibleIndex = firstVisible + visibleCount;
                }

                // A larger first index posts HideActionBarEvent, a smaller one ScrollDownEvent; an
                // equal one posts nothing.
                if (firstVisible > lastScrollPosition) {
                    //scrolling down
                    bus.post(new HideActionBarEvent());
                } else if (firstVisible < lastScrollPosition) {
                    // scrolling up
                    bus.post(new ScrollDownEvent());
                }

                lastScrollPosition = firstVisible;


            }
        });
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setListInteractionEnabled(boolean enabled) {
        // Views are unbound in onDestroyView, so calls after that do nothing.
        if (listViewPublicFlings != null) {
            // The one flag goes to three places: true stops parents intercepting touches, posts
            // CameraRecordingEvent(true) and disables swipe-refresh touches.
            listViewPublicFlings.requestDisallowInterceptTouchEvent(enabled);
            bus.post(new CameraRecordingEvent(enabled));
            mSwipeRefreshWidget.setTouchDisabled(enabled);
        }
    }

    @Override
    public void openReply(FlingDbModel fling) {
        logReplyType(fling.getMediaType());
        Analytics.trackReplyOpened();

        Intent intent = new Intent(getActivity(), PrivateReplyActivity.class);
        // Brings an existing PrivateReplyActivity to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        SendingFlingBundle bundle = new SendingFlingBundle();
        bundle.setSequence(1);
        bundle.setThumbnailUrl(fling.getSenderJID());
        bundle.setCaption(fling.getSenderFirstName());
        bundle.setFlingId(fling.getFlingId().intValue());
        bundle.setDuration(fling.getMediaY());
        bundle.setMediaType(fling.getMediaTypeString());
        bundle.setMediaPath(fling.getMediaText());
        bundle.setTimestamp(fling.getCreatedAt().getMillis());
        bundle.setVisible(true);
        bundle.setMimeType(fling.getCountry());
        bundle.setDescription(fling.getCategory());
        bundle.setFileName("https://cdn.example/v1/video_thumbnail.png");
        bundle.setThumbnailPath(fling.getMediaUrl());

        intent.putExtra("sending_fling_bundle", bundle);
        getActivity().startActivity(intent);
        // Reply screen slides in from the bottom; 0 means no exit animation for this activity.
        getActivity().overridePendingTransition(R.anim.from_bottom, 0);
    }

    @Override
    public void onFlingViewed(FlingDbModel fling) {
        AnalyticsTracker.trackFlingOpened();
        logViewType(fling.getMediaType());
        Analytics.trackFlingViewed(fling.getFlingId(), true);

        postUnseenStatus();
        // While a fling is shown the list is held and refresh disabled; onFlingRemoved passes
        // false to release them.
        this.setListInteractionEnabled(true);
        bus.post(new CameraRecordingEvent(true));

        bus.post(new FlingViewedEvent(fling));
    }

    @Override
    public void onFlingRemoved(FlingDbModel fling) {
        AnalyticsTracker.trackFlingClosed(fling);
        this.setListInteractionEnabled(false);
        bus.post(new FlingDeletedEvent(fling));

        // A fling is marked seen when it is closed, not when it is opened; the indicator is then
        // recomputed.
        markFlingSeen(getActivity(), fling);
        postUnseenStatus();
    }

    @Override
    public void postProgressState(boolean showProgress) {
        bus.post(new ProgressEvent(showProgress));
    }

    @Override
    public Loader<List<FlingDbModel>> onCreateLoader(int id, Bundle args) {
        // Id 0 comes from the scroll listener; any other id, here 1 from onRefresh, loads newer
        // flings.
        if (id == 0)
            return new OlderFlingsLoader(getActivity(), oldestFlingId);
        else
            return new NewerFlingsLoader(getActivity(), newestFlingId);
    }

    public void onFlingsLoaded(Loader<List<FlingDbModel>> loader, List<FlingDbModel> data) {
        // Cleared first so a later scroll can request again even after an empty result.
        loading = false;

        // An empty result hides the loading footer and stops any refresh spinner.
        if (data == null || data.isEmpty()) {
            chatHeaderView.setVisibility(View.GONE);
            mSwipeRefreshWidget.setRefreshing(false);
        } else {
            if (loader instanceof NewerFlingsLoader) {
                // Newer flings go on top, and their first item becomes the new refresh cursor.
                adapter.prependFlings(data);
                newestFlingId = data.get(0).getFlingId();

                mSwipeRefreshWidget.setRefreshing(false);
            } else {
                chatHeaderView.setVisibility(View.VISIBLE);

                adapter.addFlings(data);

                // The first older page also sets the newest id: a page with ids 50 down to 31
                // gives newest 50 and oldest 31, and a next page of 30 down to 11 moves only
                // oldest to 11.
                if (oldestFlingId == null) {
                    newestFlingId = data.get(0).getFlingId();
                }

                oldestFlingId = data.get(data.size() - 1).getFlingId();
            }
        }

        postUnseenStatus();
        updateHintsVisibility();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onFlingDeleteResult(boolean visible, FlingDbModel fling, RetrofitError error) {
        // Analytics and file cleanup run only when visible is true; hints are updated either way.
        if (visible) {
            AnalyticsTracker.trackFlingDeleted(fling);
            AnalyticsTracker.trackEvent("setNumberDeleted");

            // Sent flings are only tracked; others have their offline media file deleted in the
            // background when a path exists.
            if (fling.isSent())
                Analytics.trackFlingDeleted(fling.getFlingId());
            else {
                if (fling.getMediaPathWhenOffline() != null) {
                    new FileDeleteTask().execute(fling.getMediaPathWhenOffline());
                }
            }
        }
        updateHintsVisibility();
    }

    @Override
    public void onFlingReportResult(boolean success, FlingDbModel fling) {
        // On success the fling is removed from the adapter; on failure the list is redrawn as it
        // was.
        if (success) {
            AnalyticsTracker.trackEvent("setNumberReported");
            Toast.makeText(getActivity(), getString(R.string.fling_reported_msg), Toast.LENGTH_SHORT).show();
            adapter.removeFling(fling);
            Analytics.trackFlingReported(fling.getFlingId());
        } else {
            adapter.notifyDataSetChanged();
        }
        updateHintsVisibility();
    }

    @Override
    public void addFlings(List<FlingDbModel> flings) {
        // Flings pushed through FlingListener go to the top of the list.
        adapter.prependFlings(flings);
        updateHintsVisibility();
    }

    @Override
    public void updateFling(FlingDbModel fling) {
        adapter.prependFling(fling);
    }

    @Override
    public void onFlingSent(FlingDbModel fling, boolean isSuccessfullySent) {
        // The progress indicator is hidden whatever the send result.
        bus.post(new ProgressEvent(false));
        if (isSuccessfullySent) {
            // After a successful send the offline copy is deleted and the path cleared on this
            // in-memory object.
            if (fling.getMediaPathWhenOffline() != null) {
                new FileDeleteTask().execute(fling.getMediaPathWhenOffline());
                fling.setMediaPathWhenOffline(null);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Loader 1 becomes a NewerFlingsLoader built with newestFlingId; the adapter check skips a
        // refresh that comes before onCreateView.
        if (adapter != null)
            getLoaderManager().restartLoader(1, null, InboxPublicFlingsFragment.this);
    }
}
