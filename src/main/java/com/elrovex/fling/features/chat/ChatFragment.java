/*
 * Runs the chat screen for one stored conversation, identified by an id argument. onCreate loads
 * the conversation and both JIDs and creates the message adapter. onCreateView binds the views,
 * adds a pagination header and calls setupView, which chooses between an input-disabled state with
 * a follow tooltip and the regular input from the partner's block and follow flags. onResume
 * registers for EventBus events and message callbacks and requests the first archive page when the
 * adapter is empty; onPause removes the listener and the EventBus registration. Older pages are
 * fetched when the adapter reports reaching the top, and loadingArchive keeps a second request
 * from starting while one is pending.
 */
package com.elrovex.fling.features.chat;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.FlingFeedChanged;
import com.elrovex.fling.app.events.InternetConnectionLost;
import com.elrovex.fling.app.events.XMPPConnected;
import com.elrovex.fling.app.events.XMPPReconnectionStarted;
import com.elrovex.fling.data.models.DBChatMessage;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.NetworkUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChatFragment extends BaseFragment implements ChatMessageManager.ChatMessageListener, ChatAdapter.AdapterOnTopListener {

    /**
     * Argument key for the conversation's database id. A missing argument reads as -1, both in
     * onCreate and on FlingFeedChanged.
     */
    public static final String CONVERSATION_ID = "CONVERSATION_ID";


    private ChatAdapter adapter;

    /**
     * True from an archive request until onDeliverArchive runs. onResume and adapterOnTop check it
     * so that no second request is issued while one is pending.
     */
    private boolean loadingArchive = false;

    private String localJid;
    private String partnerJid;
    /**
     * Spinner image inside the list header, shown only while an older page is being fetched.
     */
    private View paginationImageView;

    @Bind(R.id.conversations_main_layout)
    LinearLayout mainLayout;

    @Bind(R.id.toolbar_name)
    TextView name;

    @Bind(R.id.toolbar_country)
    TextView country;

    @Bind(R.id.helper_username_country)
    TextView usernameCountryHelper;

    @Bind(R.id.helper_username_prefix)
    TextView usernamePrefix;

    @Bind(R.id.toolbar_username)
    TextView username;

    @Bind(R.id.toolbar_menu)
    ImageView menu;

    @Bind(R.id.chat_write_message)
    EditText message;

    @Bind(R.id.chat_write_send)
    TextView sendBtn;

    @Bind(R.id.chat_write_disabled)
    TextView disabled;

    @Bind(R.id.chat_listview)
    ListView listView;

    @Bind(R.id.chat_listview_empty)
    View emptyView;

    @Bind(R.id.chat_listview_loader)
    ImageView emptyListViewLoader;

    @Bind(R.id.chat_tooltip_background)
    RelativeLayout tooltipBackground;

    @Bind(R.id.chat_tooltip_text)
    TextView tooltipText;

    @Bind(R.id.chat_tooltip_button)
    LinearLayout tooltipBtn;

    @Bind(R.id.chat_tooltip_button_text)
    TextView tooltipBtnText;

    @Bind(R.id.chat_tooltip_button_icon)
    ImageView tooltipBtnIcon;

    private DBConversation conversation;

    /**
     * Character cap applied both while typing, in messageChange, and again in sendClick after
     * trimming.
     */
    private static final int MESSAGE_MAX_LENGTH = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int conversationId = getArguments().getInt(CONVERSATION_ID, -1);
        conversation = FlingApp.getDbHelper().getConversationDao().queryForId(conversationId);

        localJid = UserManager.getCurrentUser().getJid();
        // partnerJid stays null if the conversation has no user. It is the key for message
        // registration, read marking and sending.
        if (conversation.getUser() != null) {
            partnerJid = conversation.getUser().getJid();
        }

        // The adapter lives as long as the fragment instance, not its view. Messages already
        // loaded survive a view recreation, and onResume then skips the initial archive load
        // because the adapter is not empty.
        adapter = new ChatAdapter(getContext(), localJid, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Must run before any bound field is touched below.
        ButterKnife.bind(this, rootView);

        name.setText(conversation.getUser().getFirstName());
        country.setText(getString(R.string.chat_user_from_country, conversation.getCountry()));
        showUsername(conversation.getUser().getUsername());

        emptyListViewLoader.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));


        // Inflated against the root only to resolve layout attributes, then given
        // AbsListView.LayoutParams, which ListView expects for its rows. The header is added as
        // non-selectable and shifts every adapter row down by one list position.
        View paginationLoader = inflater.inflate(R.layout.row_chat_loader_header, (ViewGroup)rootView, false);
        paginationLoader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(paginationLoader, null, false);

        paginationImageView = paginationLoader.findViewById(R.id.row_chat_loader_header_image);
        paginationImageView.setVisibility(View.GONE);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // When the list's bottom edge moves, for example when the soft keyboard shrinks
                // the list, the jump toward the end is posted so it runs after the new layout is
                // applied.
                if (bottom != oldBottom)
                    ChatFragment.this.listView.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatFragment.this.listView.setSelection(ChatFragment.this.adapter.getCount() - 1);
                        }
                    });
            }
        });

        setupView();

        return rootView;
    }

    /**
     * Checks in priority order: the current user blocked the partner, the partner blocked the
     * current user, the follow relation is not mutual, and otherwise the regular input. A null
     * flag skips its branch, so with both follow flags null the regular view is shown. Example:
     * isFollowing true and isFollowingMe false give the must-follow text plus the green waiting
     * tooltip.
     */
    private void setupView() {
        tooltipBackground.setVisibility(View.GONE);

        if (conversation.getUser().getIsBlocked() != null && conversation.getUser().getIsBlocked()) {
            setDisabledView(getString(R.string.chat_you_blocked));
        } else if (conversation.getUser().getBlockedMe() != null && conversation.getUser().getBlockedMe()) {
            setDisabledView(getString(R.string.chat_blocked));
        } else if (conversation.getUser().getIsFollowing() != null &&
                conversation.getUser().getIsFollowingMe() != null &&
                (!conversation.getUser().getIsFollowing() || !conversation.getUser().getIsFollowingMe())) {
            setDisabledView(getString(R.string.chat_must_follow));

            // The outer test guarantees that at least one follow flag is false, so exactly one of
            // these three tooltips is shown.
            if (!conversation.getUser().getIsFollowingMe() && !conversation.getUser().getIsFollowing()) {
                showFollowTooltip(getString(R.string.chat_tooltip_must_follow, conversation.getUser().getFirstName()), false);
            } else if (conversation.getUser().getIsFollowingMe() && !conversation.getUser().getIsFollowing()) {
                showFollowTooltip(getString(R.string.chat_tooltip_follow_back, conversation.getUser().getFirstName()), false);
            } else if (!conversation.getUser().getIsFollowingMe() && conversation.getUser().getIsFollowing()) {
                showFollowTooltip(getString(R.string.chat_tooltip_waiting_follow, conversation.getUser().getFirstName()), true);
            }
        } else {
            setRegularView();
            KeyboardUtil.showKeyboard(getActivity());
            message.requestFocus();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregister in onPause, so the onEventMainThread methods receive events only
        // while the fragment is resumed.
        EventBus.getDefault().register(this);

        // Sets the initial send-button state. After that, XMPPConnected, XMPPReconnectionStarted
        // and InternetConnectionLost toggle it.
        if (NetworkUtils.getInstance().isConnectedToInternetNow() && ChatMessageManager.isConnected()) {
            enableSendButton();
        } else {
            disableSendButton();
        }

        // Registers for callbacks with partnerJid and marks that partner's messages read on each
        // resume.
        ChatMessageManager.registerMessageListener(this, partnerJid);
        ChatMessageManager.setChatMessagesReadForJid(partnerJid);
        ChatMessageManager.updateNotifications(true);

        // The first page is requested with a null timestamp, whereas adapterOnTop passes the
        // oldest loaded message's creation time.
        if (conversation != null && !loadingArchive && adapter.getCount() == 0) {
            loadingArchive = true;
            ChatMessageManager.getArchiveMessages(conversation, null);
        }

        ((BaseActivity)getActivity()).setFullscreen(false);

    }

    @Override
    public void onPause() {
        // Removes the message listener and the EventBus registration made in onResume.
        ChatMessageManager.removeMessageLister();
        ((BaseActivity)getActivity()).setFullscreen(true);
        KeyboardUtil.hideKeyboard(getActivity());
        EventBus.getDefault().unregister(this);
        super.onPause();
    }


    /**
     * Replaces the input row with an explanatory text; setRegularView is the reverse path.
     */
    private void setDisabledView(String text) {
        message.setVisibility(View.GONE);
        sendBtn.setVisibility(View.GONE);
        disabled.setText(text);
        disabled.setVisibility(View.VISIBLE);
    }

    private void setRegularView() {
        disabled.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        // we need to make that button invisible,
        // because message editText it probably empty
        messageChange();
    }

    /**
     * Send availability is shown through clickability and colour only; the button's visibility is
     * left to messageChange.
     */
    private void enableSendButton() {
        sendBtn.setClickable(true);
        sendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.red_text_2));
    }

    private void disableSendButton() {
        sendBtn.setClickable(false);
        sendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_light_text));
    }

    @OnClick(R.id.chat_write_send)
    public void sendClick() {
        // Example: "  hi  " is sent as "hi" and reported with length 2. Clearing the field
        // afterwards fires messageChange, which hides the button again.
        String text = message.getText().toString().trim();
        // limit message length
        if (text.length() > MESSAGE_MAX_LENGTH) {
            text = text.substring(0, MESSAGE_MAX_LENGTH);
        }
        message.setText("");

        ChatMessageManager.sendChatMessage(partnerJid, text);
        Mixpanel.chatMessageSent(getActivity(), text.length());
    }

    /**
     * Truncating with setText fires this method again through the text watcher. For a
     * 1005-character paste, the second call sees exactly 1000 characters, skips truncation and
     * only updates the button. setSelection moves the cursor to the end of the shortened text. The
     * button becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    @OnTextChanged(R.id.chat_write_message)
    void messageChange() {
        // limit message length
        if (message.getText().toString().length() > MESSAGE_MAX_LENGTH) {
            message.setText(message.getText().toString().substring(0, MESSAGE_MAX_LENGTH));
            message.setSelection(MESSAGE_MAX_LENGTH);
        }

        if (message.getText().toString().trim().length() > 0) {
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.toolbar_cancel)
    public void cancelClick() {
        getFragmentManager().popBackStack();
    }

    /**
     * Menu choices are identified by comparing the selected label with freshly formatted strings,
     * so the labels must stay distinct and formatted exactly as in MenuAdapter. Choosing cancel
     * matches no branch and only closes the dialog.
     */
    @OnClick(R.id.toolbar_menu)
    public void menuClick() {
        final MenuAdapter menuAdapter = new MenuAdapter(getContext());
        new MaterialDialog.Builder(getContext())
                .adapter(menuAdapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                        if (menuAdapter.getItem(which).equals(getString(R.string.chat_delete))) {
                            ConversationManager.deleteConversation(conversation);
                            getFragmentManager().popBackStack();
                        } else if (menuAdapter.getItem(which).equals(getString(R.string.chat_block, conversation.getUser().getFirstName()))) {
                            ChatMessageManager.blockUser(conversation.getUser());
                            // Local flags are updated at once, so MenuAdapter and setupView
                            // reflect the block without a reload. Clearing both follow flags makes
                            // a later unblock fall back to the must-follow state.
                            conversation.getUser().setIsBlocked(true);
                            conversation.getUser().setIsFollowingMe(false);
                            conversation.getUser().setIsFollowing(false);
                            setDisabledView(getString(R.string.chat_you_blocked));
                            dismissFollowTooltip();
                        } else if (menuAdapter.getItem(which).equals(getString(R.string.chat_unblock, conversation.getUser().getFirstName()))) {
                            ChatMessageManager.unblockUser(conversation.getUser());
                            conversation.getUser().setIsBlocked(false);
                            setDisabledView(getString(R.string.chat_must_follow));
                            showFollowTooltip(getString(R.string.chat_tooltip_must_follow, conversation.getUser().getFirstName()), false);
                        }
                        dialog.cancel();
                    }
                }).show();
    }

    public void onEventMainThread(XMPPConnected event) {
        enableSendButton();
    }

    public void onEventMainThread(XMPPReconnectionStarted event) {
        disableSendButton();
    }

    public void onEventMainThread(InternetConnectionLost event) {
        disableSendButton();
    }

    /**
     * Starts the rotate animation when shown, and clears it before hiding the image.
     */
    private void togglePaginationLoader(boolean state) {
        if (state) {
            paginationImageView.setVisibility(View.VISIBLE);
            paginationImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
        } else {
            paginationImageView.clearAnimation();
            paginationImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the empty view for good once any archive reply arrives, even an empty one. Rows are
     * prepended, and setSelection uses list positions in which the header is 0. With 20 new rows,
     * position 20 is the last of them, just above the message that was oldest before; on the first
     * load it is the newest message.
     */
    @Override
    public void onDeliverArchive(List<DBChatMessage> messages) {
        togglePaginationLoader(false);
        listView.setEmptyView(null);
        emptyView.setVisibility(View.GONE);
        if (messages.size() > 0) {
            adapter.addAllOnTop(messages);
            adapter.notifyDataSetChanged();
            listView.setSelection(messages.size());
        }
        // Cleared last, so adapterOnTop can request the next page only after this one is in the
        // adapter.
        loadingArchive = false;
    }

    @Override
    public void onDeliverMessage(final DBChatMessage message) {

        // The update runs on the UI thread, where the adapter and views may be changed.
        // listView.getCount() includes the header, so getCount() - 1 is the last message row.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                adapter.add(message);
                adapter.notifyDataSetChanged();
                listView.setSelection(listView.getCount() - 1);

                // A message from the partner while they are not known to follow the current user
                // re-enables the input and removes the tooltip.
                if (message.getFromJid().equals(partnerJid) && !Boolean.TRUE.equals(conversation.getUser().getIsFollowingMe())) {
                    setRegularView();
                    dismissFollowTooltip();
                }
            }
        });
    }

    @Override
    public void onMessageStatusUpdated(final DBChatMessage message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getPosition finds the adapter's own entry equal to the incoming message. Its
                // state is copied there so the row redraws with the new status.
                adapter.getItem(adapter.getPosition(message)).setState(message.getState());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBlock() {
        // Applies the block on the UI thread and records it on the user, so MenuAdapter stops
        // offering block or unblock.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDisabledView(getString(R.string.chat_blocked));
                conversation.getUser().setBlockedMe(true);
            }
        });
    }

    @Override
    public void onUnblock() {
        // The input stays disabled with the must-follow text until a later setupView, an incoming
        // partner message or the tooltip button opens it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDisabledView(getString(R.string.chat_must_follow));
                conversation.getUser().setBlockedMe(false);
            }
        });
    }

    @OnClick(R.id.toolbar_name)
    public void nameClick() {
        OtherProfileFragment fragment = OtherProfileFragment.newInstance(
                conversation.getUser(), true, null, true);
        ((BaseActivity)getActivity()).showFragment(fragment, false, true, true);
    }

    /**
     * Fetches the page before the oldest loaded message's createdAt, but only when at least 20
     * messages are loaded. With fewer, reaching the top issues no request.
     */
    @Override
    public void adapterOnTop() {
        if (!loadingArchive && adapter.getCount() >= 20) {
            loadingArchive = true;

            togglePaginationLoader(true);
            ChatMessageManager.getArchiveMessages(conversation, adapter.getItem(0).getCreatedAt());
        }
    }

    /**
     * Three cases. If the partner follows the current user but not the reverse, it follows and
     * opens the input. If neither follows, it follows, but the input stays disabled and the
     * tooltip remains until dismissed. Otherwise, when the current user already follows and waits
     * for the partner, the button just dismisses the tooltip.
     */
    @OnClick(R.id.chat_tooltip_button)
    public void tooltipButtonClick() {
        if (!conversation.getUser().getIsFollowing() && conversation.getUser().getIsFollowingMe()) {
            UserManager.followUser(conversation.getUser().getId().intValue());
            conversation.getUser().setIsFollowing(true);
            setRegularView();
            dismissFollowTooltip();
        } else if (!conversation.getUser().getIsFollowing() && !conversation.getUser().getIsFollowingMe()) {
            UserManager.followUser(conversation.getUser().getId().intValue());
            conversation.getUser().setIsFollowing(true);
        } else {
            dismissFollowTooltip();
        }
    }

    private void showFollowTooltip(final String text, final boolean followed) {
        // Applied after 500 ms, then faded in over 500 ms. setListener(null) drops the end
        // listener left by an earlier dismissFollowTooltip, which would otherwise set the tooltip
        // GONE when this fade-in ends.
        tooltipBackground.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (followed) {
                    tooltipBackground.setBackgroundResource(R.drawable.chat_tooltip_green_bg);
                    tooltipBtn.setBackgroundResource(R.drawable.chat_tooltip_btn_green_bg);
                    tooltipBtnText.setText(getString(R.string.chat_tooltip_following));
                    tooltipBtnIcon.setImageResource(R.drawable.chat_tooltip_following);
                } else {
                    tooltipBackground.setBackgroundResource(R.drawable.chat_tooltip_blue_bg);
                    tooltipBtn.setBackgroundResource(R.drawable.chat_tooltip_btn_red_bg);
                    tooltipBtnText.setText(getString(R.string.chat_tooltip_follow));
                    tooltipBtnIcon.setImageResource(R.drawable.chat_tooltip_follow);
                }
                tooltipText.setText(text);

                tooltipBackground.setAlpha(0.0f);
                tooltipBackground.setVisibility(View.VISIBLE);
                tooltipBackground.animate().alpha(1.0f).setDuration(500).setListener(null).start();

                // While the tooltip is up, taps on the main layout reach mainLayoutClick and any
                // touch on the list is consumed; each of these dismisses the tooltip.
                mainLayout.setClickable(true);
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        dismissFollowTooltip();
                        return true;
                    }
                });
            }
        }, 500);
    }

    private void dismissFollowTooltip() {
        // Does nothing unless the tooltip is visible, so repeated taps don't restart the fade. It
        // restores clickability and list touch before fading out, and hides the view only when the
        // animation ends.
        if (tooltipBackground.getVisibility() == View.VISIBLE) {
            mainLayout.setClickable(false);
            listView.setOnTouchListener(null);
            tooltipBackground.animate().alpha(0.0f).setDuration(500).setListener(new AnimEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tooltipBackground.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    @OnClick(R.id.conversations_main_layout)
    public void mainLayoutClick() {
        dismissFollowTooltip();
    }

    /**
     * Lists delete, then block or unblock depending on isBlocked unless the partner blocked the
     * current user, then cancel. menuClick matches these same labels.
     */
    private class MenuAdapter extends ArrayAdapter<String> {

        public MenuAdapter(Context context) {
            super(context, 0);

            add(getString(R.string.chat_delete));
            if (!Boolean.TRUE.equals(conversation.getUser().getBlockedMe())) {
                if (Boolean.TRUE.equals(conversation.getUser().getIsBlocked())) {
                    add(getString(R.string.chat_unblock, conversation.getUser().getFirstName()));
                } else {
                    add(getString(R.string.chat_block, conversation.getUser().getFirstName()));
                }
            }
            add(getString(R.string.cancel));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.md_listitem, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.title);
            textView.setText(getItem(position));

            // Cancel is drawn grey and every other entry red; rows are reused through convertView.
            if (getItem(position).equals(getString(R.string.cancel))) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_cancel_grey));
            } else{
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red_secondary));
            }
            return convertView;
        }
    }

    /**
     * Reloads the conversation from the database and reapplies setupView, so block and follow
     * changes made elsewhere show here.
     */
    public void onEventMainThread(FlingFeedChanged event) {
        conversation = FlingApp.getDbHelper().getConversationDao().queryForId(getArguments().getInt(CONVERSATION_ID, -1));
        setupView();
    }

    private void showUsername(String username) {
        // The username, its prefix and its country helper appear only for a non-null username;
        // otherwise they keep the layout's state.
        if (username != null) {
            usernameCountryHelper.setVisibility(View.VISIBLE);
            usernamePrefix.setVisibility(View.VISIBLE);
            this.username.setText(username);
        }
    }
}
