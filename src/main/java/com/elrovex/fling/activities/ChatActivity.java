/*
 * Runs a one-to-one chat screen: it finds the stored conversation named by the launching intent,
 * shows its messages in a ListView backed by ChatMessageAdapter, and sends text and stickers
 * through ArchiveDatabase, while fling creation is handed to PrivateReplyActivity. Incoming, sent
 * and updated messages arrive through listener callbacks that move onto the UI thread before they
 * touch the adapter. Older history comes two ways: the scroll listener restarts a loader whose
 * page lands in onMessagesLoaded, and onArchiveLoaded receives archive pages; both keep the
 * reading position and update the shared paging cursors. Keyboard presence is measured on every
 * global layout pass and drives the input bar's bottom margin together with the sticker popup.
 * Flags and bus events keep block state, the connection bar and the full-screen fling viewers in
 * step.
 */
package com.elrovex.fling.activities;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.chat.ChatConnection;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.ChatMessageListener;
import com.elrovex.fling.db.ChatStatusListener;
import com.elrovex.fling.db.ConversationDbHelper;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.events.BlockedByUserEvent;
import com.elrovex.fling.events.ChatConnectedEvent;
import com.elrovex.fling.events.ChatDisconnectedEvent;
import com.elrovex.fling.events.PlaybackReadyEvent;
import com.elrovex.fling.events.UnblockedEvent;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.utils.AnimatorEndListener;
import com.elrovex.fling.utils.ApiLevel;
import com.elrovex.fling.utils.FileDeleteTask;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.elrovex.fling.views.ChatViewState;
import com.elrovex.fling.views.CustomImageRelativeLayout;
import com.elrovex.fling.views.CustomTextFlingLinearLayout;
import com.elrovex.fling.views.CustomVideoFlingRelativeLayout;
import com.elrovex.fling.views.MyProgressView;
import com.elrovex.fling.views.ViewWithImageMaskAndGradientBar;
import com.viewpagerindicator.IconPageIndicator;

