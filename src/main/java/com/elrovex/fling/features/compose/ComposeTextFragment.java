/*
 * Text-compose screen where the user types a fling of at most 140 characters. A counter shows the
 * characters left, and the cancel and send buttons appear or hide as the text changes. Horizontal
 * paging in HomeActivity is turned off while there is any text. Touches on the send button go to
 * the parent ComposeFragment, which then calls back through setUIAlpha, sendFling and
 * showSendFlingHelpText. A hashtag coachmark appears when the text contains hashtags; it is shown
 * again until a "seen" flag is stored with Remember, which happens on the next focus gain or reset
 * after it was shown.
 */
package com.elrovex.fling.features.compose;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.interfaces.FlingSendingFragmentInterface;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.HashtagDetector;
import com.elrovex.fling.views.MaterialEditTextWithFont;
import com.elrovex.fling.views.TextViewWithFont;

import me.grantland.widget.AutofitHelper;

public class ComposeTextFragment extends BaseFragment implements TextWatcher, FlingSendingFragmentInterface {

  /**
   * afterTextChanged cuts text longer than this, and the counter shows this value minus the
   * current length.
   */
  private static final int MAX_CHARACTERS = 140;

  /**
   * Stays true while the help-text fade runs, so later calls do not start a second fade.
   */
  private boolean animatingText;

  /**
   * Set once the coachmark has been shown; setCoachmarkFlags turns it into the stored seen flag
   * and clears it.
   */
  private boolean okToDismissCoachmark;
  private boolean showingHashtagCoachmark;
  /**
   * Cached copy of the stored flag; while it is true, onTextChanged skips hashtag counting.
   */
  private boolean userSeenHashtagCoachmark;
  private int hashtagMatches;

  @Bind(R.id.fragment_text_compose_iv_cancel_button) ImageView cancelButton;
  @Bind(R.id.fragment_text_compose_tv_character_counter) TextViewWithFont characterCount;
  @Bind(R.id.fragment_text_compose_et_fling_text) MaterialEditTextWithFont flingText;
  @Bind(R.id.fragment_text_compose_btn_send_fling) ImageView sendFlingBtn;
  @Bind(R.id.fragment_text_compose_tv_send_fling_help) TextView sendFlingHelpText;
  @Bind(R.id.hashtag_coachmark_text_fling) TextView coachmarkHashtag;

  public ComposeTextFragment() {
  }

