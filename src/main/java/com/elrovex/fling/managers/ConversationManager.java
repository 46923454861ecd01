/*
 * Keeps the local conversation table in step with the server and with chat traffic.
 * syncConversations loads the first page of conversations, and paginateToEnd follows each next
 * link in turn, writing every entry with createOrUpdate. Chat code calls
 * updateOrCreateConversation to store the partner and the latest message. Most changes end with a
 * ConversationDataChanged event on the default EventBus, which subscribers use to learn of them.
 */
package com.elrovex.fling.managers;

import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.ConversationDataChanged;
import com.elrovex.fling.data.models.DBChatMessage;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.network.api.FlingApi;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConversationManager {

    /**
     * Sorted by DBConversation's own ordering and then reversed, so callers get that order
     * descending.
     */
    public static List<DBConversation> getAllLocalConversations() {
        List<DBConversation> allConversations = FlingApp.getDbHelper().getConversationDao().queryForAll();
        Collections.sort(allConversations);
        Collections.reverse(allConversations);
        return allConversations;
    }

    /**
     * The change event is posted after the first page, and again only if a later page fails, so
     * pages loaded later are saved without an event of their own.
     */
    public static void syncConversations() {
        Callback<UniversalFlingApiModel> getConversationCallback = new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                saveOrUpdateConversations(universalFlingApiModel.getConversations());

                if (universalFlingApiModel.getMeta().getNextHref() != null) {
                    paginateToEnd(universalFlingApiModel.getMeta().getNextHref());
                }

                notifyConversationDataChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                notifyConversationDataChanged();
            }
        };

        FlingApi.getConversations(getConversationCallback);
    }

    /**
     * Recurses through callbacks until a page has no next link; each page's conversations are
     * saved before the next request starts.
     */
    private static void paginateToEnd(String url) {
        Callback<UniversalFlingApiModel> paginateConversationCallback = new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                saveOrUpdateConversations(universalFlingApiModel.getConversations());

                if (universalFlingApiModel.getMeta().getNextHref() != null) {
                    paginateToEnd(universalFlingApiModel.getMeta().getNextHref());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                notifyConversationDataChanged();
            }
        };

        FlingApi.paginate(url, paginateConversationCallback);
    }

    /**
     * An unknown JID triggers a user lookup through FlingApi.getUser, whose result is used
     * directly in this call. If no user comes back, or storing it inserts no row, nothing is
     * created and null is returned.
     */
    public static DBConversation updateOrCreateConversation(String jid, DBChatMessage lastMessage) {

        DBConversation conversation = null;
        DBUser user = FlingApp.getDbHelper().getUserDao().queryForJid(jid);
        if (user == null) {
            user = FlingApi.getUser(jid).getUser();
            if (user != null) {
                int res = FlingApp.getDbHelper().getUserDao().create(user);
                if (res >= 1) {
                    conversation = updateOrCreateConversation(user, lastMessage);
                }
            }
        } else {
            conversation = updateOrCreateConversation(user, lastMessage);
        }
        return conversation;
    }

    /**
     * Writes the user first, by update or create, then finds the conversation by user id. A new
     * conversation starts at end_of_archive, so getArchiveMessages never asks the server for its
     * history. An existing one keeps its last message when lastMessage is null, and updatedAt is
     * always set to now.
     */
    public static DBConversation updateOrCreateConversation(DBUser user, DBChatMessage lastMessage) {

        DBConversation conversation = null;
        if (user != null) {
            boolean idExists = FlingApp.getDbHelper().getUserDao().idExists(user.getId());
            if (idExists) {
                FlingApp.getDbHelper().getUserDao().update(user);
            } else {
                FlingApp.getDbHelper().getUserDao().create(user);
            }

            conversation = FlingApp.getDbHelper().getConversationDao().getConversationFromUser(user.getId());
            if (conversation == null) {

                conversation = new DBConversation();
                conversation.setCountry(user.getLocation().getCountry());
                conversation.setUser(user);
                conversation.setLastMessage(lastMessage);
                conversation.setUpdatedAt(new Date());
                conversation.setNextHrefForLoadingArchive("end_of_archive");

                FlingApp.getDbHelper().getConversationDao().create(conversation);

            } else {
                conversation.setCountry(user.getLocation().getCountry());
                if(lastMessage != null)
                    conversation.setLastMessage(lastMessage);
                conversation.setUpdatedAt(new Date());

                FlingApp.getDbHelper().getConversationDao().update(conversation);
            }

            notifyConversationDataChanged();
        }
        return conversation;
    }

    private static void saveOrUpdateConversations(ArrayList<DBConversation> conversations) {
        for (DBConversation conversation : conversations) {
            FlingApp.getDbHelper().getConversationDao().createOrUpdate(conversation);
        }
    }

    /**
     * The server delete is sent with a CachingCallback, and the local conversation and its
     * messages are removed without waiting for the result. No change event is posted here.
     */
    public static void deleteConversation(DBConversation conversation) {
        FlingApi.deleteConversation(conversation.getUser().getJid(), new CachingCallback<>(3));
        FlingApp.getDbHelper().getConversationDao().delete(conversation);
        FlingApp.getDbHelper().getChatMessageDao().deleteMessagesForConversation(conversation.getUser().getJid());
    }

    public static DBConversation getConversationByJid(String fromJid) {
        DBUser dbUser = FlingApp.getDbHelper().getUserDao().queryForJid(fromJid);
        return FlingApp.getDbHelper().getConversationDao().getConversationFromUser(dbUser.getId());
    }

    /**
     * Reports, then deletes the local conversation; the event is posted here because
     * deleteConversation posts none.
     */
    public static void reportConversation(String userJid , String tracking, String platform, String description) {
        FlingApi.reportConversation(userJid, tracking, platform, description, new CachingCallback<>(1));

        deleteConversation(getConversationByJid(userJid));
        notifyConversationDataChanged();
    }

    public static void notifyConversationDataChanged(){
        EventBus.getDefault().post(new ConversationDataChanged());
    }
}
