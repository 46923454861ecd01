/*
 * Binds InboxConversationsFragment's hints view and conversation list by id with ButterKnife. It
 * fails with the quoted field name if the layout lacks either view, and its unbind sets both
 * fields back to null.
 */
package com.elrovex.fling.fragments;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class InboxConversationsFragment$$ViewBinder<T extends InboxConversationsFragment>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T fragment, Object source)
  {
    fragment.mHints = finder.castView(finder.findRequiredView(source, R.id.hints, "field 'mHints'"), R.id.hints, "field 'mHints'");
    fragment.conversationsListView = finder.castView(finder.findRequiredView(source, R.id.listViewPrivateFlings, "field 'conversationsListView'"), R.id.listViewPrivateFlings, "field 'conversationsListView'");
  }

  @Override
  public void unbind(T fragment)
  {
    fragment.mHints = null;
    fragment.conversationsListView = null;
  }
}