import de.halfbit.tinybus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, ChatMessageListener, ChatStatusListener {
    /**
     * Static, so it is shared by every instance; when true, onArchiveLoaded jumps to the end of
     * the list instead of keeping the reader's current row.
     */
    static boolean scrollToBottomOnLoad = false;
    @Bind(R.id.layoutTypeText)
    RelativeLayout layoutTypeText;
    @Bind(R.id.chatRootLayout)
    RelativeLayout chatRootLayout;
    @Bind(R.id.listViewChat)
    ListView listViewChat;
    @Bind(R.id.editTextChatMessage)
    EditText editTextChatMessage;
    @Bind(R.id.actionBarBackButton)
    Button actionBarBackButton;
    @Bind(R.id.imageButtonAddSticker)
    ImageButton imageButtonAddSticker;
    @Bind(R.id.imageButtonAddFling)
    ImageButton imageButtonAddFling;
    @Bind(R.id.imageButtonSend)
    ImageButton imageButtonSend;
    @Bind(R.id.buttonsLayout)
    RelativeLayout buttonsLayout;
    @Bind(R.id.textFlingLayout)
    CustomTextFlingLinearLayout textFlingLayout;
    @Bind(R.id.videoFlingLayout)
    CustomVideoFlingRelativeLayout videoFlingLayout;
    @Bind(R.id.imageButtonBlock)
    ImageButton imageButtonBlock;
    @Bind(R.id.imageButtonAddText)
    ImageButton imageButtonAddText;
    @Bind(R.id.noInternetConnectionBar)
    RelativeLayout noInternetConnectionBar;
    @Bind(R.id.textViewNoInternetConnection)
    TextView textViewNoInternetConnection;
    @Bind(R.id.connecting_progress_bar)
    ProgressBar connectingProgressBar;
    @Bind(R.id.layout_action_bar)
    ViewGroup layoutActionBar;
    @Bind(R.id.viewWithImageAndGradientBarFlingPreviewChat)
    ViewWithImageMaskAndGradientBar viewWithImageAndGradientBarFlingPreviewChat;
    @Bind(R.id.textViewCaptionViewPublicFlingsChat)
    TextView textViewCaptionViewPublicFlingsChat;
    @Bind(R.id.imageViewBlackBackgroundChat)
    ImageView imageViewBlackBackground;
    @Bind(R.id.myProgressViewChat)
    MyProgressView myProgressView;
    /**
     * Last value from getKeyboardHeight, or 0 when the visible frame is short by 100px or less;
     * showStickers gives it to the popup as its height so the input bar stays where the keyboard
     * had pushed it.
     */
    float keyboardHeight;
    /**
     * Resting x positions of the fling and sticker buttons, captured after the first layout;
     * showAddButtons slides the buttons back to these values.
     */
    float addFlingButtonX;
    float addStickerButtonX;
    String buddyName;
    ConversationDbModel conversation;
    ChatMessageAdapter chatAdapter;
    org.joda.time.DateTime dateFormatter;
    String chatJid;
    String userJid;
    String conversationId;
    long favouritedAt;
    PopupWindow stickersPopup;
    /**
     * True from the moment the send-button animation starts until showAddButtons runs; it keeps
     * each animation from starting twice while text is typed or cleared.
     */
    boolean sendButtonShown;
    LinearLayout listHeaderView;
    private int screenHeight;
    boolean keyboardOpen = false;
    /**
     * Set when the scroll listener restarts the loader and cleared in onMessagesLoaded, so only
     * one page request is in flight at a time.
     */
    boolean loadingMore = false;
    /**
     * Set when a loader page has fewer than 25 rows or is null; onArchiveLoaded clears it again
     * whenever a new archive id arrives.
     */
    boolean allMessagesLoaded = false;
    private boolean firstLayoutPending = true;
    private int pendingCount = 0;
    private boolean sentNewMessage = false;
    /**
     * Date cursor handed to each new ChatMessagesLoader; it is updated from the last row of a
     * loader page and from the first row of an archive page.
     */
    Date oldestMessageDate = null;
    /**
     * Set just before a programmatic reposition so the scroll callback that reposition causes does
     * not start another page load; onScroll clears it on every call.
     */
    boolean skipNextScroll = false;
    boolean userBlocked = false;
    /**
     * Comes from the stored conversation at creation and then from the bus events; together with
     * userBlocked it disables all input in updateInputState.
     */
    private boolean blockedMe = false;
    /**
     * Set when the archive reports its end marker; like allMessagesLoaded it stops the scroll
     * listener from asking for more pages.
     */
    boolean endOfArchive = false;

    /**
     * Archive paging id passed to each new loader; it starts from the conversation's stored value
     * and is replaced by the id of each archive page.
     */
    private String lastMessageId;

    /**
     * Cleared by hideMessage so that an image whose load finishes after the viewer was closed is
     * dropped by flingImageTarget instead of reopening the preview.
     */
    boolean showingFlingPreview = false;

    private boolean userFavourite = false;
    /**
     * Raw keyboard difference from the previous layout pass; the sign of the change since then
     * decides whether the shown or the hidden handler runs.
     */
    int lastKeyboardDiff = 0;


    /**
     * LoaderCallbacks is used raw, so the casts rely on onCreateLoader being the only source of
     * loaders here, each of which yields a List of ChatMessageDbModel.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        onMessagesLoaded((Loader<List<ChatMessageDbModel>>) loader, (List<ChatMessageDbModel>) o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        // Fills the static bitmaps before any row is drawn; onResume decodes them again if onPause
        // or onStop dropped the references.
        loadBitmaps();

        // Every @Bind field stays null until this call, so no view field may be touched above this
        // line.
        ButterKnife.bind(this);

        screenHeight = ScreenUtils.getScreenHeight(this);

        conversation = null;

        // Two intent shapes are accepted: a normal open carries chatBuddy, chat_jid and
        // buddy_blocked, while a notification carries notification_nick and notification_chat_jid
        // and leaves userBlocked false. The intent must carry extras, because getExtras() is
        // dereferenced directly.
        if (getIntent().getExtras().containsKey("chatBuddy")) {
            buddyName = getIntent().getStringExtra("chatBuddy");
            actionBarBackButton.setText(buddyName);
            chatJid = getIntent().getStringExtra("chat_jid");
            userBlocked = getIntent().getBooleanExtra("buddy_blocked", false);
            conversation = ConversationDbHelper.getConversation(chatJid);
        } else if (getIntent().getExtras().containsKey("notification_nick")) {
            buddyName = getIntent().getStringExtra("notification_nick");
            chatJid = getIntent().getStringExtra("notification_chat_jid");
            actionBarBackButton.setText(buddyName);
            conversation = ConversationDbHelper.getConversation(chatJid);
        }

        AnalyticsTracker.startChatSession();
        AnalyticsTracker.updateMetric("setNumberOfUnreadMessagesBeforeOpening", chatJid, 0);

        // When no stored conversation matches chatJid, the user is sent to MainActivity with
        // multiple_chats set and this screen finishes; all setup below sits in the else branch, so
        // none of it runs in that case.
        if (conversation == null) {
            Toast.makeText(this, getString(R.string.conversation_already_deleted), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this.getApplicationContext(),
                    MainActivity.class);
            intent.putExtra("multiple_chats", true);
            this.startActivity(intent);
            finish();
        } else {
            userFavourite = conversation.getUserIsFavourite();
            userJid = conversation.getUserJid();
            conversationId = conversation.getConversationIdString();
            favouritedAt = conversation.getFavouritedAt();
            lastMessageId = conversation.getArchiveLastMessageId();
            // getUserBlockedMe returns a boxed value; null is treated as not blocked by leaving
            // the field false.
            if (conversation.getUserBlockedMe() != null) {
                blockedMe = conversation.getUserBlockedMe();
            }

            if (android.os.Build.VERSION.SDK_INT < 19) {
                findViewById(R.id.view).setVisibility(View.GONE);
            }

            chatAdapter = new ChatMessageAdapter(this, this, this);

            // The popup has to exist before updateInputState, which may dismiss it, and before any
            // listener below that asks whether it is showing.
            setupStickerPopup();

            updateInputState();

            // The header is added before setAdapter, which older ListView versions require; it
            // holds the progressBar that the paging code shows and hides, and it occupies list
            // position 0.
            listHeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.chat_header, null);
            listViewChat.addHeaderView(listHeaderView);

            listViewChat.setAdapter(chatAdapter);

            listViewChat.setOnScrollListener(scrollListener);

            // Tapping any row closes the keyboard and the sticker popup, the same as tapping the
            // list's parent in onListClick.
            listViewChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (keyboardOpen) {
                        ScreenUtils.hideKeyboard(editTextChatMessage, ChatActivity.this);
                    }
                    if (stickersPopup.isShowing()) {
                        stickersPopup.dismiss();
                    }
                }
            });

            // Returning false leaves the touch to the EditText, so it still takes focus and places
            // the cursor after the open sticker popup is closed.
            editTextChatMessage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (stickersPopup.isShowing()) {
                        stickersPopup.dismiss();
                    }
                    return false;
                }
            });


            // getX only holds a real value after layout, so the reads are posted to run after the
            // first layout pass.
            imageButtonAddFling.post(new Runnable() {
                @Override
                public void run() {
                    addFlingButtonX = imageButtonAddFling.getX();
                }
            });

            imageButtonAddSticker.post(new Runnable() {
                @Override
                public void run() {
                    addStickerButtonX = imageButtonAddSticker.getX();
                }
            });

            editTextChatMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on any insertion that leaves text in the field, and sendButtonShown
                    // limits it to the first one. The sticker and fling buttons are centred at
                    // 37.5% and 62.5% of the row width: for a 400px row and 48px buttons they move
                    // to 150 − 24 = 126 and 250 − 24 = 226, while the send button fades in.
                    if (s.length() >= 1 && before == 0) {
                        if (!sendButtonShown) {
                            float w = buttonsLayout.getMeasuredWidth();
                            float sticker_x = (float) (0.375 * w) - imageButtonAddSticker.getMeasuredWidth() / 2;
                            float fling_x = (float) (0.625 * w) - imageButtonAddFling.getMeasuredWidth() / 2;


                            AnimatorSet anim = new AnimatorSet();
                            anim.playTogether(
                                    ObjectAnimator.ofFloat(imageButtonAddSticker, "x", new float[]{sticker_x}),
                                    ObjectAnimator.ofFloat(imageButtonAddFling, "x", new float[]{fling_x}),
                                    ObjectAnimator.ofFloat(imageButtonSend, "alpha", new float[]{0f, 1.0f}));
                            anim.addListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    imageButtonSend.setVisibility(View.VISIBLE);
                                    AnalyticsTracker.trackSendButtonShown();
                                }
                            });
                            anim.setDuration(200L).start();
                            // Set as soon as the animation starts rather than when it ends, so
                            // keystrokes during the 200 ms run do not start a second one.
                            sendButtonShown = true;
                        }
                    }
                    // Matches any change that leaves the field empty, whether by erasing or by
                    // setText("").
                    if (s.length() == 0 && sendButtonShown) {
                        showAddButtons();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Message callbacks are registered for this chatJid only, and status callbacks
            // separately below; onDestroy removes both through unregisterListeners.
            ArchiveDatabase.registerMessageListener(ChatActivity.this, chatJid);

            dateFormatter = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC);


            ArchiveDatabase.registerStatusListener(this);
        }
    }

    /**
     * Fills the public static bitmaps. The thumbnail is center-cropped with 185dp passed as the
     * height and 125dp as the width, because centerCropBitmap takes its height argument first.
     */
    private void loadBitmaps() {
        gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fling_gradient);

        videoThumbnailBitmap = centerCropBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.fling_video_default_thumbnail),
                ScreenUtils.dpToPx(185, getApplicationContext()),
                ScreenUtils.dpToPx(125, getApplicationContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A delay of 0 hides the bar at once, without the slide, when the connection is already
        // up.
        updateConnectionBar(0);
        // Keyboard tracking runs only while the screen is in front; onPause removes the same
        // listener.
        chatRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Marks the conversation read and records it as the active, visible chat in
        // ArchiveDatabase; onDestroy clears the active chat.
        ConversationDbHelper.setRead(true, chatJid);

        ArchiveDatabase.setActiveChat(chatJid);
        ArchiveDatabase.setChatVisible(true);

        FlingApplication.started = true;
        // onPause and onStop drop the static bitmap references, so returning to the screen must
        // decode them again.
        if (gradientBitmap == null || videoThumbnailBitmap == null) {
            loadBitmaps();
        }

        // The static loadEnabled flag is switched on for CustomImageRelativeLayout here and
        // switched off again in onPause.
        CustomImageRelativeLayout.loadEnabled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        FlingApplication.started = false;

        if (keyboardOpen)
            ScreenUtils.hideKeyboard(editTextChatMessage, this);
        if (stickersPopup.isShowing())
            stickersPopup.dismiss();

        // removeOnGlobalLayoutListener exists from API 16; older devices need the older method
        // name to remove the same listener.
        if (ApiLevel.isJellyBeanOrHigher()) {
            chatRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            chatRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }

        // Only the references are dropped and the bitmaps are not recycled; videoThumbnailBitmap
        // is cleared only when gradientBitmap was still set.
        if (gradientBitmap != null) {
            gradientBitmap = null;
            videoThumbnailBitmap = null;
        }


        ChatViewState.current = null;


        CustomImageRelativeLayout.loadEnabled = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (gradientBitmap != null) {
            gradientBitmap = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the active-chat record and the listener registrations made in onCreate and
        // onResume.
        ArchiveDatabase.clearActiveChat();
        ArchiveDatabase.unregisterListeners();

        ChatViewState.current = null;

        if (gradientBitmap != null) {
            gradientBitmap = null;
            videoThumbnailBitmap = null;
        }
    }

    /**
     * Back closes the topmost layer first, in this order: sticker popup, image or text fling
     * viewer, then video viewer. Only when none of them is showing does it send the closing
     * metrics and finish.
     */
    @Override
    public void onBackPressed() {
        deselectAddButtons();

        if (stickersPopup.isShowing()) {
            stickersPopup.dismiss();
        } else if (viewWithImageAndGradientBarFlingPreviewChat.getVisibility() == View.VISIBLE || textFlingLayout.getVisibility() == View.VISIBLE) {
            viewWithImageAndGradientBarFlingPreviewChat.setVisibility(View.GONE);
            textFlingLayout.setVisibility(View.GONE);

            ScreenUtils.exitFullScreen(this);
        } else if (videoFlingLayout.getVisibility() == View.VISIBLE) {
            ScreenUtils.exitFullScreen(this);
            videoFlingLayout.setVisibility(View.GONE);
            // The video view is released here as well, because hiding the layout alone would leave
            // its player in place.
            videoFlingLayout.releaseVideoView();
        } else {

            AnalyticsTracker.updateMetric("setMinutesSinceLastMessage", chatJid, 0);
            AnalyticsTracker.trackChatClosed(userFavourite, favouritedAt, conversation.getCategory(), conversation.getCountry());
            finish();

        }
    }

    /**
     * Tapping the empty list area behaves like tapping a row: the keyboard and the sticker popup
     * close.
     */
    @OnClick(R.id.listViewChatParent)
    public void onListClick() {
        if (keyboardOpen) {
            ScreenUtils.hideKeyboard(editTextChatMessage, this);
        }

        if (stickersPopup.isShowing()) {
            stickersPopup.dismiss();
        }

    }

    /**
     * Opens PrivateReplyActivity with a SendingFlingBundle at sequence 1 whose thumbnail-URL and
     * caption slots hold chatJid and buddyName, so the receiving screen must read them from those
     * slots.
     */
    @OnClick(R.id.imageButtonAddFling)
    public void onAddFlingButtonClick() {
        AnalyticsTracker.trackFlingAction("setStartTime", null);
        deselectAddButtons();
        imageButtonAddFling.setSelected(true);

        Intent captionActivityIntent = new Intent(this, PrivateReplyActivity.class);
        // REORDER_TO_FRONT brings a PrivateReplyActivity already in the task forward instead of
        // stacking a new one.
        captionActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SendingFlingBundle sendingFlingBundle = new SendingFlingBundle();
        sendingFlingBundle.setSequence(1);
        sendingFlingBundle.setThumbnailUrl(chatJid);
        sendingFlingBundle.setCaption(buddyName);
        captionActivityIntent.putExtra("sending_fling_bundle", sendingFlingBundle);
        captionActivityIntent.putExtra("is_user_favourite", userFavourite);
        AnalyticsTracker.trackFlingAction("setMinutesSinceLastMessage", chatJid);

        startActivity(captionActivityIntent);
        overridePendingTransition(R.anim.from_bottom, 0);
        // Selection is cleared again right after the launch, so the highlight set above lasts only
        // until the transition starts.
        deselectAddButtons();
    }

    @OnClick(R.id.actionBarBackButton)
    public void onActionBarBackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.imageButtonSend)
    public void onSendClicked() {
        AnalyticsTracker.trackTextAction("setMinutesSinceLastMessage", chatJid);

        AnalyticsTracker.updateMetric("setNumberOfTextMessagesSent", null, 0);
        // Sending is synchronous from this screen's side: the returned model says at once whether
        // it went out, and that flag chooses between the failure toast and the send analytics.
        ChatMessageDbModel messageDbModel = ArchiveDatabase.sendTextMessage(chatJid, editTextChatMessage.getText().toString(), this);

        if (!messageDbModel.isSent()) {
            Toast.makeText(this, getString(R.string.message_sent_failed), Toast.LENGTH_LONG).show();
        } else {
            AnalyticsTracker.trackTextMessageSent(conversationId, "", userJid, conversation.getCategory(), favouritedAt, conversation.getCountry());
        }

        // The message joins the list whether or not it was sent, so a failed message still shows
        // in the chat.
        chatAdapter.addMessage(messageDbModel);

        // Clearing the field runs onTextChanged with an empty text, which sends the buttons back
        // while sendButtonShown is still true.
        editTextChatMessage.setText("");
        showAddButtons();
        sentNewMessage = true;
        // The scroll listener turns this flag off on every scroll, so each path that adds or
        // changes rows turns it back on before scrolling.
        CustomImageRelativeLayout.defaultThumbnailMode = true;
        scrollToBottom();
    }

    /**
     * The dialog and the action follow userBlocked. In both directions ArchiveDatabase is told
     * first, while userBlocked, the stored conversation flag and the input state change only after
     * the server call succeeds; on a server error the dialog closes and those three stay as they
     * were.
     */
    @OnClick(R.id.imageButtonBlock)
    public void onBlockUserClick() {
        if (userBlocked) {
            AlertDialog alertDialog = buildConfirmDialog(getString(R.string.unblock_contact), getString(R.string.unblock_contact_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int which) {
                    ArchiveDatabase.unblockUser(chatJid);

                    ApiClient.unblockUser(chatJid, new ApiCallback(ChatActivity.this, true) {
                        @Override
                        public void success(Object o, Response response) {

                            // The success object is cast to Response and passed along with the
                            // response itself.
                            handleUnblockSuccess((Response) o, response);
                        }

                        public void handleUnblockSuccess(Response postRet, Response response) {
                            userBlocked = false;

                            ConversationDbHelper.setUserBlocked(chatJid, false);

                            updateInputState();

                            dialogInterface.dismiss();
                        }

                        @Override
                        public String handleError(RetrofitError retrofitError) {
                            dialogInterface.dismiss();
                            return super.handleError(retrofitError);
                        }
                    });

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        } else {
            AlertDialog alertDialog = buildConfirmDialog(getString(R.string.block_contact), getString(R.string.block_contact_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int which) {
                    ArchiveDatabase.blockUser(chatJid);

                    ApiClient.blockUser(chatJid, new ApiCallback(ChatActivity.this, true) {
                        @Override
                        public void success(Object o, Response response) {
                            handleBlockSuccess((Response) o, response);
                        }

                        public void handleBlockSuccess(Response postRet, Response response) {
                            // No alert is shown once the activity is finishing, because a dialog
                            // cannot be attached to a closing window; the state updates below
                            // still run.
                            if (!ChatActivity.this.isFinishing()) {
                                showAlert(getString(R.string.block_contact_success));
                            }

                            userBlocked = true;

                            ConversationDbHelper.setUserBlocked(chatJid, true);

                            updateInputState();

                            dialogInterface.dismiss();
                        }

                        @Override
                        public String handleError(RetrofitError retrofitError) {
                            dialogInterface.dismiss();
                            return super.handleError(retrofitError);
                        }
                    });

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * When the keyboard is open, the popup takes the measured keyboard height so the input bar
     * stays where it was; otherwise it keeps its current height, which starts at the
     * keyboard_height dimension. The popup is showing before the hide is laid out, so
     * onKeyboardHidden leaves the margin alone.
     */
    @OnClick(R.id.imageButtonAddSticker)
    public void showStickers() {
        deselectAddButtons();
        imageButtonAddSticker.setSelected(true);
        CustomImageRelativeLayout.defaultThumbnailMode = true;

        if (keyboardOpen) {
            stickersPopup.setHeight((int) keyboardHeight);
            ScreenUtils.hideKeyboard(editTextChatMessage, this);
        }

        // Where a navigation bar offset is needed, the popup is raised by the bar's height so it
        // is not drawn underneath it.
        if (ApiLevel.needsNavigationBarOffset()) {
            stickersPopup.showAtLocation(chatRootLayout, Gravity.BOTTOM, 0, ScreenUtils.getNavigationBarHeight(this));
        } else {
            stickersPopup.showAtLocation(chatRootLayout, Gravity.BOTTOM, 0, 0);
        }

        // The input bar is lifted by the popup's height so it sits directly above the stickers.
        setInputBottomMargin(stickersPopup.getHeight());


        scrollToBottom();
        AnalyticsTracker.trackStickerAction("setStartTime", null);
    }

    /**
     * Selects the text button and opens the keyboard only when it is closed; the layout listener
     * then reports the change through onKeyboardShown.
     */
    @OnClick(R.id.imageButtonAddText)
    public void addTextClick() {
        deselectAddButtons();
        imageButtonAddText.setSelected(true);
        if (!keyboardOpen) {
            ScreenUtils.showKeyboard(this);
        }
        if (stickersPopup.isShowing()) {
            stickersPopup.dismiss();
        }
    }


    /**
     * The adapter and the list are touched only inside runOnUiThread, so this callback may be
     * called from any thread.
     */
    @Override
    public void onMessageReceived(final ChatMessageDbModel messageDbModel) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomImageRelativeLayout.defaultThumbnailMode = true;
                chatAdapter.addMessage(messageDbModel);
                scrollToBottom();
                logReceivedMessage(messageDbModel);
            }
        });
    }

    @Override
    public void onArchiveLoaded(final String msgId, final ArrayList<ChatMessageDbModel> msgList) {
        // A msgId of "eoa" marks the end of the archive: paging stops and the header spinner
        // hides. Any other id becomes the next lastMessageId handed to the loader and turns scroll
        // paging back on.
        if (msgId.equals("eoa")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endOfArchive = true;
                    listHeaderView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endOfArchive = false;
                    lastMessageId = msgId;
                    allMessagesLoaded = false;

                    int position = 0;
                    int top = 0;


                    if (msgList != null && !msgList.isEmpty()) {
                        // The first element of an archive page is taken as its oldest row, which
                        // is the opposite end from onMessagesLoaded, where the last row is used.
                        oldestMessageDate = msgList.get(0).getReceivedAt();

                    }

                    // The reader's place is kept by shifting the selection by the number of rows
                    // added: with row 3 first on screen and 20 archived rows added above it, row
                    // 23 is selected at the same pixel offset, so the content does not jump.
                    int oldPosition = listViewChat.getFirstVisiblePosition();
                    position = oldPosition + (msgList == null ? 0 : msgList.size());

                    if (msgList != null) {
                        chatAdapter.addArchivedMessages(msgList);
                    }

                    listHeaderView.findViewById(R.id.progressBar).setVisibility(View.GONE);

                    if (scrollToBottomOnLoad) {
                        // The jump to the end is posted so it runs after the list has laid out the
                        // rows just added.
                        listViewChat.post(new Runnable() {
                            @Override
                            public void run() {
                                listViewChat.setSelectionFromTop(chatAdapter.getCount() - 1, 0);
                            }
                        });
                    } else {
                        View v = listViewChat.getChildAt(0);
                        top = (v == null) ? 0 : v.getTop();

                        listViewChat.setSelectionFromTop(position, top);
                    }
                }
            });
        }
    }

    /**
     * Every message reported here is recorded as a sent fling with its media type, and
     * logSentMessage then counts it by that type.
     */
    @Override
    public void onMessageSent(final ChatMessageDbModel messageDbModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomImageRelativeLayout.defaultThumbnailMode = true;
                AnalyticsTracker.trackFlingSent(conversationId, "", userJid, conversation.getCategory(), messageDbModel.getflingMediaType(), favouritedAt, conversation.getCountry());

                chatAdapter.addMessage(messageDbModel);
                scrollToBottom();
                logSentMessage(messageDbModel);
            }
        });
    }

    @Override
    public void onMessageUpdated(final ChatMessageDbModel messageDbModel, final boolean changeUrls, final String url, final String thumbnail) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomImageRelativeLayout.defaultThumbnailMode = true;


                // Only when changeUrls is set: each local path, meaning a non-null value that does
                // not start with http, is deleted in a background task before the model takes the
                // uploaded url and thumbnail.
                if (changeUrls) {
                    // Local files are removed once the uploaded URLs are known
                    if (messageDbModel.getUrl() != null && !messageDbModel.getUrl().startsWith("http")) {
                        FileDeleteTask fileDeleteTask = new FileDeleteTask();
                        fileDeleteTask.execute(messageDbModel.getUrl());
                    }

                    if (messageDbModel.getFlingThumbnailUrl() != null && !messageDbModel.getFlingThumbnailUrl().startsWith("http")) {
                        FileDeleteTask fileDeleteTask = new FileDeleteTask();
                        fileDeleteTask.execute(messageDbModel.getFlingThumbnailUrl());
                    }

                    messageDbModel.setUrl(url);
                    messageDbModel.setFlingThumbnailUrl(thumbnail);
                }

                // The model is changed in place, so notifying the adapter is enough to redraw its
                // row.
                chatAdapter.notifyDataSetChanged();


                scrollToBottom();
            }
        });
    }

    /**
     * Each restartLoader builds a fresh loader from the current oldestMessageDate and
     * lastMessageId, so every page starts from the latest recorded cursor; the id and args are not
     * used.
     */
    @Override
    public Loader<List<ChatMessageDbModel>> onCreateLoader(int id, Bundle args) {
        return new ChatMessagesLoader(getApplicationContext(), chatJid, oldestMessageDate, lastMessageId);
    }

    /**
     * A page shorter than 25 rows is treated as the last one. The reading position is kept as in
     * onArchiveLoaded, but the reposition is posted and skipNextScroll is set, so the scroll
     * callback it causes does not request another page. A null result stops paging and leaves the
     * header spinner visible.
     */
    public void onMessagesLoaded(Loader<List<ChatMessageDbModel>> loader, List<ChatMessageDbModel> messageList) {
        listHeaderView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        loadingMore = false;
        if (messageList != null) {
            if (messageList.size() < 25) {
                allMessagesLoaded = true;
            }

            chatAdapter.addOlderMessages(messageList);

            final int position = listViewChat.getFirstVisiblePosition() + messageList.size();
            final int top;


            View v = listViewChat.getChildAt(0);
            top = (v == null) ? 0 : v.getTop();

            skipNextScroll = true;

            listViewChat.post(new Runnable() {
                @Override
                public void run() {
                    listViewChat.setSelectionFromTop(position, top);


                }
            });

            // The last row of the page becomes the date cursor that the next onCreateLoader uses.
            oldestMessageDate = messageList.get(messageList.size() - 1).getReceivedAt();

        } else {
            allMessagesLoaded = true;
            listHeaderView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Runs on every layout pass of the root layout, so keyboardOpen always reflects the most
     * recent measurement.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            keyboardHeight = getKeyboardHeight(chatRootLayout);

            if (keyboardHeight > 0f) {
                keyboardOpen = true;
            } else {
                keyboardOpen = false;
            }
        }
    };

    /**
     * The keyboard height is the screen height minus the bottom of the visible window frame. The
     * direction of change is judged from the raw difference, before the 100px cut-off. Example:
     * screen 1920, frame bottom 1100, previous 0 gives diff 820, calls onKeyboardShown(820) and
     * returns 820; a later frame bottom of 1920 gives diff 0, calls onKeyboardHidden(0) and
     * returns 0.
     */
    private float getKeyboardHeight(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        int diff = screenHeight - r.bottom;


        int keyboardDiff = diff - lastKeyboardDiff;

        if (keyboardDiff > 0) {
            onKeyboardShown(diff);
        } else if (keyboardDiff < 0) {
            onKeyboardHidden(diff);
        }

        lastKeyboardDiff = diff;

        // Differences of up to 100px are not counted as an open keyboard
        return diff > 100 ? diff : 0;
    }

    /**
     * If the sticker popup is showing when the keyboard goes, the margin and the button selection
     * stay as they are, because the popup now fills that space.
     */
    protected void onKeyboardHidden(int diff) {
        CustomImageRelativeLayout.defaultThumbnailMode = true;


        if (!stickersPopup.isShowing()) {

            setInputBottomMargin(0f);
            deselectAddButtons();
        }
        // Dropping focus and hiding the cursor keep the field from looking active once the
        // keyboard has gone.
        editTextChatMessage.clearFocus();
        editTextChatMessage.setCursorVisible(false);
    }

    /**
     * Runs on every growth of the raw difference, so the text button is selected and the list
     * scrolled whenever the keyboard comes up, by any means.
     */
    protected void onKeyboardShown(int diff) {
        CustomImageRelativeLayout.defaultThumbnailMode = true;

        imageButtonAddText.setSelected(true);
        editTextChatMessage.requestFocus();
        editTextChatMessage.setCursorVisible(true);

        // The input bar is lifted by the raw difference only on KitKat and above; on older
        // versions no margin is applied here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setInputBottomMargin(diff);
        }

        scrollToBottom();

    }

    /**
     * The existing LayoutParams object is changed at once, but setLayoutParams is posted, so the
     * relayout it starts happens after the current pass, which may be the global layout pass that
     * led here.
     */
    private void setInputBottomMargin(float y) {
        final RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) layoutTypeText.getLayoutParams();

        l.bottomMargin = (int) y;

        layoutTypeText.post(new Runnable() {
            @Override
            public void run() {
                layoutTypeText.setLayoutParams(l);
            }
        });

    }

    /**
     * Type 0 counts as a text message and type 1 as a fling, split by media type (1 photo, 2
     * video, anything else text); any other type counts as a sticker.
     */
    final void logReceivedMessage(ChatMessageDbModel messageDbModel) {
        if (messageDbModel.getMessageType() == 0) {
            AnalyticsTracker.updateMetric("setNumberOfTextMessagesReceived", null, 0);
        } else if (messageDbModel.getMessageType() == 1) {
            switch (messageDbModel.getflingMediaType()) {
                case 1:
                    AnalyticsTracker.updateMetric("setNumberOfPhotoFlingsReceived", null, 0);
                    break;
                case 2:
                    AnalyticsTracker.updateMetric("setNumberOfVideoFlingsReceived", null, 0);
                    break;
                default:
                    AnalyticsTracker.updateMetric("setNumberOfTextFlingsReceived", null, 0);
            }
        } else {
            AnalyticsTracker.updateMetric("setNumberOfStickersReceived", null, 0);
        }
    }

    /**
     * Only fling counters are updated: media type 1 counts as photo, 2 as video and any other
     * value as text.
     */
    final void logSentMessage(ChatMessageDbModel messageDbModel) {


        switch (messageDbModel.getflingMediaType()) {
            case 1:
                AnalyticsTracker.updateMetric("setNumberOfPhotoFlingsSent", null, 0);
                break;
            case 2:
                AnalyticsTracker.updateMetric("setNumberOfVideoFlingsSent", null, 0);
                break;
            default:
                AnalyticsTracker.updateMetric("setNumberOfTextFlingsSent", null, 0);
        }


    }

    /**
     * The popup starts at the keyboard_height dimension and the full width. The false argument
     * makes it non-focusable, so the EditText and the keyboard keep input. On dismiss, the sticker
     * button is deselected and the margin drops to 0 unless the keyboard is open, in which case
     * the keyboard handlers manage the margin.
     */
    private void setupStickerPopup() {
        float popupHeight = getResources().getDimension(R.dimen.keyboard_height);
        View view = getLayoutInflater().inflate(R.layout.stickers_popup, null);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPagerStickers);
        viewPager.setAdapter(new StickerPagerAdapter(this, stickerClickListener));

        IconPageIndicator titleIndicator = (IconPageIndicator) view.findViewById(R.id.titles);
        titleIndicator.setViewPager(viewPager);


        stickersPopup = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, (int) popupHeight, false);

        stickersPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imageButtonAddSticker.setSelected(false);
                if (!keyboardOpen) {
                    setInputBottomMargin(0f);
                }
            }
        });
    }

    /**
     * Resends a stored text message by its id and returns whether ArchiveDatabase marked it sent;
     * unlike onSendClicked it adds nothing to the adapter.
     */
    private boolean handleMessageSent(long messageId) {
        boolean success;
        AnalyticsTracker.trackTextAction("setMinutesSinceLastMessage", chatJid);

        if (!ArchiveDatabase.resendMessage(messageId).isSent()) {
            Toast.makeText(this, getString(R.string.message_sent_failed), Toast.LENGTH_LONG).show();
            success = false;
        } else {


            AnalyticsTracker.trackTextMessageSent(conversationId, "", userJid, conversation.getCategory(), favouritedAt, conversation.getCountry());
            CustomImageRelativeLayout.defaultThumbnailMode = true;
            scrollToBottom();
            success = true;
        }

        return success;
    }

    /**
     * Sticker version of handleMessageSent: the result starts as true and turns false only when
     * the resend is not marked sent.
     */
    private boolean handleStickerSent(long messageId) {
        boolean success = true;
        AnalyticsTracker.trackStickerAction("setMinutesSinceLastMessage", chatJid);

        if (!ArchiveDatabase.resendSticker(messageId, this).isSent()) {
            Toast.makeText(this, getString(R.string.message_sent_failed), Toast.LENGTH_LONG).show();
            success = false;
        } else {


            AnalyticsTracker.trackStickerSent(conversationId, "", userJid, conversation.getCategory(), String.valueOf(messageId), favouritedAt, conversation.getCountry());
            CustomImageRelativeLayout.defaultThumbnailMode = true;
            scrollToBottom();
        }

        return success;
    }


    /**
     * Reverses the typing animation: the sticker and fling buttons slide back to the positions
     * captured after the first layout, and the send button fades out and becomes GONE when the
     * animation ends. The flag is cleared first so that onTextChanged can show the send button
     * again.
     */
    final void showAddButtons() {
        sendButtonShown = false;
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(imageButtonAddSticker, "x", new float[]{addStickerButtonX}),
                ObjectAnimator.ofFloat(imageButtonAddFling, "x", new float[]{addFlingButtonX}),
                ObjectAnimator.ofFloat(imageButtonSend, "alpha", new float[]{1f, 0.0f}));
        anim.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                imageButtonSend.setVisibility(View.GONE);
            }
        });
        anim.setDuration(200L).start();

    }

    /**
     * An empty adapter always allows a load, so with no rows the first onScroll starts one.
     * Otherwise the list must be unable to scroll any further up and its first visible position
     * must be 0, which is the header row.
     */
    private boolean canLoadOlderMessages(int firstVisibleItem) {
        if (chatAdapter.getCount() == 0) {
            return true;
        }

        boolean atTop = !listViewChat.canScrollVertically(-1);
        int totalCount = chatAdapter.getCount();
        return atTop && totalCount > 0 && firstVisibleItem == 0;
    }

    private void deselectAddButtons() {
        imageButtonAddFling.setSelected(false);
        imageButtonAddSticker.setSelected(false);
        imageButtonAddText.setSelected(false);

    }

    /**
     * requestDisallowInterceptTouchEvent keeps the list and its parents from taking over the
     * current gesture; the request lasts only until that gesture ends.
     */
    public void setListDisallowIntercept(boolean disallow) {
        listViewChat.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Each sticker view carries a StickerTag: its URL goes into the message and its id into the
     * analytics. As with text, the message joins the list even when it was not sent.
     */
    private View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StickerTag tag = (StickerTag) v.getTag();

            AnalyticsTracker.trackStickerAction("setMinutesSinceLastMessage", chatJid);
            ChatMessageDbModel messageDbModel = ArchiveDatabase.sendSticker(chatJid, tag.getStickerUrl(), ChatActivity.this);

            AnalyticsTracker.updateMetric("setNumberOfStickersSent", null, 0);

            if (!messageDbModel.isSent()) {
                Toast.makeText(ChatActivity.this, getString(R.string.message_sent_failed), Toast.LENGTH_LONG).show();
            } else {
                AnalyticsTracker.trackStickerSent(conversationId, "", userJid, conversation.getCategory(), String.valueOf(tag.getStickerId()), favouritedAt, conversation.getCountry());
            }

            CustomImageRelativeLayout.defaultThumbnailMode = true;
            chatAdapter.addMessage(messageDbModel);
            scrollToBottom();

        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int i2, int totalItemCount) {
            // Every scroll turns default thumbnail mode off; the code paths that add or change
            // rows turn it back on before they scroll.
            CustomImageRelativeLayout.defaultThumbnailMode = false;

            // A load starts only when neither the loader nor the archive has reported the end, the
            // callback does not come from a programmatic reposition, and no other load is in
            // flight.
            if (!allMessagesLoaded && !skipNextScroll && !loadingMore && !endOfArchive) {
                if (canLoadOlderMessages(firstVisibleItem)) {
                    listHeaderView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    // Loader id 0 is rebuilt through onCreateLoader with the current cursors, and
                    // its result comes back through onLoadFinished.
                    getLoaderManager().restartLoader(0, null, ChatActivity.this);
                    loadingMore = true;
                }
            }

            // Cleared on every call, so skipNextScroll suppresses exactly one callback.
            skipNextScroll = false;
        }
    };

    /**
     * Glide delivers the decoded bitmap here after an asynchronous load. The preview is shown only
     * while showingFlingPreview is still set; the dark overlay is removed first, then the preview
     * and its caption are raised and made visible.
     */
    com.bumptech.glide.request.target.SimpleTarget<Bitmap> flingImageTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
            if (showingFlingPreview) {
                setDarkOverlay(false);
                viewWithImageAndGradientBarFlingPreviewChat.bringToFront();
                textViewCaptionViewPublicFlingsChat.bringToFront();
                viewWithImageAndGradientBarFlingPreviewChat.setMaskScaled(bitmap, R.drawable.fling_gradient, true);
                viewWithImageAndGradientBarFlingPreviewChat.setVisibility(View.VISIBLE);
                textViewCaptionViewPublicFlingsChat.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opens a full-screen viewer chosen by media type: 1 is an image with an optional caption
     * line, 2 is the video layout, and any other value is the text layout. The keyboard closes
     * first so it does not cover the viewer.
     */
    public void showMessage(ChatMessageDbModel messageDbModel) {
        String messageText = null;

        if (messageDbModel.getMessageBody() != null) {

            messageText = messageDbModel.getMessageBody().trim();

        }

        ScreenUtils.enterFullScreen(ChatActivity.this);

        if (keyboardOpen) {
            ScreenUtils.hideKeyboard(editTextChatMessage, this);
        }


        switch (messageDbModel.getflingMediaType()) {
            case 1:

                Log.e("UrlFLING" , messageDbModel.getUrl() + "");

                currentFling = new FlingDbModel();

                currentFling.setMediaText(messageDbModel.getMessageBody());

                currentFling.setMediaY(messageDbModel.getFlingCaptionY());
                currentFling.setMediaUrl(messageDbModel.getUrl());

                // With no media URL, full screen is left at once, though the preview setup below
                // still runs.
                if (currentFling.getMediaUrl() == null) {
                    ScreenUtils.exitFullScreen(this);
                }

                textViewCaptionViewPublicFlingsChat.setText(messageText);
                textViewCaptionViewPublicFlingsChat.setVisibility(View.INVISIBLE);

                final int screenWidth = ScreenUtils.getScreenHeight(getApplicationContext());
                final Double mediaY = currentFling.getMediaY();

                // The gradient bar behind the caption is drawn only when the trimmed text is
                // non-empty.
                if (messageText != null && !messageText.isEmpty()) {
                    viewWithImageAndGradientBarFlingPreviewChat.setDrawGradientBar(true);
                } else {
                    viewWithImageAndGradientBarFlingPreviewChat.setDrawGradientBar(false);
                }

                showingFlingPreview = true;

                // The caption is sized and placed 10 ms later, after it has gone through layout
                // with its new text. loadFlingImage only starts an asynchronous load, so setting
                // the center line right after it still comes before the bitmap arrives.
                textViewCaptionViewPublicFlingsChat.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        styleCaptionView();

                        // Height is 1.7 times the text size: a 40px text gives a 68px caption
                        // line.
                        textViewCaptionViewPublicFlingsChat.getLayoutParams().height =
                                (int) (textViewCaptionViewPublicFlingsChat.getTextSize() * 1.7f);
                        // The caption position is stored in the range -230..230
                        Double y = MathUtils.mapRange(mediaY.floatValue(), -230f, 230f, 0f, screenWidth);

                        // The view's y is the mapped centre minus half its height: mediaY 0 with a
                        // 1920 range maps to 960, so a 68px caption gets y = 960 − 34 = 926.
                        textViewCaptionViewPublicFlingsChat.setY(y.floatValue() - textViewCaptionViewPublicFlingsChat.getLayoutParams().height / 2);

                        // The gradient bar is 90% of the caption height, so for a 68px caption it
                        // is 61px.
                        viewWithImageAndGradientBarFlingPreviewChat.setBarHeight((int) (textViewCaptionViewPublicFlingsChat.getLayoutParams().height * 0.9));
                        loadFlingImage();
                        viewWithImageAndGradientBarFlingPreviewChat.setCenterY(textViewCaptionViewPublicFlingsChat.getY() +
                                textViewCaptionViewPublicFlingsChat.getLayoutParams().height / 2);
                    }
                }, 10);

                break;

            case 2:
                // Removing and re-adding the layout makes it the parent's last child, which is
                // drawn above its siblings.
                ViewGroup root = (ViewGroup) videoFlingLayout.getParent();
                root.removeView(videoFlingLayout);
                root.addView(videoFlingLayout);

                videoFlingLayout.setVisibility(View.VISIBLE);
                // The dark overlay and progress view stay up until a PlaybackReadyEvent reaches
                // onVideoPlayStart.
                setDarkOverlay(true);
                videoFlingLayout.setMedia(messageDbModel.getUrl(), messageDbModel.getMessageBody(), messageDbModel.getFlingCaptionY());

                break;
            default:
                textFlingLayout.setText(messageDbModel.getMessageBody());
                textFlingLayout.setVisibility(View.VISIBLE);
                textFlingLayout.bringToFront();

        }


    }


    /**
     * Fades whichever viewer is visible over 300 ms, checking in this order: image preview, text,
     * video; the preview and its caption share one Animation. The video is released when the fade
     * starts and the views become GONE when it ends. The flag is cleared first so that a late
     * image load is ignored.
     */
    public void hideMessage(ChatMessageDbModel messageDbModel) {
        showingFlingPreview = false;
        ScreenUtils.exitFullScreen(this);

        setDarkOverlay(false);


        Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (videoFlingLayout.getVisibility() == View.VISIBLE) {
                    videoFlingLayout.releaseVideoView();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textViewCaptionViewPublicFlingsChat.setVisibility(View.GONE);
                if (viewWithImageAndGradientBarFlingPreviewChat.getVisibility() == View.VISIBLE) {
                    viewWithImageAndGradientBarFlingPreviewChat.setVisibility(View.GONE);
                    textViewCaptionViewPublicFlingsChat.setVisibility(View.GONE);
                } else if (textFlingLayout.getVisibility() == View.VISIBLE) {
                    textFlingLayout.setVisibility(View.GONE);
                } else if (videoFlingLayout.getVisibility() == View.VISIBLE) {
                    videoFlingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (viewWithImageAndGradientBarFlingPreviewChat.getVisibility() == View.VISIBLE) {
            viewWithImageAndGradientBarFlingPreviewChat.startAnimation(animation);
            textViewCaptionViewPublicFlingsChat.startAnimation(animation);
        } else if (textFlingLayout.getVisibility() == View.VISIBLE) {
            textFlingLayout.startAnimation(animation);
        } else if (videoFlingLayout.getVisibility() == View.VISIBLE) {
            videoFlingLayout.startAnimation(animation);
        }


    }

    /**
     * Either direction of blocking disables every input and shows the blocked text in the field,
     * while the block button icon follows userBlocked alone, which is the only flag
     * onBlockUserClick toggles. The unblocked branch empties the field, which also removes any
     * draft.
     */
    final void updateInputState() {
        if (userBlocked || blockedMe) {
            editTextChatMessage.setTextColor(getResources().getColor(R.color.blocked_text_color));
            editTextChatMessage.setText(getString(R.string.blocked_chat));
            editTextChatMessage.setEnabled(false);
            imageButtonSend.setEnabled(false);
            // The setText above runs onTextChanged, which starts the send-button animation and
            // sets sendButtonShown; this call sends the buttons back.
            if (sendButtonShown) {
                showAddButtons();
            }

            imageButtonAddFling.setEnabled(false);
            imageButtonAddSticker.setEnabled(false);
            imageButtonAddText.setEnabled(false);


            deselectAddButtons();
            if (stickersPopup.isShowing()) {
                stickersPopup.dismiss();
            }

            if (keyboardOpen) {
                ScreenUtils.hideKeyboard(editTextChatMessage, this);
            }
        } else {
            editTextChatMessage.setText("");
            editTextChatMessage.setEnabled(true);
            imageButtonSend.setEnabled(true);

            imageButtonAddFling.setEnabled(true);
            imageButtonAddSticker.setEnabled(true);
            imageButtonAddText.setEnabled(true);
        }

        if (userBlocked) {
            imageButtonBlock.setImageDrawable(getResources().getDrawable(R.drawable.chat_unblock_user_icon));
        } else {
            imageButtonBlock.setImageDrawable(getResources().getDrawable(R.drawable.chat_block_user_icon));
        }
    }

    /**
     * When connected, the label changes to connected at once and the bar hides after the delay:
     * with 0 it is simply hidden, otherwise it slides up by its own height over 400 ms, becomes
     * GONE and moves back down so the next show starts in place. When not connected, the bar
     * appears at once, with a spinner while ChatConnection is connecting.
     */
    private void updateConnectionBar(final int delay) {
        if (FlingApplication.getXmppConnection() != null && FlingApplication.getXmppConnection().isConnected()) {
            textViewNoInternetConnection.setText(R.string.connected);
            connectingProgressBar.setVisibility(View.GONE);


            noInternetConnectionBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (delay == 0) {
                        noInternetConnectionBar.setVisibility(View.GONE);
                    } else {
                        ViewGroup viewParent = (ViewGroup) noInternetConnectionBar.getParent();

                        // The slide is skipped while the bar has no parent.
                        if (viewParent != null) {
                            // The action bar is raised so that the connection bar slides up behind
                            // it.
                            layoutActionBar.bringToFront();
                            noInternetConnectionBar.animate()
                                    .yBy(-noInternetConnectionBar.getHeight()).setDuration(400)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            noInternetConnectionBar.setVisibility(View.GONE);
                                            noInternetConnectionBar.setY(noInternetConnectionBar.getY() + noInternetConnectionBar.getHeight());
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    }).start();
                        }
                    }
                }
            }, delay);

        } else {
            if (ChatConnection.isConnecting()) {
                connectingProgressBar.setVisibility(View.VISIBLE);
                textViewNoInternetConnection.setText(R.string.connecting);
                noInternetConnectionBar.setVisibility(View.VISIBLE);
            } else {
                connectingProgressBar.setVisibility(View.GONE);
                textViewNoInternetConnection.setText(R.string.no_internet_connection);
                noInternetConnectionBar.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Delayed 100 ms so that rows added just before the call are counted and laid out; it selects
     * position chatAdapter.getCount() - 1 with a zero top offset.
     */
    final void scrollToBottom() {
        listViewChat.postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewChat.setSelectionFromTop(chatAdapter.getCount() - 1, 0);
            }
        }, 100);
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, so one of the caller's two
     * listeners always handles the choice.
     */
    private AlertDialog buildConfirmDialog(final String title, final String message, final DialogInterface.OnClickListener positiveListener,
                                           final DialogInterface.OnClickListener negativeListener) {


        final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_ok), positiveListener)
                .setNegativeButton(getString(R.string.dialog_cancel), negativeListener);

        return builder.create();
    }

    /**
     * A cancellable alert with a single OK button that only closes it.
     */
    private void showAlert(final String message) {
        final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The caption is a single centred white line across the full screen width, with 5dp side
     * padding and a height of 1.7 times the text size; AutofitHelper then shrinks the text in 0.01
     * steps until it fits that one line.
     */
    final void styleCaptionView() {
        int width = ScreenUtils.getScreenWidth(getApplicationContext());

        textViewCaptionViewPublicFlingsChat.setWidth(width);
        int padding = ScreenUtils.dpToPx(5, getApplicationContext());

        textViewCaptionViewPublicFlingsChat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getDimensionInDp(getApplicationContext(), R.dimen.caption_view_text_size));
        textViewCaptionViewPublicFlingsChat.setPadding(padding, 0, padding, 0);

        textViewCaptionViewPublicFlingsChat.getLayoutParams().height =
                (int) (textViewCaptionViewPublicFlingsChat.getTextSize() * 1.7f);

        textViewCaptionViewPublicFlingsChat.setSingleLine(true);
        textViewCaptionViewPublicFlingsChat.setTypeface(FontUtils.getTypeface(getApplicationContext(), 0x2));
        textViewCaptionViewPublicFlingsChat.setTextColor(getApplicationContext().getResources().getColor(android.R.color.white));
        textViewCaptionViewPublicFlingsChat.setGravity(Gravity.CENTER);

        textViewCaptionViewPublicFlingsChat.setHintTextColor(getApplicationContext().getResources().getColor(android.R.color.white));
        me.grantland.widget.AutofitHelper.create(textViewCaptionViewPublicFlingsChat).setPrecision(0.01f);

    }

    /**
     * Sent flings load from their media URL and unsent ones from the local offline path. The dark
     * overlay and progress view stay until flingImageTarget gets the bitmap, and dontAnimate skips
     * Glide's fade so the preview appears in a single step.
     */
    final void loadFlingImage() {

        setDarkOverlay(true);


        if (currentFling.isSent()) {
            Glide
                    .with(getApplicationContext()).load(currentFling.getMediaUrl())
                    .asBitmap().dontAnimate()
                    .into(flingImageTarget);
        } else {
            Glide
                    .with(getApplicationContext())
                    .load(new File(currentFling.getMediaPathWhenOffline()))
                    .asBitmap().dontAnimate()
                    .into(flingImageTarget);
        }

    }

    /**
     * Set only by showMessage for image flings; loadFlingImage reads it, so showMessage has to run
     * first.
     */
    private FlingDbModel currentFling;

    /**
     * When enabled, the overlay and progress view are raised above their siblings; when disabled,
     * the progress view becomes INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    private void setDarkOverlay(boolean enabled) {
        if (enabled) {
            imageViewBlackBackground.bringToFront();
            myProgressView.bringToFront();
            imageViewBlackBackground.setVisibility(View.VISIBLE);
            myProgressView.setVisibility(View.VISIBLE);
        } else {
            imageViewBlackBackground.setVisibility(View.GONE);
            myProgressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Being blocked by the other user disables input and shows an alert; the matching unblock
     * event below only turns input back on.
     */
    @Subscribe
    public void onBlockMe(BlockedByUserEvent event) {
        blockedMe = true;
        showAlert(getString(R.string.blocked));
        updateInputState();
    }

    @Subscribe
    public void onUnBlockMe(UnblockedEvent event) {
        blockedMe = false;
        updateInputState();
    }

    /**
     * A disconnect shows the bar at once unless the connection is already back by the time this
     * runs, in which case the bar slides away after 2 s.
     */
    @Subscribe
    public void onReconnectionStarted(ChatDisconnectedEvent event) {
        updateConnectionBar(2000);
    }

    @Subscribe
    public void onReconnectionFinshed(ChatConnectedEvent event) {
        updateConnectionBar(2000);
    }

    /**
     * Ends the dark overlay that showMessage put up for video.
     */
    @Subscribe
    public void onVideoPlayStart(PlaybackReadyEvent event) {
        setDarkOverlay(false);
    }

    // Falls back to the first emoji when the URL is not in the list
    private static int getEmojiResourceForUrl(String s) {
        // A linear scan by exact string match; findEmojiResIds[i] must stay at the same index as
        // emojiUrls[i].
        for (int i = 0; i < emojiUrls.length; i++) {
            if (emojiUrls[i].equals(s)) {
                return findEmojiResIds[i];
            }
        }

        return findEmojiResIds[0];
    }

    /**
     * Public and static, so other code can read them; loadBitmaps fills them and the lifecycle
     * methods set them to null.
     */
    public static Bitmap gradientBitmap;
    public static Bitmap videoThumbnailBitmap;

    /**
     * Holds 20 entries at the same indexes as emojiUrls; getEmojiResourceForUrl returns the entry
     * at the matching URL's index, or index 0.
     */
    static Integer[] findEmojiResIds = new Integer[]{R.drawable.message_find_emojis_01, R.drawable.message_find_emojis_02,
            R.drawable.message_find_emojis_03, R.drawable.message_find_emojis_04, R.drawable.message_find_emojis_05,
            R.drawable.message_find_emojis_06, R.drawable.message_find_emojis_07, R.drawable.message_find_emojis_08,
            R.drawable.message_find_emojis_09, R.drawable.message_find_emojis_10, R.drawable.message_find_emojis_11,
            R.drawable.message_find_emojis_12, R.drawable.message_find_emojis_13, R.drawable.message_find_emojis_14,
            R.drawable.message_find_emojis_15, R.drawable.message_find_emojis_16, R.drawable.message_find_emojis_17,
            R.drawable.message_find_emojis_18, R.drawable.message_find_emojis_19, R.drawable.message_find_emojis_20};

    /**
     * Uses the same 20-entry numbering as findEmojiResIds.
     */
    static Integer[] emojiResIds = new Integer[]{R.drawable.message_emojis_01, R.drawable.message_emojis_02, R.drawable.message_emojis_03,
            R.drawable.message_emojis_04, R.drawable.message_emojis_05, R.drawable.message_emojis_06,
            R.drawable.message_emojis_07, R.drawable.message_emojis_08, R.drawable.message_emojis_09,
            R.drawable.message_emojis_10, R.drawable.message_emojis_11, R.drawable.message_emojis_12,
            R.drawable.message_emojis_13, R.drawable.message_emojis_14, R.drawable.message_emojis_15,
            R.drawable.message_emojis_16, R.drawable.message_emojis_17, R.drawable.message_emojis_18,
            R.drawable.message_emojis_19, R.drawable.message_emojis_20};

    /**
     * Lookup keys for getEmojiResourceForUrl; each entry's position picks the drawable in
     * findEmojiResIds.
     */
    static String[] emojiUrls = new String[]{
            "https://stickers.example/v1/01.png",
            "https://stickers.example/v1/02.png",
            "https://stickers.example/v1/03.png",
            "https://stickers.example/v1/04.png",
            "https://stickers.example/v1/05.png",
            "https://stickers.example/v1/06.png",
            "https://stickers.example/v1/07.png",
            "https://stickers.example/v1/08.png",
            "https://stickers.example/v1/09.png",
            "https://stickers.example/v1/10.png",
            "https://stickers.example/v1/11.png",
            "https://stickers.example/v1/12.png",
            "https://stickers.example/v1/13.png",
            "https://stickers.example/v1/14.png",
            "https://stickers.example/v1/15.png",
            "https://stickers.example/v1/16.png",
            "https://stickers.example/v1/17.png",
            "https://stickers.example/v1/18.png",
            "https://stickers.example/v1/19.png",
            "https://stickers.example/v1/20.png",};

    /**
     * Scales the source to cover the target box while keeping its aspect ratio, then centres it,
     * so any overflow is cut equally from both sides. The height parameter comes first. Example: a
     * 400×200 source into width 100 and height 100 gives scale max(0.25, 0.5) = 0.5, a 200×100
     * scaled image and left −50, so the middle 100 columns remain. The output uses the source's
     * config.
     */
    public Bitmap centerCropBitmap(Bitmap original, int new_height, int new_width) {
        int origWidth = original.getWidth();
        int origHeight = original.getHeight();


        float scale = Math.max(
                (float) new_width / origWidth, (float) new_height / origHeight);
        float scaledWidth = scale * origWidth;
        float scaledHeight = scale * origHeight;

        float left = (new_width - scaledWidth) / 2;
        float top = (new_height - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(new_width, new_height, original.getConfig());
        Canvas canvas = new Canvas(dest);


        canvas.drawBitmap(original, null, targetRect, null);

        return dest;
    }
}
