package com.elrovex.fling.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Bind;

import com.elrovex.fling.R;
import com.elrovex.fling.activities.ChatActivity;
import com.elrovex.fling.adapters.ConversationAdapterListener;
import com.elrovex.fling.adapters.ExpandableListAdapter;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.db.ConversationDbHelper;
import com.elrovex.fling.db.ConversationListener;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.events.ConversationsIndicatorEvent;
import com.elrovex.fling.events.HideActionBarEvent;
import com.elrovex.fling.events.ScrollDownEvent;
import com.elrovex.fling.utils.Logger;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox list with two groups, favourites (0) and recent (1). It loads page by page and stays
 * current through database listener callbacks.
 */
public class InboxConversationsFragment extends BaseFragment
  implements LoaderManager.LoaderCallbacks, ConversationAdapterListener, ConversationListener
{
  /**
   * Static scroll state shared by all instances and written by the scroll listener.
   */
  public static int lastVisibleIndex = 0;
  /**
   * Starts at Integer.MAX_VALUE, so the first reported position always differs and gets recorded.
   */
  public static int firstVisibleIndex = Integer.MAX_VALUE;
  public static List<Integer> firstVisibleHistory = new ArrayList();
  public static boolean lastItemVisible = false;
  public static boolean nearListEnd = false;
  public static boolean favouritesCollapsed = false;

  @Bind(R.id.listViewPrivateFlings)
  AnimatedExpandableListView conversationsListView;
  ExpandableListAdapter adapter;

  @Bind(R.id.hints)
  LinearLayout mHints;
  private View emptyHeader;
  int previousFirstVisible;
  View chatHeader;
  /**
   * Preference keys for each group's collapsed state. Renaming them loses the stored states.
   */
  String favouritesCollapsedKey = "favorite_cpllapsed";
  String recentCollapsedKey = "recent_collapsed";
  /**
   * nearListEnd becomes true once the last visible index reaches the favourites count plus this
   * value.
   */
  int prefetchThreshold = 3;
  /**
   * Stays -1 until the first non-empty page arrives, then holds the last item's update time.
   */
  private long lastUpdatedMillis = -1L;
  /**
   * Total item count at the last page request. A new request needs a larger total.
   */
  int lastRequestedCount = 0;
  boolean loading = false;
  AbsListView.OnScrollListener scrollListener = new PagingScrollListener(this);

  @Override
  public void onLoadFinished(Loader loader, Object data)
  {
    showConversations(loader, (List) data);
  }

  public static InboxConversationsFragment newInstance()
  {
    return new InboxConversationsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_replies, container, false);
    ButterKnife.bind(this, view);
    // Added as a footer and shown only while a page is loading.
    this.chatHeader = getActivity().getLayoutInflater().inflate(R.layout.chat_header, this.conversationsListView, false);
    this.emptyHeader = getActivity().getLayoutInflater().inflate(R.layout.empty_header, this.conversationsListView, false);
    // Header and footer are added before setAdapter.
    this.conversationsListView.addHeaderView(this.emptyHeader);
    this.conversationsListView.addFooterView(this.chatHeader);
    this.adapter = new ExpandableListAdapter(getActivity(), this, this.conversationsListView);
    // Group order fixes the indices: 0 is favourites and 1 is recent. The collapse keys and
    // updateEmptyState rely on this.
    this.adapter.addGroup(getString(R.string.favourites));
    this.adapter.addGroup(getString(R.string.recent));
    this.conversationsListView.setAdapter(this.adapter);
    // Each group starts expanded unless its collapsed preference is set.
    if (!PreferenceUtils.getBoolean(getActivity(), this.favouritesCollapsedKey))
      this.conversationsListView.expandGroup(0);
    if (!PreferenceUtils.getBoolean(getActivity(), this.recentCollapsedKey))
      this.conversationsListView.expandGroup(1);
    this.conversationsListView.setOnEmptySpaceClickedListener(this.adapter);
    this.conversationsListView.setOnGroupExpandListener(this.adapter);
    this.conversationsListView.setOnGroupCollapseListener(this.adapter);
    this.conversationsListView.setOnGroupClickListener(new GroupHeaderClickListener(this));
    attachScrollListener();
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Runs before any load, so an empty adapter shows the hints.
    updateEmptyState();
    ConversationDbHelper.registerListener(this);
    // Loader id 1. The scroll listener uses the same id for later pages.
    getLoaderManager().initLoader(1, null, this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    attachScrollListener();
    postUnreadStatus();
    Logger.debug("InboxConversationsFragment", "lastUpdatedInMilis: " + this.lastUpdatedMillis);
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  @Override
  public void onDestroy()
  {
    // Drops the listener registered in onViewCreated.
    ConversationDbHelper.unregisterListener();
    super.onDestroy();
  }

  /**
   * Hints replace the list only when both groups are empty.
   */
  final void updateEmptyState()
  {
    if ((this.adapter.getRealChildrenCount(0) == 0) && (this.adapter.getRealChildrenCount(1) == 0))
    {
      this.conversationsListView.setVisibility(View.GONE);
      this.mHints.setVisibility(View.VISIBLE);
    }
    else
    {
      this.mHints.setVisibility(View.GONE);
      this.conversationsListView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Posts one flag saying whether any conversation in any group is unread.
   */
  final void postUnreadStatus()
  {
    boolean hasUnread = false;
    for (int group = 0; group < this.adapter.getGroupCount(); group++)
    {
      for (int child = 0; child < this.adapter.getRealChildrenCount(group); child++)
      {
        if (!((ConversationDbModel) this.adapter.getChild(group, child)).getIsRead())
        {
          hasUnread = true;
          break;
        }
      }
    }
    bus.post(new ConversationsIndicatorEvent(hasUnread));
  }

  private void attachScrollListener()
  {
    this.conversationsListView.setOnScrollListener(this.scrollListener);
  }

  @Override
  public void onConversationAdded(ConversationDbModel model)
  {
    // Views may only be touched on the UI thread, so the adapter update is posted there.
    getActivity().runOnUiThread(new ConversationAddedRunnable(this, model));
  }

  @Override
  public void onConversationRemoved(ConversationDbModel model)
  {
    getActivity().runOnUiThread(new ConversationRemovedRunnable(this, model));
  }

  @Override
  public Loader<List<ConversationDbModel>> onCreateLoader(int id, Bundle args)
  {
    // The loader receives the update time of the last loaded conversation, or -1 before any page
    // has loaded.
    return new ConversationsLoader(getActivity(), this.lastUpdatedMillis);
  }

  public void showConversations(Loader<List<ConversationDbModel>> loader, List<ConversationDbModel> list)
  {
    // Cleared first so the scroll listener can request another page.
    this.loading = false;
    if ((list != null) && (!list.isEmpty()))
    {
      // The last item's update time becomes the cursor for the next page, so the order of the list
      // matters.
      this.lastUpdatedMillis = list.get(list.size() - 1).getUpdatedAt().getTime();
      this.adapter.addConversations(list);
      this.chatHeader.setVisibility(View.GONE);
    }
    else
    {
      this.chatHeader.setVisibility(View.GONE);
    }
    // Runs for empty results too, so the hints and unread flag reflect the adapter.
    updateEmptyState();
    postUnreadStatus();
  }

  @Override
  public void onLoaderReset(Loader loader)
  {
  }

  @Override
  public void requestTouchLock(boolean lock)
  {
    this.conversationsListView.requestDisallowInterceptTouchEvent(true);
  }

  @Override
  public void onConversationOpened(ConversationDbModel model)
  {
    Intent intent = new Intent(getActivity(), ChatActivity.class);
    intent.putExtra("chatBuddy", model.getUserFirstName());
    intent.putExtra("chat_jid", model.getUserJid());
    intent.putExtra("buddy_blocked", model.getUserIsBlocked());
    if (model.getUserIsFavourite())
      AnalyticsTracker.setValue("setnumberOfFavouriteConversationsOpened", 0);
    else
      AnalyticsTracker.setValue("setnumberOfRecentConversationsOpened", 0);
    startActivity(intent);
  }

  /**
   * Handles taps on group headers with animated expand or collapse, and saves each group's state
   * under its preference key.
   */
  private static class GroupHeaderClickListener
    implements ExpandableListView.OnGroupClickListener
  {
    final InboxConversationsFragment fragment;

    GroupHeaderClickListener(InboxConversationsFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
    {
      if (this.fragment.conversationsListView.isGroupExpanded(groupPosition))
      {
        this.fragment.conversationsListView.collapseGroupAnimated(groupPosition);
        // Group 0 uses the favourites key and any other position uses the recent key.
        if (groupPosition == 0)
          PreferenceUtils.putBoolean(this.fragment.getActivity(), this.fragment.favouritesCollapsedKey, true);
        else
          PreferenceUtils.putBoolean(this.fragment.getActivity(), this.fragment.recentCollapsedKey, true);
      }
      else
      {
        this.fragment.conversationsListView.expandGroupAnimated(groupPosition);
        if (groupPosition == 0)
          PreferenceUtils.putBoolean(this.fragment.getActivity(), this.fragment.favouritesCollapsedKey, false);
        else
          PreferenceUtils.putBoolean(this.fragment.getActivity(), this.fragment.recentCollapsedKey, false);
      }
      // Returning true consumes the click, so the list's own unanimated toggle does not also run.
      return true;
    }
  }

  /**
   * Runs on the UI thread for a new conversation. It adds the conversation to recent, then refreshes
   * the unread flag and the empty state.
   */
  private static class ConversationAddedRunnable
    implements Runnable
  {
    final InboxConversationsFragment fragment;
    final ConversationDbModel model;

    ConversationAddedRunnable(InboxConversationsFragment fragment, ConversationDbModel model)
    {
      this.fragment = fragment;
      this.model = model;
    }

    @Override
    public void run()
    {
      this.fragment.adapter.addRecent(this.model);
      this.fragment.postUnreadStatus();
      this.fragment.updateEmptyState();
    }
  }

  /**
   * Runs on the UI thread for a removal callback. It calls updateConversation and refreshes the
   * unread flag, but leaves the empty state unchanged.
   */
  private static class ConversationRemovedRunnable
    implements Runnable
  {
    final InboxConversationsFragment fragment;
    final ConversationDbModel model;

    ConversationRemovedRunnable(InboxConversationsFragment fragment, ConversationDbModel model)
    {
      this.fragment = fragment;
      this.model = model;
    }

    @Override
    public void run()
    {
      this.fragment.adapter.updateConversation(this.model);
      this.fragment.postUnreadStatus();
    }
  }

  /**
   * Drives paging and the shared scroll statistics, and posts action-bar events based on scroll
   * direction.
   */
  private static class PagingScrollListener
    implements AbsListView.OnScrollListener
  {
    final InboxConversationsFragment fragment;

    PagingScrollListener(InboxConversationsFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
      // Load the next page once the end of the list is reached
      if ((!this.fragment.loading) && (totalItemCount - visibleItemCount <= firstVisibleItem) && (totalItemCount > this.fragment.lastRequestedCount))
      {
        // Needs no load in flight and a total above the last request, so the same end is not
        // requested twice. With 20 items and 5 visible, it triggers at first index 15.
        this.fragment.getLoaderManager().restartLoader(1, null, this.fragment);
        this.fragment.loading = true;
        this.fragment.chatHeader.setVisibility(View.VISIBLE);
        // No new request happens until the list grows past this total.
        this.fragment.lastRequestedCount = totalItemCount;
      }
      // Records only changes of the first visible item.
      if (firstVisibleItem != InboxConversationsFragment.firstVisibleIndex)
        InboxConversationsFragment.firstVisibleHistory.add(firstVisibleItem);
      InboxConversationsFragment.firstVisibleIndex = firstVisibleItem;
      // lastVisibleIndex only ever grows, marking the deepest position reached.
      if (firstVisibleItem + visibleItemCount >= InboxConversationsFragment.lastVisibleIndex)
        InboxConversationsFragment.lastVisibleIndex = firstVisibleItem + visibleItemCount;
      InboxConversationsFragment.lastItemVisible = InboxConversationsFragment.lastVisibleIndex == totalItemCount;
      InboxConversationsFragment.nearListEnd = InboxConversationsFragment.lastVisibleIndex >= this.fragment.adapter.getRealChildrenCount(0) + this.fragment.prefetchThreshold;
      InboxConversationsFragment.favouritesCollapsed = !this.fragment.conversationsListView.isGroupExpanded(0);
      // Scrolling down the list posts HideActionBarEvent and scrolling up posts ScrollDownEvent. An
      // unchanged position posts nothing.
      if (firstVisibleItem > this.fragment.previousFirstVisible)
        this.fragment.bus.post(new HideActionBarEvent());
      else if (firstVisibleItem < this.fragment.previousFirstVisible)
        this.fragment.bus.post(new ScrollDownEvent());
      this.fragment.previousFirstVisible = firstVisibleItem;
    }
  }
}
