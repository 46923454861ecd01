/*
 * Fills a list of user search results, one recycled row per DBUser, and handles taps on each row.
 * getView picks one of five row states from the blocked and follow flags and lets UsersRowHelper
 * set the texts and widget visibility. It then attaches fresh listeners that open the profile,
 * follow or unfollow, start a chat or unblock. Taps change the DBUser in place and then call
 * notifyDataSetChanged, so the list redraws from the changed flags; server callbacks and dialog
 * cancels undo a change the same way. Opening a profile records the row position in viewingIndex,
 * and closedProfile later uses it to swap in the user the profile returns.
 */
package com.elrovex.fling.features.search;

import android.content.Context;
import android.content.DialogInterface;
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
import com.elrovex.fling.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchUsersAdapter extends ArrayAdapter<DBUser> implements FlingEventListener {
    /**
     * This is the same list passed to the ArrayAdapter superclass, so entries replaced through it
     * are what getItem returns.
     */
    private final List<DBUser> results;
    final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Position of the row whose profile was opened last. It stays null until a row is clicked, and
     * closedProfile reads it.
     */
    private Integer viewingIndex = null;
    /**
     * Row states passed to UsersRowHelper.setToState; getView chooses one from the user's blocked
     * and follow flags.
     */
    private static final int ROW_STATE_DEFAULT = 0;
    private static final int ROW_STATE_FOLLOWING = 1;
    private static final int ROW_STATE_FOLLOWS_ME = 2;
    private static final int ROW_STATE_MUTUAL_FOLLOW = 3;
    private static final int ROW_STATE_BLOCKED = 4;

    public SearchUsersAdapter(Context context, int resource, ArrayList<DBUser> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        results = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DBUser result = getItem(position);

        ViewHolder holder;
        final View rowView;
        // A recycled row already carries its ViewHolder as tag, so view lookups happen only when a
        // new row is inflated.
        if (convertView != null)
        {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            rowView = inflater.inflate(R.layout.row_search_users, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        }

        // Blocked takes precedence over any follow flags. Otherwise both flags give MUTUAL_FOLLOW,
        // and only one gives its own state; for example, following true and followingMe false
        // gives FOLLOWING.
        if (result.getIsBlocked()) {
            UsersRowHelper.setToState(holder, result, ROW_STATE_BLOCKED);
        } else {
            if (result.getIsFollowing() && result.getIsFollowingMe()) {
                UsersRowHelper.setToState(holder, result, ROW_STATE_MUTUAL_FOLLOW);

            } else if (result.getIsFollowing()) {
                UsersRowHelper.setToState(holder, result, ROW_STATE_FOLLOWING);
            } else if (result.getIsFollowingMe()) {
                UsersRowHelper.setToState(holder, result, ROW_STATE_FOLLOWS_ME);
            } else {
                UsersRowHelper.setToState(holder, result, ROW_STATE_DEFAULT);
            }
        }

        // Listeners are set again on every call because a recycled row would otherwise keep those
        // bound to the user it showed before. mContext must be a HomeActivity for the cast to
        // succeed.
        rowView.setOnClickListener(view -> {
            OtherProfileFragment fragment = OtherProfileFragment.newInstance(result, false, SearchUsersAdapter.this);
            HomeActivity activity = (HomeActivity)mContext;
            activity.showFragment(fragment, false, true, false);
            // Remembered so closedProfile can replace this row's user when the profile closes.
            viewingIndex = position;

            Mixpanel.track(mContext, "Public Profile - Opened");
        });

        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox still reflects the state before this tap, so checked means this tap
                // is an unfollow.
                boolean following = holder.follow.isChecked();
                // Saved before the unfollow branch clears chat, so the cancel button can put it
                // back.
                boolean wasChatAllowed = result.getIsChatAllowed();

                // The flag flips before any server call. The redraw at the end shows the new state
                // at once, and the callback or the cancel button below reverts it.
                result.setIsFollowing(!following);
                if (following) {
                    // Unfollow
                    UserManager.unfollowUser(result.getId().intValue());
                    result.setIsChatAllowed(false);

                    // The first unfollow shows a notice. Cancelling it follows again, restores
                    // chat and resets the first-time key, so the notice appears again on the next
                    // unfollow.
                    if (RememberHelper.isFirstTime("UNFOLLOWING_USER")) {
                        String msg = String.format(getContext().getResources().getString(R.string.dialog_first_unfollow_msg), result.getFirstName());

                        DialogManager.show(getContext(), msg,
                                getContext().getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        result.setIsFollowing(true);
                                        result.setIsChatAllowed(wasChatAllowed);
                                        UserManager.followUser(result.getId().intValue());
                                        RememberHelper.resetFirstTime("UNFOLLOWING_USER");
                                        dialog.cancel();
                                        SearchUsersAdapter.this.notifyDataSetChanged();
                                    }
                                });
                    }
                } else {
                    // Follow
                    UserManager.followUser(result.getId().intValue(), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            if (result.getIsFollowingMe()) {
                                result.setIsChatAllowed(true);
                            }

                            SearchUsersAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            result.setIsFollowing(false);
                            SearchUsersAdapter.this.notifyDataSetChanged();
                        }
                    });

                    // The notice shows only while the first-time key for following is still unset.
                    if (RememberHelper.isFirstTime("FOLLOWING_FIRST_TIME")) {
                        DialogManager.show(mContext, mContext.getResources().getString(R.string.dialog_first_follow_msg),
                                mContext.getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                    }
                }
                // Redraws right away with the locally flipped flags, before any server reply
                // arrives.
                SearchUsersAdapter.this.notifyDataSetChanged();
            }
        });

        // Visibility is set on every bind because a recycled row may have shown a user with a
        // different chat flag.
        if (result.getIsChatAllowed()) {
            holder.chatIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chatIcon.setVisibility(View.GONE);
        }

        holder.chatIcon.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v) {
                HomeActivity activity = (HomeActivity)mContext;

                // The conversation returned for this user supplies the id that Navigator opens.
                Navigator.openConversation(activity, ConversationManager.updateOrCreateConversation(result, null).getId().intValue());

                Mixpanel.track(mContext, "Chat Started from Search");
            }
        });

        holder.blocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button unblocks. It calls the server, clears the local flag and
                // redraws, which takes the row out of the blocked state.
                DialogManager.show(mContext, mContext.getString(R.string.profile_unblock_name, result.getFirstName()),
                        mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserManager.unblockUser(result.getId());
                                result.setIsBlocked(false);
                                SearchUsersAdapter.this.notifyDataSetChanged();
                            }
                        }, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        return rowView;
    }

    @Override
    public void flingDeleted(boolean wasLastFlingOfBatch) {

    }

    // Replaces the row of the opened profile with the user returned from it
    @Override
    public void closedProfile(DBUser user) {
        // viewingIndex must have been set by a row click before this runs. Replacing the entry in
        // results changes what getItem returns, so the redraw shows the returned user.
        results.set(viewingIndex, user);
        notifyDataSetChanged();
    }

    /**
     * Sets a row from a user plus a state code. The state decides only which of blocked, follow
     * and followsYou are shown, while the texts and the checkbox come from the user.
     */
    static class UsersRowHelper {
        public static void setToState(ViewHolder holder, DBUser user, int state) {
            holder.name.setText(user.getFirstName());
            holder.country.setText(user.getLocation().getCountry());

            holder.username.setText(user.getUsername());

            if (user.getIsFollowing()) {
                holder.follow.setChecked(true);
            } else {
                holder.follow.setChecked(false);
            }

            // The prefix label shows only when there is a username, and usernameHelper only when
            // the location has a country; getLocation must not return null here.
            if (user.getUsername() != null) {
                holder.usernamePrefix.setVisibility(View.VISIBLE);
            }
            else {
                holder.usernamePrefix.setVisibility(View.GONE);
            }

            if (user.getLocation().getCountry() != null) {
                holder.usernameHelper.setVisibility(View.VISIBLE);
            }
            else {
                holder.usernameHelper.setVisibility(View.GONE);
            }

            // DEFAULT and FOLLOWING show the same widgets, as do FOLLOWS_ME and MUTUAL_FOLLOW. The
            // follow checkbox, set above from getIsFollowing, is what separates each pair.
            switch (state) {
                case ROW_STATE_DEFAULT:
                    holder.blocked.setVisibility(View.GONE);
                    holder.follow.setVisibility(View.VISIBLE);
                    holder.followsYou.setVisibility(View.INVISIBLE);
                    break;
                case ROW_STATE_FOLLOWING:
                    holder.blocked.setVisibility(View.GONE);
                    holder.follow.setVisibility(View.VISIBLE);
                    holder.followsYou.setVisibility(View.INVISIBLE);
                    break;
                case ROW_STATE_FOLLOWS_ME:
                    holder.blocked.setVisibility(View.GONE);
                    holder.follow.setVisibility(View.VISIBLE);
                    holder.followsYou.setVisibility(View.VISIBLE);
                    break;
                case ROW_STATE_MUTUAL_FOLLOW:
                    holder.blocked.setVisibility(View.GONE);
                    holder.follow.setVisibility(View.VISIBLE);
                    holder.followsYou.setVisibility(View.VISIBLE);
                    break;
                case ROW_STATE_BLOCKED:
                    holder.blocked.setVisibility(View.VISIBLE);
                    holder.follow.setVisibility(View.GONE);
                    holder.followsYou.setVisibility(View.GONE);
                    break;
            }
        }
    }

    static class ViewHolder {
        @Bind(R.id.row_search_tv_name)TextView name;
        @Bind(R.id.row_search_tv_country)TextView country;
        @Bind(R.id.row_search_tv_username)TextView username;
        @Bind(R.id.row_search_tv_follows_you)TextView followsYou;
        @Bind(R.id.row_search_iv_follow)CheckableImageView follow;
        @Bind(R.id.row_search_iv_blocked)ImageView blocked;
        @Bind(R.id.row_search_iv_chat)ImageView chatIcon;
        @Bind(R.id.helper1)TextViewWithFont usernameHelper;
        @Bind(R.id.helper2)TextViewWithFont usernamePrefix;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }

        /**
         * Gives the same widget visibility as getView with setToState, but reads the user's flags
         * directly instead of taking a state code.
         */
        public void prepareUI(DBUser result) {
            name.setText(result.getFirstName());
            country.setText(result.getLocation().getCountry());
            username.setText(result.getUsername());

            if (result.getIsBlocked()) {
                blocked.setVisibility(View.VISIBLE);
                follow.setVisibility(View.GONE);
                followsYou.setVisibility(View.GONE);
            } else {
                blocked.setVisibility(View.GONE);
                follow.setVisibility(View.VISIBLE);

                if (result.getIsFollowingMe()) {
                    followsYou.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the label's space in the row
                    followsYou.setVisibility(View.INVISIBLE);
                }
            }

            if (result.getIsFollowing()) {
                follow.setChecked(true);
            } else {
                follow.setChecked(false);
            }

            if (result.getUsername() != null)
                usernamePrefix.setVisibility(View.VISIBLE);
            else
                usernamePrefix.setVisibility(View.GONE);
            if (result.getLocation().getCountry() != null)
                usernameHelper.setVisibility(View.VISIBLE);
            else
                usernameHelper.setVisibility(View.GONE);
        }
    }
}
