/*
 * Binds ChatActivity to its chat layout. bind looks up each view by id in source, stores it in the
 * matching field of target, and attaches handlers to six buttons and to the list's parent, each
 * calling an activity method. unbind sets the fields back to null. bind reads views from source,
 * so the layout must already be set on the activity before it runs. A layout without one of these
 * ids makes bind fail, not leave a field null.
 */
package com.elrovex.fling.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Binds ChatActivity's annotated fields and click handlers when ButterKnife.bind(this) runs in
 * onCreate. Every view is required; a missing id throws with the description string naming the
 * field or method.
 */
public class ChatActivity$$ViewBinder<T extends ChatActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * target is final because the anonymous listeners below capture it. Every handler calls back
   * into that same activity instance.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    // castView checks the found view against the field type and reports the id and field name when
    // it does not match.
    target.layoutTypeText = finder.castView(finder.findRequiredView(source, R.id.layoutTypeText, "field 'layoutTypeText'"), R.id.layoutTypeText, "field 'layoutTypeText'");
    // Plain view bindings are a single lookup and cast, with no listener. The activity only reads
    // these fields; it does not get click callbacks through them.
    target.chatRootLayout = finder.castView(finder.findRequiredView(source, R.id.chatRootLayout, "field 'chatRootLayout'"), R.id.chatRootLayout, "field 'chatRootLayout'");
    target.listViewChat = finder.castView(finder.findRequiredView(source, R.id.listViewChat, "field 'listViewChat'"), R.id.listViewChat, "field 'listViewChat'");
    target.editTextChatMessage = finder.castView(finder.findRequiredView(source, R.id.editTextChatMessage, "field 'editTextChatMessage'"), R.id.editTextChatMessage, "field 'editTextChatMessage'");
    // Views with both a field and an @OnClick are looked up once; the description names both so an
    // error points to either.
    View backButton = finder.findRequiredView(source, R.id.actionBarBackButton, "field 'actionBarBackButton' and method 'onActionBarBackClicked'");
    // The cast reuses the view already found, so a single id lookup serves both the field and its
    // listener.
    target.actionBarBackButton = finder.castView(backButton, R.id.actionBarBackButton, "field 'actionBarBackButton'");
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a rapid
    // double tap calls the handler once.
    backButton.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        // Runs on the main thread from the view's click dispatch, after the debounce check has let
        // the click through.
        target.onActionBarBackClicked();
      }
    });
    // The sticker button follows the same pattern: one lookup, then the field, then a debounced
    // listener that calls showStickers.
    View addStickerButton = finder.findRequiredView(source, R.id.imageButtonAddSticker, "field 'imageButtonAddSticker' and method 'showStickers'");
    target.imageButtonAddSticker = finder.castView(addStickerButton, R.id.imageButtonAddSticker, "field 'imageButtonAddSticker'");
    addStickerButton.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.showStickers();
      }
    });
    // Fling button: the stored field and the onAddFlingButtonClick listener share one lookup.
    View addFlingButton = finder.findRequiredView(source, R.id.imageButtonAddFling, "field 'imageButtonAddFling' and method 'onAddFlingButtonClick'");
    target.imageButtonAddFling = finder.castView(addFlingButton, R.id.imageButtonAddFling, "field 'imageButtonAddFling'");
    addFlingButton.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onAddFlingButtonClick();
      }
    });
    // Send button: a rapid double tap goes through the debouncer, so onSendClicked runs once per
    // tap burst.
    View sendButton = finder.findRequiredView(source, R.id.imageButtonSend, "field 'imageButtonSend' and method 'onSendClicked'");
    target.imageButtonSend = finder.castView(sendButton, R.id.imageButtonSend, "field 'imageButtonSend'");
    sendButton.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onSendClicked();
      }
    });
    // These three layouts are bound as fields only. The activity can show or hide them, but they
    // have no click handler here.
    target.buttonsLayout = finder.castView(finder.findRequiredView(source, R.id.buttonsLayout, "field 'buttonsLayout'"), R.id.buttonsLayout, "field 'buttonsLayout'");
    target.textFlingLayout = finder.castView(finder.findRequiredView(source, R.id.textFlingLayout, "field 'textFlingLayout'"), R.id.textFlingLayout, "field 'textFlingLayout'");
    target.videoFlingLayout = finder.castView(finder.findRequiredView(source, R.id.videoFlingLayout, "field 'videoFlingLayout'"), R.id.videoFlingLayout, "field 'videoFlingLayout'");
    // The block button is wired like the others; onBlockUserClick runs on a debounced click.
    View blockButton = finder.findRequiredView(source, R.id.imageButtonBlock, "field 'imageButtonBlock' and method 'onBlockUserClick'");
    target.imageButtonBlock = finder.castView(blockButton, R.id.imageButtonBlock, "field 'imageButtonBlock'");
    blockButton.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.onBlockUserClick();
      }
    });
    // The add text button is the last button that gets both a field and a handler.
    View addTextButton = finder.findRequiredView(source, R.id.imageButtonAddText, "field 'imageButtonAddText' and method 'addTextClick'");
    target.imageButtonAddText = finder.castView(addTextButton, R.id.imageButtonAddText, "field 'imageButtonAddText'");
    addTextButton.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        target.addTextClick();
      }
    });
    // These views cover the connection state: the bar, its text and the connecting progress bar
    // are bound as fields only.
    target.noInternetConnectionBar = finder.castView(finder.findRequiredView(source, R.id.noInternetConnectionBar, "field 'noInternetConnectionBar'"), R.id.noInternetConnectionBar, "field 'noInternetConnectionBar'");
    target.textViewNoInternetConnection = finder.castView(finder.findRequiredView(source, R.id.textViewNoInternetConnection, "field 'textViewNoInternetConnection'"), R.id.textViewNoInternetConnection, "field 'textViewNoInternetConnection'");
    target.connectingProgressBar = finder.castView(finder.findRequiredView(source, R.id.connecting_progress_bar, "field 'connectingProgressBar'"), R.id.connecting_progress_bar, "field 'connectingProgressBar'");
    target.layoutActionBar = finder.castView(finder.findRequiredView(source, R.id.layout_action_bar, "field 'layoutActionBar'"), R.id.layout_action_bar, "field 'layoutActionBar'");
    target.viewWithImageAndGradientBarFlingPreviewChat = finder.castView(finder.findRequiredView(source, R.id.viewWithImageAndGradientBarFlingPreviewChat, "field 'viewWithImageAndGradientBarFlingPreviewChat'"), R.id.viewWithImageAndGradientBarFlingPreviewChat, "field 'viewWithImageAndGradientBarFlingPreviewChat'");
    target.textViewCaptionViewPublicFlingsChat = finder.castView(finder.findRequiredView(source, R.id.textViewCaptionViewPublicFlingsChat, "field 'textViewCaptionViewPublicFlingsChat'"), R.id.textViewCaptionViewPublicFlingsChat, "field 'textViewCaptionViewPublicFlingsChat'");
    target.imageViewBlackBackground = finder.castView(finder.findRequiredView(source, R.id.imageViewBlackBackgroundChat, "field 'imageViewBlackBackground'"), R.id.imageViewBlackBackgroundChat, "field 'imageViewBlackBackground'");
    // This is the last field set by bind; unbind clears this set of twenty-one fields.
    target.myProgressView = finder.castView(finder.findRequiredView(source, R.id.myProgressViewChat, "field 'myProgressView'"), R.id.myProgressViewChat, "field 'myProgressView'");
    ((View)finder.findRequiredView(source, R.id.listViewChatParent, "method 'onListClick'")).setOnClickListener(new DebouncingOnClickListener()
    {
      // Clicks anywhere on the list's parent view reach onListClick through the same debounce.
      @Override
      public void doClick(View view)
      {
        // listViewChatParent only has a click binding and no field, so the view is not stored on
        // the activity.
        target.onListClick();
      }
    });
  }

  /**
   * Clears every injected field; the click listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target)
  {
    // Each assignment matches one field set in bind, in the same order, so a field added to bind
    // needs a matching line here.
    target.layoutTypeText = null;
    target.chatRootLayout = null;
    target.listViewChat = null;
    target.editTextChatMessage = null;
    target.actionBarBackButton = null;
    target.imageButtonAddSticker = null;
    target.imageButtonAddFling = null;
    target.imageButtonSend = null;
    target.buttonsLayout = null;
    target.textFlingLayout = null;
    target.videoFlingLayout = null;
    target.imageButtonBlock = null;
    target.imageButtonAddText = null;
    target.noInternetConnectionBar = null;
    target.textViewNoInternetConnection = null;
    target.connectingProgressBar = null;
    target.layoutActionBar = null;
    target.viewWithImageAndGradientBarFlingPreviewChat = null;
    target.textViewCaptionViewPublicFlingsChat = null;
    target.imageViewBlackBackground = null;
    target.myProgressView = null;
  }
}