  /*
  PUBLIC
  */

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_compose_text, container, false);
    // Must run before the listeners below are attached, because the view fields are null until
    // bound.
    ButterKnife.bind(this, rootView);
    flingText.addTextChangedListener(this);
    AutofitHelper.create(flingText);

    // The watcher is already registered, so clearing the text here also runs afterTextChanged on
    // empty text; this also loads the coachmark flag before any typing.
    resetToOriginal();

    flingText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus commits the seen flag if the coachmark was shown since the last commit.
        if (hasFocus) {
          setCoachmarkFlags();
        }
      }
    });

    return rootView;
  }

  @Override
  @OnClick(R.id.fragment_text_compose_iv_cancel_button)
  public void resetToOriginal() {
    cancelButton.setVisibility(View.GONE);
    sendFlingBtn.setVisibility(View.GONE);
    characterCount.setText(String.format("%d", MAX_CHARACTERS));
    // Clearing the text goes back through afterTextChanged, which again hides the buttons and
    // enables paging.
    flingText.setText(null);
    KeyboardUtil.hideKeyboard(getActivity());
    ((HomeActivity)getActivity()).setPagingEnabled(true);

    if(getParent() != null) {
      getParent().resetViewPagerToOriginalLayout();
    }
    // Restores full opacity after a send gesture may have faded the controls through setUIAlpha.
    setUIAlpha(1);

    setCoachmarkFlags();
  }

  @OnTouch(R.id.fragment_text_compose_btn_send_fling)
  public boolean moveFlingOntouch(View view, MotionEvent motionEvent){
    // Returns false when there is no parent; otherwise the parent decides whether the touch is
    // consumed.
    return getParent() != null && getParent().onSendTouch(view, motionEvent, this);
  }

  /*
  TEXT LISTENER
  */

  @Override
  public void afterTextChanged(Editable editable) {
    String trimmedText = editable.toString().trim();
    // Raw length decides truncation and the cancel button, while the trimmed length decides send,
    // so "   " shows cancel but not send.
    boolean textExceedsMaxAllowed = editable.length() > MAX_CHARACTERS;
    boolean textFieldHasContent = editable.length() > 0;
    boolean textFieldHasSendableContent = trimmedText.length() > 0;

    if(textExceedsMaxAllowed) {
      // Calling setText re-enters this method with 140 characters, and that nested pass updates
      // the buttons and counter. Pasting 150 characters keeps the first 140 and the counter shows
      // 0.
      flingText.setText(flingText.getText().subSequence(0, MAX_CHARACTERS));
      // setText resets the cursor, so it is moved back to the end of the text.
      flingText.setSelection(flingText.length());
    }

    cancelButton.setVisibility(textFieldHasContent ? View.VISIBLE : View.GONE);
    sendFlingBtn.setVisibility(textFieldHasSendableContent ? View.VISIBLE : View.GONE);

    // The activity is null when the fragment is detached, which can happen while text events still
    // arrive.
    if(getActivity() != null) {
      ((HomeActivity)getActivity()).setPagingEnabled(!textFieldHasContent);

      if(getParent() != null) {
        getParent().setVerticalIndicatorVisibility(!textFieldHasContent);
      }
    }

    // Reads the field's length after any truncation rather than the editable's, so 25 characters
    // shows "115".
    characterCount.setText(String.format("%d", MAX_CHARACTERS - flingText.length()));
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // noop
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Until the seen flag is loaded as true, every change counts the hashtags in the full text.
    if (!userSeenHashtagCoachmark()) {
      showHashtagCoachmark(HashtagDetector.numberOfMatches(s.toString()));
    }
  }

  /*
  TAKE FLING
  */

  @Override
  public void setUIAlpha(float alpha) {
    sendFlingBtn.setAlpha(alpha);
    characterCount.setAlpha(alpha);
    cancelButton.setAlpha(alpha);
  }

  @Override
  public void sendFling() {
    // Whitespace at either end is removed before sending, matching the trimmed check that showed
    // the send button.
    FlingManager.sendTextFling(flingText.getText().toString().trim());
    Mixpanel.textFlingWritten(getContext(), false);
  }

  @Override
  public void showSendFlingHelpText() {
    // Fades in over 750 ms; 3000 ms later it fades out over 750 ms and clears the guard, and calls
    // made in between are ignored.
    if (!animatingText) {
      animatingText = true;
      sendFlingHelpText.animate().alpha(1).setDuration(750).start();
      sendFlingHelpText.postDelayed(new Runnable() {
        @Override
        public void run() {
          sendFlingHelpText.animate().alpha(0).setDuration(750).start();
          animatingText = false;
        }
      }, 3000);
    }
  }

  /*
   COACH MARKS
   */

  public void setCoachmarkFlags() {
    // Stores the seen flag only after the coachmark was actually shown; then it re-reads the
    // stored value, defaulting to false.
    if (isOkToDismissCoachmark()) {
      Remember.putBoolean("SEEN_HASHTAG_COMPOSE_COACHMARK", true);
      setOkToDismissCoachmark(false);
    }

    setUserSeenHashtagCoachmark(Remember.getBoolean("SEEN_HASHTAG_COMPOSE_COACHMARK", false));
  }

  /*
  PRIVATE
  */

  private ComposeFragment getParent() {
    // Goes through the hosting activity, so the fragment must be attached to a HomeActivity.
    return ((HomeActivity)this.getActivity()).getComposeFragment();
  }

  /*
  COACH MARKS
  */

  /**
   * Set the hashtag coachmark with the correct string resource and show it.
   */
  private void showHashtagCoachmark(int matches) {
    // One match picks the singular string, two or more pick the plural one, and zero hides the
    // coachmark.
    if (matches > 0) {

      int resourceId = matches > 1
          ? R.string.coachmark_compose_hashtag_multiple_text
          : R.string.coachmark_compose_hashtag_text;

      coachmarkHashtag.setText(resourceId);
      coachmarkHashtag.setVisibility(View.VISIBLE);
      // Marks the coachmark as shown, so the next focus gain or reset stores it as seen.
      setOkToDismissCoachmark(true);
    }
    else {
      coachmarkHashtag.setVisibility(View.GONE);
    }
  }

  private boolean isOkToDismissCoachmark() {
    return okToDismissCoachmark;
  }

  private void setOkToDismissCoachmark(boolean okToDismissCoachmark) {
    this.okToDismissCoachmark = okToDismissCoachmark;
  }

  private boolean userSeenHashtagCoachmark() {
    return userSeenHashtagCoachmark;
  }

  private void setUserSeenHashtagCoachmark(boolean userSeenHashtagCoachmark) {
    this.userSeenHashtagCoachmark = userSeenHashtagCoachmark;
  }
}
