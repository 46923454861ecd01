package com.elrovex.fling.fragments;

import android.widget.AbsListView;

import com.elrovex.fling.events.HideActionBarEvent;
import com.elrovex.fling.events.ScrollDownEvent;

/**
 * Drives paging and the shared scroll statistics, and posts action-bar events based on scroll
 * direction.
 */
class InboxConversationsFragment$4
  implements AbsListView.OnScrollListener
{
  final InboxConversationsFragment fragment;

  InboxConversationsFragment$4(InboxConversationsFragment fragment)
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
      this.fragment.chatHeader.setVisibility(0);
      // No new request happens until the list grows past this total.
      this.fragment.lastRequestedCount = totalItemCount;
    }
    // Records only changes of the first visible item.
    if (firstVisibleItem != InboxConversationsFragment.firstVisibleIndex)
      InboxConversationsFragment.firstVisibleHistory.add(Integer.valueOf(firstVisibleItem));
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
