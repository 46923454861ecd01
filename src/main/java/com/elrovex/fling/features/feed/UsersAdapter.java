/*
 * Shows a list of DBUser followers as rows with name, country, username, follow and chat controls,
 * and recycles each row's views through a ViewHolder kept in the row's tag. A tap on the follow
 * icon updates the user's flags at once and calls UserManager, while pendingFollows keeps the icon
 * disabled until a follow request is answered. Each change ends in notifyDataSetChanged so that
 * getView repaints from the model. A tap on a row opens that user's profile and records its
 * position in viewingIndex, which closedProfile later uses to drop or replace that entry.
 * loadUsersFromDatabase appends further followers fetched through UserManager.
 */
package com.elrovex.fling.features.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.Navigator;
import com.elrovex.fling.utils.helpers.RememberHelper;
import com.elrovex.fling.views.CheckableImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsersAdapter extends ArrayAdapter<DBUser> implements FlingEventListener {

    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * This is the same list handed to the superclass constructor, so addAll, remove and set on it
     * all change what the adapter shows; closedProfile edits it directly.
     */
    private final List<DBUser> followers;
    /**
     * Position of the row whose profile was opened most recently; closedProfile treats the
     * returned profile as belonging to this entry.
     */
    private int viewingIndex;
    /**
     * Ids of users whose follow request is still waiting for the server's response.
     */
    private final Set<Object> pendingFollows = new HashSet<>();

    public UsersAdapter(Context context, int resource, List<DBUser> objects) {
        super(context, resource, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        followers = objects;
    }

    /**
     * Holds a row's child views so a recycled row can be rebound without searching its view
     * hierarchy again.
     */
    static class ViewHolder {
        @Bind(R.id.row_search_tv_name)
        TextView firstName;
        @Bind(R.id.row_search_tv_country)
        TextView country;
        @Bind(R.id.row_search_tv_username)
        TextView username;
        @Bind(R.id.row_search_tv_follows_you)
        TextView followsYou;
        @Bind(R.id.helper1)
        TextView countryHelper;
        @Bind(R.id.helper2)
        TextView usernamePrefix;
        @Bind(R.id.new_follower_indicator)
        TextView newFollowerIndicator;
        @Bind(R.id.list_divider)
        View listDivider;
        @Bind(R.id.row_search_iv_follow)
        CheckableImageView followIcon;
        @Bind(R.id.row_search_iv_chat)
        ImageView chatIcon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DBUser user = getItem(position);
        final ViewHolder holder;

        // A recycled row already carries its holder in the tag. A new row is inflated without
        // attaching it to the parent, because the list attaches it itself.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.row_search_users, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.firstName.setText(user.getFirstName());
        // Every view is set on each call because a recycled row still shows the previous user's
        // state; the follows-you label is hidden on all rows here.
        holder.followsYou.setVisibility(View.GONE);

        // The country helper label only appears when there is a country to show, and the text is
        // cleared otherwise so an earlier user's country does not linger.
        if (user.getLocation().getCountry() != null) {
            holder.country.setText(user.getLocation().getCountry());
            holder.countryHelper.setVisibility(View.VISIBLE);
        } else {
            holder.country.setText(null);
            holder.countryHelper.setVisibility(View.GONE);
        }

        if (user.getUsername() != null) {
            holder.usernamePrefix.setVisibility(View.VISIBLE);
            holder.username.setText(user.getUsername());
        } else {
            holder.usernamePrefix.setVisibility(View.GONE);
            holder.username.setText(null);
        }
        
        // The checked state mirrors the model's following flag. The icon stays disabled while the
        // user's id is in pendingFollows, so a repaint during an unanswered follow keeps it
        // locked.
        holder.followIcon.setChecked(user.getIsFollowing());
        holder.followIcon.setEnabled(!pendingFollows.contains(user.getId()));

        // Unseen followers get the indicator, a tinted background and a white divider, and seen
        // ones get a white background and a grey divider. INVISIBLE rather than GONE keeps the
        // indicator's space so the row layout does not shift.
        if (!user.getSeenAsNewFollower()) {
            holder.newFollowerIndicator.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#FFF5F6"));
            holder.listDivider.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.newFollowerIndicator.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.listDivider.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }

        if (user.getIsChatAllowed()) holder.chatIcon.setVisibility(View.VISIBLE);
        else holder.chatIcon.setVisibility(View.GONE);

        // The adapter's context must be a HomeActivity, because it is cast for Navigator. The
        // user's conversation is updated or created before its id is used.
        holder.chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openConversation((HomeActivity) mContext,
                        ConversationManager.updateOrCreateConversation(user, null).getId());
                Mixpanel.track(mContext, "Chat Started from Followers");
            }
        });

        holder.followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the icon first blocks a second tap while this one is being handled.
                holder.followIcon.setEnabled(false);
    
                // The checked state captured before the change decides the direction: checked
                // means the user was followed, so this tap unfollows. The model flag is flipped
                // right away, before any server answer.
                final boolean userIsFollowing = holder.followIcon.isChecked();
                // Saved so that the dialog's cancel path can restore chat permission as it was.
                final boolean tempChatAllowed = user.getIsChatAllowed();
    
                user.setIsFollowing(!userIsFollowing);
    
                // Unfollow sends the request without a callback and turns chat off at once. The
                // icon is re-enabled straight away because nothing is pending.
                if (userIsFollowing) {
                    UserManager.unfollowUser(user.getId());
                    user.setIsChatAllowed(false);
    
                    // Only on the first unfollow, a dialog explains the step. Its cancel button
                    // reverses the flags and the request, and resets the flag so the dialog
                    // appears again next time.
                    if (RememberHelper.isFirstTime("UNFOLLOWING_USER")) {
                        String msg = String.format(getContext().getResources().getString(R.string.dialog_first_unfollow_msg),
                                user.getFirstName());
    
                        DialogManager.show(getContext(), msg,
                                getContext().getResources().getString(R.string.got_it),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                },
                                getContext().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Undo the unfollow and restore the previous chat state
                                        user.setIsFollowing(true);
                                        user.setIsChatAllowed(tempChatAllowed);
                                        UserManager.followUser(user.getId());
    
                                        RememberHelper.resetFirstTime("UNFOLLOWING_USER");
                                        dialog.cancel();
    
                                        notifyDataSetChanged();
                                    }
                                });
                    }
    
                    holder.followIcon.setEnabled(true);
                } else {
                    // The id goes into pendingFollows before the call so that getView keeps the
                    // icon disabled until success or failure removes it. Success enables chat,
                    // failure reverts the following flag, and both repaint.
                    pendingFollows.add(user.getId());
                    UserManager.followUser(user.getId(), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            user.setIsChatAllowed(true);
    
                            pendingFollows.remove(user.getId());
                            notifyDataSetChanged();
                        }
    
                        @Override
                        public void failure(RetrofitError error) {
                            user.setIsFollowing(false);
                            pendingFollows.remove(user.getId());
    
                            notifyDataSetChanged();
                        }
                    });
    
                    // On the first follow only, an informational dialog is shown, and its single
                    // button just dismisses it.
                    if (RememberHelper.isFirstTime("FOLLOWING_FIRST_TIME")) {
                        DialogManager.show(mContext,
                                mContext.getResources().getString(R.string.dialog_first_follow_msg),
                                mContext.getResources().getString(R.string.got_it),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                    }
                }
                // Repaints immediately so the flipped flags show before any answer. For example,
                // after tapping an unchecked icon the row appears checked but disabled, because
                // the id is still pending, until the callback repaints it.
                notifyDataSetChanged();
            }
        });
        
        // The item is read with getItem(position) at tap time, and the adapter itself is handed to
        // the profile fragment as its FlingEventListener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) mContext).showFragment(
                        OtherProfileFragment.newInstance(getItem(position), false, UsersAdapter.this), false, true);
    
                Mixpanel.track(mContext, "Public Profile - Opened");
    
                // Remembered so that closedProfile can write the returned profile back at this
                // index.
                viewingIndex = position;
            }
        });

        return convertView;
    }

    private boolean userNewFollower(int position) {
        return position < 5;
    }

    @Override
    public void flingDeleted(boolean lastFlingDeleted) {
        return;
    }

    @Override
    public void closedProfile(DBUser updatedProfile) {
        // A profile that comes back blocked, or no longer following the current user, is removed.
        // Otherwise it replaces the old entry marked as seen, so on repaint its row loses the
        // new-follower highlight.
        if (updatedProfile.getIsBlocked() || !updatedProfile.getIsFollowingMe()) {
            followers.remove(viewingIndex);
        } else {
            updatedProfile.setSeenAsNewFollower(true);
            followers.set(viewingIndex, updatedProfile);
        }

        notifyDataSetChanged();
    }

    /**
     * @return true if fewer than 20 users were loaded, i.e. there are no more users to load
     */
    public boolean loadUsersFromDatabase() {
        // The current item count is passed to UserManager, and addAll appends to the list the
        // adapter shows. For example, with 40 rows loaded and 15 users returned, the list grows to
        // 55 and the method returns true.
        List<DBUser> users = UserManager.getCurrentUserLocalFollowers(getCount());
        addAll(users);
        notifyDataSetChanged();

        return users.size() < 20;
    }
}
