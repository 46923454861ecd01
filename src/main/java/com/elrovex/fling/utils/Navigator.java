/*
 * Static helpers that open screens inside a HomeActivity by building a fragment and handing it to
 * the activity's showFragment method. Each profile overload creates an OtherProfileFragment with
 * true as its second argument, shows it with three true flags and then records a "Public Profile -
 * Opened" Mixpanel event. Both shorter conversation overloads lead into the three-argument form,
 * which puts the conversation id into the ChatFragment's argument bundle.
 */
package com.elrovex.fling.utils;

import android.os.Bundle;

import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.features.chat.ChatFragment;
import com.elrovex.fling.features.feed.FollowersFragment;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ConversationManager;

public abstract class Navigator {

    public static void openProfileView(HomeActivity context, DBFling fling) {

        // The profile shown is the fling's sender, not the fling itself.
        OtherProfileFragment fragment = OtherProfileFragment.newInstance(fling.getSender(), true);
        context.showFragment(fragment, true, true, true);

        Mixpanel.track(context, "Public Profile - Opened");
    }

    public static void openProfileView(HomeActivity context, DBUser dbUser) {

        OtherProfileFragment fragment = OtherProfileFragment.newInstance(dbUser, true);
        context.showFragment(fragment, true, true, true);

        Mixpanel.track(context, "Public Profile - Opened");
    }

    public static void openProfileView(HomeActivity context, DBUser dbUser, FlingEventListener eventListener) {

        OtherProfileFragment fragment = OtherProfileFragment.newInstance(dbUser, true, eventListener);
        context.showFragment(fragment, true, true, true);
        Mixpanel.track(context, "Public Profile - Opened");
    }

    public static void openConversation(HomeActivity activity, int conversationId) {
        openConversation(activity, conversationId, false);
    }

    public static void openConversation(HomeActivity activity, DBUser user) {
        // ConversationManager returns an existing conversation for the user or creates one. Its id
        // is then narrowed to int and passed to the id-based overload, which opens it with
        // animation.
        openConversation(activity, ConversationManager.updateOrCreateConversation(user, null).getId().intValue());
    }

    public static void openConversation(HomeActivity activity, int conversationId, boolean noAnimation) {
        // clearStack is true only when the activity has no chat fragment yet. Its negation is the
        // first showFragment argument, so a first chat passes false there and a chat opened from
        // another chat passes true.
        boolean clearStack = activity.getChatFragment() == null;

        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CONVERSATION_ID", conversationId);
        // Arguments are attached before the fragment is shown, so they are already in place when
        // it is created.
        fragment.setArguments(bundle);

        if (noAnimation) {
            // This overload takes seven arguments, including a null; the animated branch uses the
            // four-argument form.
            activity.showFragment(fragment, !clearStack, true, null, false, true, false);
        } else {
            activity.showFragment(fragment, !clearStack, true, true);
        }
    }

    public static void openFollowers(HomeActivity activity) {
        activity.showFragment(new FollowersFragment(), true, true, true);
    }
}
