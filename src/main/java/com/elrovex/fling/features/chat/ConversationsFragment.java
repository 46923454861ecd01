/*
 * Shows the locally stored conversations through a ConversationsAdapter, refilled from
 * ConversationManager's local store on resume and whenever a ConversationDataChanged event arrives
 * on the main thread. A sync starts when creation finds no local conversations or when the user
 * pulls to refresh. A pull disables the list until the change event re-enables it and ends the
 * spinner. The toolbar menu toggles the adapter's edit mode and slides the edit toolbar in or out,
 * and a deletion listener hides that toolbar once the list is empty. The fragment listens on the
 * default EventBus only between onStart and onStop.
 */
package com.elrovex.fling.features.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.events.ConversationDataChanged;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.views.RefreshSpinnerHeaderView;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * ConversationsFragment
 * <p/>
 * Shows the list of the user's conversations, with pull to refresh and an edit mode toolbar.
 */
public class ConversationsFragment extends BaseFragment {

    @Bind(R.id.conversations_listview)
    ListView listView;

    @Bind(R.id.conversations_pull_container)
    PullToRefreshContainer pullToRefreshContainer;

    @Bind(R.id.conversations_empty_listview)
    LinearLayout listViewEmpty;

    @Bind(R.id.toolbar_home_edit_mode)
    ViewGroup editModeContainer;

    private ConversationsAdapter adapter;

    private ViewGroup tooltipHeader;

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onCreateView has run; once it exists, every resume rebuilds the
        // list so it matches the local store.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(ConversationManager.getAllLocalConversations());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The tooltip shows until its dismiss button stores true under this key; the false default
        // means a first-time user sees it.
        boolean userHasNotDismissedTooltip = !Remember.getBoolean("DISMISSING_CONVERSATION_TOOLTIP", false);


        final View rootView = inflater.inflate(R.layout.fragment_conversations, container, false);

        // Binding must happen before listView, pullToRefreshContainer or any other bound field is
        // used below.
        ButterKnife.bind(this, rootView);

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        if (userHasNotDismissedTooltip) {
            showTooltipHeader();
        }

        adapter = new ConversationsAdapter(getActivity(), listView);
        listView.setAdapter(adapter);
        listView.setEmptyView(listViewEmpty);

        pullToRefreshContainer.setTriggerDistance(80);
        pullToRefreshContainer.setCustomHeadview(new RefreshSpinnerHeaderView(getContext(), 1.5f));


        List<DBConversation> conversations = ConversationManager.getAllLocalConversations();
        // Stored conversations fill the list at once; a null or empty result starts a sync
        // instead, and onEventMainThread fills the list when the data changes.
        if (conversations != null && conversations.size() > 0) {
            adapter.addAll(conversations);
            adapter.notifyDataSetChanged();
        } else {
            refresh();
        }


        pullToRefreshContainer.setOnRefreshListener(() -> {
            listView.setEnabled(false); //re-enabled when the conversation data changes
            refresh();
        });

        // Hide the edit toolbar once the last conversation has been deleted
        adapter.setDeletionListener(() -> {

            if (adapter.getCount() == 0){
                animateShowEditToolbar(false);
            }

        });

        return rootView;
    }

    /**
     * Slides editModeContainer between y = -height (just above its place) and y = 0 over 400 ms;
     * e.g. a 56 px toolbar starts at y = -56 and moves to 0 when shown. Hiding only moves it back
     * up and leaves it VISIBLE.
     */
    private void animateShowEditToolbar(boolean show) {
        int height = this.editModeContainer.getHeight();
        if (show) {
            this.editModeContainer.setY(-height);
            this.editModeContainer.setVisibility(View.VISIBLE);
            this.editModeContainer.animate()
                    .setDuration(400)
                    .y(0);
        } else {
            this.editModeContainer.animate()
                    .setDuration(400)
                    .y(-height);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to while the
        // fragment is started, after the adapter and views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.toolbar_menu)
    public void menuClick() {
        // The list is disabled while a pull down refresh is running
        if (listView.isEnabled()) {

            // Edit mode toggles only when there are conversations; toggleMenu's result says
            // whether the edit toolbar should now be shown.
            if (adapter.getCount() > 0) {
                boolean toolbarIsShowing = adapter.toggleMenu();
                animateShowEditToolbar(toolbarIsShowing);
            }
        }
    }

    @OnClick(R.id.toolbar_home_edit_cancel)
    public void toolbarEditModeCancelClick() {
        // Reusing menuClick keeps the adapter's edit state and the toolbar animation in step, and
        // the tap is likewise ignored while a refresh has the list disabled.
        menuClick(); //Click to hide animation
    }


    private void refresh() {
        ConversationManager.syncConversations();
    }


    /**
     * EventBus calls this on the main thread. It rebuilds the list, stops the pull-to-refresh
     * spinner and re-enables the list that the refresh listener disabled.
     */
    public void onEventMainThread(final ConversationDataChanged event) {
        adapter.clear();
        adapter.addAll(ConversationManager.getAllLocalConversations());
        adapter.notifyDataSetChanged();
        pullToRefreshContainer.refreshComplete();
        listView.setEnabled(true);
    }


    private void showTooltipHeader() {
        // The header is inflated and added once per fragment instance; later calls only set the
        // dismiss listener again.
        if (tooltipHeader == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tooltipHeader = ((ViewGroup) inflater.inflate(R.layout.conversations_tooltip_header,
                    listView,
                    false));
            listView.addHeaderView(tooltipHeader);
        }

        final TextView dismissBtn = (TextView) tooltipHeader.findViewById(R.id.conversations_tooltip_dismiss);
        dismissBtn.setOnClickListener(view -> {
            // removeHeaderView is called only while a header is still attached.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(tooltipHeader);
            }

            // The stored flag stops onCreateView from showing the tooltip again.
            Remember.putBoolean("DISMISSING_CONVERSATION_TOOLTIP", true);
        });
    }

    @OnClick(R.id.toolbar_cancel)
    public void clickCancelButton() {

        getActivity().onBackPressed();

    }

}
