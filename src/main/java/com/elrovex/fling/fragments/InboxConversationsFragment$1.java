package com.elrovex.fling.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import com.elrovex.fling.utils.PreferenceUtils;

/**
 * Handles taps on group headers with animated expand or collapse, and saves each group's state
 * under its preference key.
 */
class InboxConversationsFragment$1
  implements ExpandableListView.OnGroupClickListener
{
  final InboxConversationsFragment fragment;

  InboxConversationsFragment$1(InboxConversationsFragment fragment)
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
