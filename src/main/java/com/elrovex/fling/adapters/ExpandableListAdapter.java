/*
 * Backs an expandable list of chat conversations split into titled groups, keeping each group's
 * conversations in memory and re-sorting them by update time on every refresh. Group views show a
 * title plus a count read from the database, and child rows show the sender, last message, time
 * and a favourite star. A row dragged right past a threshold slides off and becomes the single
 * pending delete, held in pendingDelete and pendingHolder. That delete is committed (removed from
 * memory and database, row collapsed) by the next swipe, tap on another row, group expand or
 * collapse, or commitPending, unless undo restores it first. Toggling the star moves a
 * conversation between the favourites and recent groups, capped at twenty favourites.
 */
package com.elrovex.fling.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Bind;

import com.elrovex.fling.R;
import com.elrovex.fling.c.AnalyticsTracker;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.ConversationDbHelper;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.utils.AnimatorEndListener;
import com.elrovex.fling.utils.ConversationTimeFormatter;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.CheckableImageView;
import com.elrovex.fling.views.PendingActionHandler;
import com.elrovex.fling.views.SwipeableExpandableAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ExpandableListAdapter extends SwipeableExpandableAdapter
		implements ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, PendingActionHandler {

	/**
	 * Used to look up the group titles for favourites and recent, which are also the keys of
	 * groupedConversations.
	 */
	private Resources resources;

	private final ListView listView;

	/**
	 * Right edge used as the slide-out target for deleted rows.
	 */
	float screenWidth;

	float touchStartX, touchStartY;
	/* min distance to be considered a swipe touch */
	float touchSlop;

	/**
	 * maxSwipeDistance is the drag needed for a full swipe, and swipeRatio is the front view's
	 * offset divided by it, where 1 or more on release means delete.
	 */
	float maxSwipeDistance, swipeRatio;

	/* when swipe happens it is set to true */
	boolean swipeActive = false,
			/* set when horizontal movement exceeds the touch slop */
	        horizontalDrag = false,
			/* set while the row slides out for deletion */
	        deleteInProgress,
			/* used to lock further touch while transitions in progress */
	        touchLocked = false;

	Context context;

	ConversationAdapterListener swipeListener;
	/**
	 * Because same row is shown for different messages its related to last
	 * swiped message so we need to keep track of it to commit it later
	 **/
	ConversationDbModel pendingDelete;

	/* used to keep track for row slide and undo transition */
	private float initialX;
	/* we keep reference to latest swiped row for undo action */
	private ViewHolderRepliesChildView pendingHolder;

	/**
	 * Order of titles defines group positions; several methods assume position 0 is favourites and
	 * position 1 is recent.
	 */
	private List<String> groupTitles = new ArrayList<>();

	/**
	 * LinkedHashMap keyed by group title; each list holds that group's conversations, re-sorted in
	 * notifyDataSetChanged.
	 */
	public HashMap<String, ArrayList<ConversationDbModel>> groupedConversations = new LinkedHashMap<>();

	public ExpandableListAdapter(Context context, ConversationAdapterListener swipeListener, ListView listView) {
		this.listView = listView;
		this.context = context;
		this.resources = context.getResources();
		this.swipeListener = swipeListener;
		this.screenWidth = ScreenUtils.getScreenWidth(context);
		// A full swipe is 43.3% of the screen width, for example 433 px on a 1000 px wide screen.
		this.maxSwipeDistance = 0.433f * screenWidth;
		// Starting x for the undo animation, so a restored row slides in from the right edge.
		this.initialX = ScreenUtils.getScreenWidth(context);
		final ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
	}

	/**
	 * Adding an existing name appends a second title and replaces that group's list with an empty
	 * one.
	 */
	public void addGroup(String name) {
		this.groupTitles.add(name);
		this.groupedConversations.put(name, new ArrayList<ConversationDbModel>());
	}

	/**
	 * The group must already exist through addGroup. Duplicates are detected only within the same
	 * group, by case-insensitive user JID.
	 */
	public void addConversation(String group, ConversationDbModel conversation) {
		if (!containsConversation(group, conversation)) {
			groupedConversations.get(group).add(conversation);
			notifyDataSetChanged();
		}
	}

	/**
	 * Sorts ascending: a conversation updated later compares as 1 and is placed after earlier
	 * ones, so the oldest is first in each group.
	 */
	private void sortGroups() {
		for (int i = 0; i < getGroupCount(); i++) {
			Collections.sort(groupedConversations.get(getGroup(i)), new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByUpdatedAt((ConversationDbModel) lhs, (ConversationDbModel) rhs);
				}

				public int compareByUpdatedAt(ConversationDbModel a, ConversationDbModel b) {
					return a.getUpdatedAtDateTime().isAfter(b.getUpdatedAtDateTime()) ? 1
							: a.getUpdatedAtDateTime().isEqual(b.getUpdatedAtDateTime()) ? 0 : -1;
				}
			});
		}
	}

	/**
	 * Inserts without a duplicate check; the front position does not last, since
	 * notifyDataSetChanged re-sorts the group at once.
	 */
	public void addRecent(ConversationDbModel conversation) {
		groupedConversations.get(resources.getString(R.string.recent)).add(0, conversation);
		notifyDataSetChanged();
	}

	private boolean containsConversation(String group, ConversationDbModel conversation) {
		for (ConversationDbModel c : groupedConversations.get(group)) {
			if (c.getUserJid().equalsIgnoreCase(conversation.getUserJid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each conversation is routed by its favourite flag; ones already present in that group are
	 * skipped by addConversation.
	 */
	public void addConversations(List<ConversationDbModel> conversations) {
		for (ConversationDbModel conversation : conversations) {
			if (conversation.getUserIsFavourite()) {
				addConversation(resources.getString(R.string.favourites), conversation);
			}
			else {
				addConversation(resources.getString(R.string.recent), conversation);
			}
		}
	}

	/**
	 * The flag is set first so later lookups through getConversationList find it in favourites.
	 * Removal relies on the model's equals.
	 */
	public void markFavourite(ConversationDbModel conversation) {
		conversation.setUserIsFavourite(true);
		groupedConversations.get(resources.getString(R.string.recent)).remove(conversation);
		groupedConversations.get(resources.getString(R.string.favourites)).add(conversation);
		notifyDataSetChanged();
	}

	public void unmarkFavourite(ConversationDbModel conversation) {
		conversation.setUserIsFavourite(false);
		groupedConversations.get(resources.getString(R.string.favourites)).remove(conversation);
		groupedConversations.get(resources.getString(R.string.recent)).add(conversation);
		notifyDataSetChanged();
	}

	/**
	 * The group is chosen by the incoming object's favourite flag. Only the read flag and update
	 * time are copied onto the matching stored entry, and the refresh then re-sorts by that time.
	 */
	public void updateConversation(ConversationDbModel conversation) {
		for (ConversationDbModel c : groupedConversations.get(conversation.getUserIsFavourite() ? resources.getString(R.string.favourites) : resources.getString(R.string.recent))) {
			if (c.getUserJid().equalsIgnoreCase(conversation.getUserJid())) {
				c.setIsRead(conversation.getIsRead());
				c.setUpdatedAt(conversation.getUpdatedAt());
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	/**
	 * A position past the end of the group triggers a refresh and returns the group's last
	 * conversation instead.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (childPosition >= groupedConversations.get(groupTitles.get(groupPosition)).size()) {
			// ran out of conversations
			notifyDataSetChanged();
			return groupedConversations.get(groupTitles.get(groupPosition)).get(groupedConversations.get(groupTitles.get(groupPosition)).size() - 1);
		}
		return groupedConversations.get(groupTitles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which change whenever sorting, moves or deletes reorder the lists.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolderRepliesGroupView holderRepliesGroupView;
		if (convertView != null) {
			holderRepliesGroupView = (ViewHolderRepliesGroupView) convertView.getTag();
		}
		else {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			convertView = layoutInflater.inflate(R.layout.list_item_replies_group, parent, false);
			holderRepliesGroupView = new ViewHolderRepliesGroupView(convertView);
			convertView.setTag(holderRepliesGroupView);
		}

		// The count comes from the database rather than the in-memory list: favourites for
		// position 0, non-favourites for every other position.
		long count;
		if (groupPosition == 0) {
			count = ConversationDbModel.count(ConversationDbModel.class, "user_is_favourite = ?", new String[]{"1"});
		}
		else {
			count = ConversationDbModel.count(ConversationDbModel.class, "user_is_favourite = ?", new String[]{"0"});
		}
		holderRepliesGroupView.title.setText(getGroup(groupPosition) + " (" + count + ")");
		return convertView;
	}

	/**
	 * Views whose holder is marked recycled have had their height, position or visibility changed
	 * by animations, so a fresh row is inflated instead of reusing them.
	 */
	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_replies_child, parent, false);
			attachViewHolder(convertView);
		}
		else if (((ViewHolderRepliesChildView) convertView.getTag()).recycled) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_replies_child, parent, false);
			attachViewHolder(convertView);
		}

		// initial configuration
		final ViewHolderRepliesChildView tag = (ViewHolderRepliesChildView) convertView.getTag();
		final ConversationDbModel child = (ConversationDbModel) getChild(groupPosition, childPosition);

		final RelativeLayout front = tag.front;
		final RelativeLayout back = tag.back;
		final TextView textViewDelete = tag.textViewDelete;

		// Drives the swipe-to-delete gesture on the row's front view, sharing the adapter-wide
		// touch fields, so only one row is handled at a time.
		tag.front.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final float x;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning false on DOWN while another gesture is still open means this
						// view gets no further events of the new gesture.
						if (touchLocked) {
							return false;
						}

						touchLocked = true;

						// initial position of delete TextView
						ViewHelper.setX(textViewDelete, -(textViewDelete.getWidth() + ScreenUtils.dpToPx(15, context)));

						touchStartX = event.getX();
						touchStartY = event.getY();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// Release after a swipe: a ratio of 1 or more commits any earlier pending
						// delete and then makes this row the pending one; otherwise the front
						// snaps back to 0 over 200 ms, the delete label slides back off left, and
						// any pending delete is committed.
						if (swipeActive) {
							if (swipeRatio >= 1f) {
								commitPendingDelete();
								slideOutForDelete(tag, front, back, textViewDelete, child, groupPosition, childPosition);
							}
							else {
								ViewPropertyAnimator.animate(front).x(0.0F).setListener(new AnimatorEndListener() {
									@Override
									public void onAnimationStart(Animator animation) {
										ViewPropertyAnimator.animate(textViewDelete).x((float) -(textViewDelete.getWidth() + ScreenUtils.dpToPx(15, context))).setDuration(200L).start();
									}
								}).setDuration(200L).start();
								commitPendingDelete();
							}
							swipeActive = false;
						}
						else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(touchStartY - event.getY()) < 30) {
							if (child != pendingDelete) {
								commitPendingDelete();
							}
							swipeListener.onConversationOpened(child);
						}
						else {
							commitPendingDelete();
						}
						// Gesture state is reset on both UP and CANCEL so the next DOWN is
						// accepted.
						horizontalDrag = false;
						touchLocked = false;
						deleteInProgress = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// x is the horizontal distance from where the finger went down; once it
						// exceeds the system touch slop the gesture stays a horizontal drag until
						// release.
						x = (event.getX() - touchStartX);
						if (Math.abs(x) > touchSlop) {
							horizontalDrag = true;
						}

						// Only rightward displacement is tracked; a drag that would put the front
						// left of its origin snaps it back to 0 and clears swipeActive.
						if (horizontalDrag && (front.getX() + x >= 0)) {
							swipeActive = true;
							swipeListener.requestTouchLock(true);
							// The ratio uses the offset before this move is applied, for example
							// front at 216.5 of 433 gives 0.5, so the delete label is drawn at
							// half size.
							swipeRatio = front.getX() / maxSwipeDistance;
							// scale the delete TextView with the swipe progress
							ViewHelper.setScaleX(textViewDelete, (swipeRatio <= 1f) ? swipeRatio : 1f);
							ViewHelper.setScaleY(textViewDelete, (swipeRatio <= 1f) ? swipeRatio : 1f);
							ViewHelper.setX(front, front.getX() + x);
							ViewHelper.setX(textViewDelete, textViewDelete.getX() + x);
						}
						else {
							if (front.getX() != 0f) {
								ViewHelper.setX(front, 0f);
							}
							swipeActive = false;
						}
				}
				return true;
			}
		});

		// Bind view information
		tag.textViewSenderName.setText(child.getUserFirstName());
		// Unread conversations get the red name colour; read ones get the seen colour.
		tag.textViewSenderName.setTextColor(child.getIsRead() ? context.getResources().getColor(R.color.inbox_user_name_color_seen) : context.getResources().getColor(R.color.red_color));

		final String messageBodyText;
		// The preview prefers the last archived message and falls back to the conversation body
		// when none exists. Type 0 shows the text, types 1 and 2 show fixed labels, and any other
		// type shows nothing.
		ChatMessageDbModel chatMessageDbModel = ArchiveDatabase.getLastMessage(child.getUserJid());
		if (chatMessageDbModel == null) {
			messageBodyText = child.getBody();
		}
		else {
			switch (chatMessageDbModel.getMessageType()) {
				case 0:
					messageBodyText = chatMessageDbModel.getMessageBody();
					break;
				case 1:
					messageBodyText = "Fling";
					break;
				case 2:
					messageBodyText = "Sticker";
					break;
				default:
					messageBodyText = null;
			}
		}

		tag.textViewLastMessage.setText(messageBodyText);
		tag.textViewMessageTime.setText(ConversationTimeFormatter.format(child));
		tag.checkableImageViewFavouritesStar.setChecked(child.getUserIsFavourite());
		tag.checkableImageViewFavouritesStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unstarring asks for confirmation first; starring toggles straight away.
				if (((CheckableImageView) v).isChecked()) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setPositiveButton(context.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							toggleFavourite(tag, v, child, childPosition);
						}
					});
					alertDialogBuilder.setNegativeButton(context.getString(R.string.dialog_no), null);
					alertDialogBuilder.setMessage(context.getString(R.string.unvafourite_conversation_msg));
					AlertDialog confirmationDialog = alertDialogBuilder.create();
					confirmationDialog.setCancelable(true);
					confirmationDialog.setCanceledOnTouchOutside(true);
					confirmationDialog.show();
				}
				else {
					toggleFavourite(tag, v, child, childPosition);
				}
			}
		});
		// if deletion of current conversation is pending, hide the row
		if (child == pendingDelete) {
			front.setVisibility(View.INVISIBLE);
			back.setVisibility(View.INVISIBLE);
			tag.recycled = true;
			pendingHolder = tag;
		}

		// undo restores the row and refreshes the list once its animation ends
		tag.undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.trackUndoDelete();
				undoSwipe();
			}
		});

		deleteInProgress = false;
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		sortGroups();
		super.notifyDataSetChanged();
	}

	/**
	 * Marking the holder recycled makes the next bind inflate a fresh row, since the conversation
	 * moves to another group.
	 */
	final void toggleFavourite(ViewHolderRepliesChildView tag, View v, ConversationDbModel child, int childPosition) {
		tag.recycled = true;
		((CheckableImageView) v).toggle();
		if (((CheckableImageView) v).isChecked()) {
			// Favourites are limited to 20 as counted in the database; at the limit a toast is
			// shown and the star is unchecked again.
			if (ConversationDbHelper.getFavouritesCount() < 20) {
				markFavourite(child);
				ConversationDbHelper.addFavourite(context, child, childPosition);
			}
			else {
				Toast.makeText(context, context.getString(R.string.favourites_limit), Toast.LENGTH_SHORT).show();
				((CheckableImageView) v).setChecked(false);
			}
		}
		else {
			unmarkFavourite(child);
			ConversationDbHelper.removeFavourite(context, child, childPosition);
		}
	}

	/**
	 * New holders start unrecycled so getRealChildView may reuse the view until an animation marks
	 * it otherwise.
	 */
	private void attachViewHolder(View v) {
		ViewHolderRepliesChildView tag = new ViewHolderRepliesChildView(v);
		tag.recycled = false;
		v.setTag(tag);
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return groupedConversations.get(groupTitles.get(groupPosition)).size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The in-memory list is picked by the conversation's favourite flag, and the row is also
	 * deleted from the database through the helper.
	 */
	final void deleteConversation(ConversationDbModel conversation) {
		if (conversation != null) {
			getConversationList(conversation).remove(conversation);
			ConversationDbHelper.deleteConversation(context, conversation);
		}
	}

	/**
	 * Does nothing when no delete is pending. The analytics property records the total of both
	 * groups before the removal.
	 */
	public void commitPendingDelete() {
		if (pendingDelete != null) {

			int countBefore = groupedConversations.get(groupTitles.get(0)).size();
			AnalyticsTracker.setProperty("setConversationsCountBeforeDeletion", groupedConversations.get(groupTitles.get(1)).size() + countBefore);

			deleteConversation(pendingDelete);
			// Collapsing the row ends in a refresh, so the removed conversation disappears from
			// the list.
			collapseRow(pendingHolder);
			pendingDelete = null;
			pendingHolder = null;
		}
	}

	/**
	 * Both views start from where the drag left them: the front goes to the screen width and the
	 * delete label to the right edge, minus its width and 15 dp. After 200 ms the back view also
	 * slides off, so it starts from off-screen when the data is reloaded.
	 */
	final void slideOutForDelete(final ViewHolderRepliesChildView holder, final RelativeLayout front, final RelativeLayout back, final TextView delete, ConversationDbModel model, final int groupPosition, final int childPosition) {
		deleteInProgress = true;
		pendingDelete = model;
		pendingHolder = holder;
		// Animations for FRONT and DELETE TextView. initial values are set in onTouch->ACTION_MOVE where translations are tracked
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(front, "x", new float[]{front.getX(), screenWidth}), ObjectAnimator.ofFloat(delete, "x", new float[]{delete.getX(), screenWidth - (delete.getWidth() + ScreenUtils.dpToPx(15, context))}));
		set.addListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				holder.recycled = true;
				// this animation serves to move back slider out
				// so when data set is reloaded it animates properly
				ObjectAnimator restoreTransition = ObjectAnimator.ofFloat(back, "x", new float[]{back.getX(), screenWidth});
				restoreTransition.setDuration(200L);
				restoreTransition.setStartDelay(100L);
				restoreTransition.start();
			}
		});
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(200L).start();
	}

	/**
	 * Relies on group position 0 holding favourites and position 1 holding recent.
	 */
	private ArrayList<ConversationDbModel> getConversationList(ConversationDbModel conversation) {
		return conversation.getUserIsFavourite() ? groupedConversations.get(groupTitles.get(0)) : groupedConversations.get(groupTitles.get(1));
	}

	/**
	 * Clearing the pending fields before animating keeps a later commitPendingDelete from deleting
	 * the restored conversation.
	 */
	final void undoSwipe() {
		// Does nothing when no delete is pending, also once commitPendingDelete has run.
		if (pendingHolder == null) {
			return;
		}
		final View front = pendingHolder.front;
		final View back = pendingHolder.back;

		pendingDelete = null;
		pendingHolder = null;

		// show hidden rows. we do it manually here, rather than using
		// notifyDataSetChanged, so the row animates back from its initial state
		front.setVisibility(View.VISIBLE);
		front.bringToFront();
		back.setVisibility(View.INVISIBLE);
		// The front is placed at the screen width and slides to 0 over 200 ms; the back view stays
		// hidden until the closing refresh rebinds the row.
		front.setX(initialX);
		final View undo = front;
		undo.bringToFront();

		ViewPropertyAnimator.animate(front).x(0.0F).setDuration(200L).setListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				notifyDataSetChanged();
			}
		}).start();

	}

	/**
	 * Shrinks the row's container to nothing and fades it out, then refreshes so the list lays out
	 * without the deleted conversation.
	 */
	public void collapseRow(final ViewHolderRepliesChildView holder) {
		// Get reference to views before animation start
		final View parent = (View) holder.back.getParent();

		// With no parent, a row detached from the list, or no list view there is nothing to animate,
		// so only a refresh happens.
		if (parent == null || parent.getParent() == null || listView == null) {
			notifyDataSetChanged();
			return;
		}

		// The holder is read from the container's tag, which may be a different holder from the
		// one passed in.
		final ViewHolderRepliesChildView tag = (ViewHolderRepliesChildView) parent.getTag();
		// Alpha animation
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(100);

		// Height animation
		final int measuredHeight = parent.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, final Transformation transformation) {
				// If we reached 1 it means we need to hide the view so we
				// set in GONE
				if (interpolatedTime == 1) {
					parent.setVisibility(View.GONE);
				}
				else {
					// Change the height as animation goes from value 1 to
					// 0 by time
					parent.getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
					// Force layout
					parent.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Needed to reset view after animation is complete. We need to do
		// this because list view uses views recycling.

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Marked recycled because the container is left GONE with a changed height, so it
				// must not be reused for another conversation.
				tag.recycled = true;
				tag.front.setVisibility(View.VISIBLE);
				tag.front.bringToFront();
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Set interpolation for nice visual effect when item collapsing
		animation.setInterpolator(new DecelerateInterpolator());
		// The height collapse starts after the 100 ms fade has finished.
		animation.setStartOffset(150);
		animation.setDuration(100);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(alphaAnimation);
		set.addAnimation(animation);
		// Start animation
		parent.startAnimation(set);

	}

	/**
	 * Lets outside callers force the pending delete through before the data changes.
	 */
	@Override
	public void commitPending() {
		commitPendingDelete();
	}

	/**
	 * Expanding or collapsing a group shifts row positions, so any pending delete is committed
	 * first.
	 */
	@Override
	public void onGroupCollapse(int groupPosition) {
		commitPendingDelete();
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		commitPendingDelete();
	}

	/**
	 * Holder bound to a child row's views. recycled tells getRealChildView to inflate a fresh row
	 * instead of reusing this one.
	 */
	public class ViewHolderRepliesChildView {

		public boolean recycled;
		@Bind(R.id.back) RelativeLayout back;
		@Bind(R.id.checkBoxFavouritesStar) CheckableImageView checkableImageViewFavouritesStar;
		@Bind(R.id.front) RelativeLayout front;
		@Bind(R.id.textViewDelete) TextView textViewDelete;
		@Bind(R.id.textViewLastMessage) TextView textViewLastMessage;
		@Bind(R.id.textViewMessageTime) TextView textViewMessageTime;
		@Bind(R.id.textViewSenderName) TextView textViewSenderName;
		@Bind(R.id.undo) TextView undo;

		public ViewHolderRepliesChildView(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Holder for a group header, binding only its title text view.
	 */
	public class ViewHolderRepliesGroupView {

		@Bind(R.id.textViewGroupTitle) TextView title;

		public ViewHolderRepliesGroupView(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
