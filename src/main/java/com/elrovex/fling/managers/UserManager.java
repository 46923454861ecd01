/*
 * Keeps the local database's view of the signed-in user and of other users in step with the
 * server. The current user's registration data is read from the database, with a JSON fallback,
 * and is saved again after each successful update. Followers arrive in pages: the static cursor
 * followersNextHref is reset by getCurrentUserFollowers and advanced by paginateFollowers, and
 * each fetched page is stored locally. Follow, unfollow, block and unblock edit local rows and
 * send the request without waiting for its reply, then post EventBus events so feeds refresh.
 */
package com.elrovex.fling.managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.tumblr.remember.Remember;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.DopeboardUpdateEvent;
import com.elrovex.fling.app.events.FlingFeedChanged;
import com.elrovex.fling.app.events.ProfileFlingFeedChangedEvent;
import com.elrovex.fling.data.dao.FlingDao;
import com.elrovex.fling.data.dao.UserDao;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.Feedback;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.feed.FeedFragment;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.Mixpanel;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserManager
{
	/**
	 * Next-page link of the current follower listing; null means no further page is known, and
	 * paginateFollowers then does nothing.
	 */
	private static String followersNextHref;
	/** Counts first-page resets of the cursor; a page asked for before a reset doesn't move it. */
	private static int followersListing;

	public static String getFollowersNextHref()
	{
		return followersNextHref;
	}

	@Nullable
	public static DBRegistrationData getCurrentUser()
	{
		DBRegistrationData dbRegistrationData = FlingApp.getDbHelper().getRegistrationDataDao()
			.getCurrentUser();

		// The database row is tried first. Gson returns null for a null string, so with neither
		// copy present the method returns null.
		if (dbRegistrationData == null)
		{
			//fall back to the JSON copy kept in Remember
			dbRegistrationData = new Gson().fromJson(Remember.getString("user", null),
				DBRegistrationData.class);

			// Writes the decoded copy back so the next call finds it in the database.
			FlingApp.getDbHelper().getRegistrationDataDao().updateOrCreateCurrentUser(dbRegistrationData);
		}

		return dbRegistrationData;
	}

	public static void saveNewRegistrationData(DBRegistrationData data)
	{
		// Null is logged but still passed on to Crashlytics registration and to the database.
		if (data == null)
		{
			Crashlytics.log("saveNewRegistrationData() called with null");
		}
		else
		{
			Crashlytics.log(data.getEmail() + ", " + data.getJid());
		}

		AuthManager.registerUserToCrashyltics(data);

		FlingApp.getDbHelper().getRegistrationDataDao().updateOrCreateCurrentUser(data);
	}

	public static void updateCurrentUserCached(DBRegistrationData updateData)
	{
		Crashlytics.log("updateCurrentUserCached()");
		UniversalFlingApiModel universalFlingApiModel = new UniversalFlingApiModel();
		universalFlingApiModel.setRegistrationData(updateData);

		// Same server call as updateCurrentUser, with a CachingCallback given the request model as
		// well as the data.
		UserManager.updateCurrentUser(updateData,
			new CachingCallback<UniversalFlingApiModel>(2,
				universalFlingApiModel));
	}

	public static void updateCurrentUser(DBRegistrationData updateData, final Callback<UniversalFlingApiModel> cb)
	{
		Crashlytics.log("updateCurrentUser()");
		UniversalFlingApiModel universalFlingApiModel = new UniversalFlingApiModel();
		universalFlingApiModel.setRegistrationData(updateData);

		FlingApi.updateCurrentUser(updateData, new Callback<UniversalFlingApiModel>()
		{
			@Override
			public void success(UniversalFlingApiModel universalFlingApiModel, Response response)
			{
				// The server's returned registration data, not the data sent, becomes the stored
				// current user, and it is saved before the caller's callback runs.
				UserManager.saveNewRegistrationData(universalFlingApiModel.getRegistrationData());

				// cb is optional; without it the result is only persisted.
				if (cb != null)
				{
					cb.success(universalFlingApiModel, response);
				}
			}

			@Override
			public void failure(RetrofitError error)
			{
				if (cb != null)
				{
					cb.failure(error);
				}
			}
		});
	}

	public static void searchUser(String q, Integer page, Integer limit,
		Callback<UniversalFlingApiModel> cb)
	{
	}

	public static void getCurrentUserBlockState(Callback<Response> cb)
	{
	}

	public static void getCurrentUserFollowers(final Callback<UniversalFlingApiModel> cb)
	{
		FlingApi.getCurrentUserFollowers(new Callback<UniversalFlingApiModel>()
		{
			@Override
			public void success(UniversalFlingApiModel universalFlingApiModel, Response response)
			{
				// A fresh first page starts a new listing, so any page request still in flight
				// from the old listing won't move the cursor when it returns.
				followersListing++;
				followersNextHref = universalFlingApiModel.getMeta()
					.getNextHref();
				storeFollowers(universalFlingApiModel.getFollowers());
				cb.success(universalFlingApiModel, response);
			}

			@Override
			public void failure(RetrofitError error)
			{
				cb.failure(error);
			}
		});
	}

	/**
	 * Returns up to 100 local followers, newest follow first, skipping offsetNumber rows; offset
	 * 200 yields rows 201 to 300. Returns null if the query fails.
	 */
	public static List<DBUser> getCurrentUserLocalFollowers(long offsetNumber)
	{
		UserDao userDao = FlingApp.getDbHelper().getUserDao();
		List<DBUser> dbUsers = null;
		try
		{
			Where<DBUser, Integer> where = userDao.queryBuilder().limit(100L)
				.offset(offsetNumber).orderBy("follow_me_created_at", false).where()
				.eq("is_following_me", true);

			dbUsers = userDao.query(where.prepare());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return dbUsers;
	}

	public static void paginateFollowers(Context context, final Callback<UniversalFlingApiModel> cb)
	{
		// With no known next page the request is skipped and cb is never called, so callers must
		// not wait on it.
		if (followersNextHref != null)
		{
			// Snapshot of the listing counter, compared on reply to spot a reset made while this
			// page was loading.
			final int listing = followersListing;
			FlingApi.paginate(followersNextHref, new Callback<UniversalFlingApiModel>()
			{
				@Override
				public void success(UniversalFlingApiModel universalFlingApiModel, Response response)
				{
					if (listing == followersListing)
					{
						followersNextHref = universalFlingApiModel.getMeta()
							.getNextHref();
					}
					// Even a stale page is stored and handed to cb; only the cursor update is
					// skipped.
					storeFollowers(universalFlingApiModel.getFollowers());
					cb.success(universalFlingApiModel, response);
				}

				@Override
				public void failure(RetrofitError error)
				{
					cb.failure(error);
				}
			});
		}
	}

	/**
	 * Server copies don't carry the local seen-as-new-follower flag, so it is copied from any
	 * existing row before the upsert to keep it from being reset.
	 */
	private static void storeFollowers(List<DBUser> followers)
	{
		UserDao userDao = FlingApp.getDbHelper().getUserDao();

		for (DBUser follower : followers)
		{
			DBUser dbFollower = userDao.queryForId(follower.getId());
			if (dbFollower != null)
			{
				follower.setSeenAsNewFollower(dbFollower.getSeenAsNewFollower());
			}
			userDao.createOrUpdate(follower);
		}
	}

	/**
	 * Flags the newest maxViewedFollowerIndex followers as seen, in the same order as
	 * getCurrentUserLocalFollowers; 25 marks the 25 most recent.
	 */
	public static void updateViewedFollowers(long maxViewedFollowerIndex)
	{
		try
		{
			UserDao userDao = FlingApp.getDbHelper().getUserDao();
			Where<DBUser, Integer> where = userDao.queryBuilder().limit(maxViewedFollowerIndex)
				.orderBy("follow_me_created_at", false).where()
				.eq("is_following_me", true);

			List<DBUser> dbUsers = userDao.query(where.prepare());

			for (DBUser dbUser : dbUsers)
			{
				dbUser.setSeenAsNewFollower(true);
				userDao.update(dbUser);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public static void getCurrentUserDopeboard()
	{
		FlingApi.getCurrentUserDopeboard(new Callback<UniversalFlingApiModel>()
		{
			@Override
			public void success(UniversalFlingApiModel universalFlingApiModel, Response response)
			{
				// An event is posted only when the reply carries a dopeboard; failures are
				// ignored.
				if (universalFlingApiModel.getDopeboard() != null)
				{
					EventBus.getDefault()
						.post(new DopeboardUpdateEvent(universalFlingApiModel.getDopeboard()));
				}
			}

			@Override
			public void failure(RetrofitError error)
			{

			}
		});
	}

	public static void getDopeboard(int userId, Callback<UniversalFlingApiModel> cb)
	{
	}

	public static void followUser(int userId)
	{
		followUser(userId, null, null, 0);
	}

	public static void followUser(int userId, @Nullable Callback<Response> cb)
	{
		followUser(userId, cb, null, 0);
	}

	public static void followUser(int userId, DBFling fling, int feedLocation)
	{
		followUser(userId, null, fling, feedLocation);
	}

	/**
	 * The local row is updated before the request is sent, so the UI shows the follow at once
	 * whatever the server replies.
	 */
	private static void followUser(int userId, @Nullable Callback<Response> cb, DBFling fling,
		int feedLocation)
	{
		UserDao userDao = FlingApp.getDbHelper().getUserDao();
		DBUser dbUser = userDao.queryForId(userId);
		if (dbUser != null)
		{
			dbUser.setIsFollowing(true);
			// A missing count counts as 0, so it becomes 1.
			int followersCount = dbUser.getFollowersCount() != null
				? dbUser.getFollowersCount()
				: 0;
			dbUser.setFollowersCount(followersCount + 1);
			userDao.update(dbUser);
		}

		// Without a caller callback the request goes through CachingCallback; with one, the caller
		// gets the raw reply.
		if (cb == null)
		{
			FlingApi.followUser(userId, new CachingCallback<Response>(1));
		}
		else
		{
			FlingApi.followUser(userId, cb);
		}

		// Events are posted right after the request is sent, before any reply.
		EventBus.getDefault().post(new FlingFeedChanged());
		EventBus.getDefault().post(new ProfileFlingFeedChangedEvent(false));
		ConversationManager.notifyConversationDataChanged();

		if (fling != null)
		{
			// Only the world and following tabs are logged; the sender flag is set for any tab.
			if (feedLocation == FeedFragment.TAB_WORLD)
			{
				Mixpanel.flingerFollowEvent(FlingApp.getContext(), "World Feed - Flinger Followed", fling);
			}
			else if (feedLocation == FeedFragment.TAB_FOLLOWING)
			{
				Mixpanel.flingerFollowEvent(FlingApp.getContext(), "Following Feed - Flinger Followed", fling);
			}

			// Updates the in-memory sender of the fling shown in the feed, which the database
			// update above doesn't touch.
			fling.getSender().setIsFollowing(true);
		}
	}

	public static void unfollowUser(int userId)
	{
		unfollowUser(userId, null, 0);
	}

	public static void unfollowUser(int userId, DBFling flingItem, int feedLocation)
	{
		UserDao userDao = FlingApp.getDbHelper().getUserDao();
		DBUser dbUser = userDao.queryForId(userId);
		if (dbUser != null)
		{
			dbUser.setIsFollowing(false);
			// A missing count is left as it is rather than being decremented.
			if (dbUser.getFollowersCount() != null)
			{
				dbUser.setFollowersCount(dbUser.getFollowersCount() - 1);
			}
			userDao.update(dbUser);
		}

		// Unlike following, this overload never takes a caller callback.
		FlingApi.unfollowUser(userId, new CachingCallback<Response>(1));

		EventBus.getDefault().post(new FlingFeedChanged());
		EventBus.getDefault().post(new ProfileFlingFeedChangedEvent(false));
		ConversationManager.notifyConversationDataChanged();

		if (flingItem != null)
		{
			if (feedLocation == FeedFragment.TAB_WORLD)
			{
				Mixpanel.flingerFollowEvent(FlingApp.getContext(), "World Feed - Flinger Unfollowed", flingItem);
			}
			else if (feedLocation == FeedFragment.TAB_FOLLOWING)
			{
				Mixpanel.flingerFollowEvent(FlingApp.getContext(), "Following Feed - Flinger Unfollowed", flingItem);
			}

			flingItem.getSender().setIsFollowing(false);
		}
	}

	/**
	 * Everything runs in one try block: if deleting the sender's flings fails, the block request
	 * and local flag changes are skipped too.
	 */
	public static void blockUser(int userId)
	{
		try
		{
			FlingDao flingDao = FlingApp.getDbHelper().getFlingDao();
			DeleteBuilder<DBFling, Integer> deleteBuilder = flingDao.deleteBuilder();
			deleteBuilder.where().eq("sender_id", userId);
			deleteBuilder.delete();

			FlingApi.blockUser(userId, new CachingCallback<Response>(1));

			DBUser dbUser = FlingApp.getDbHelper().getUserDao().queryForId(userId);
			if (dbUser != null)
			{
				dbUser.setIsBlocked(true);
				// Blocking also clears both follow directions locally.
				dbUser.setIsFollowing(false);
				dbUser.setIsFollowingMe(false);
				FlingApp.getDbHelper().getUserDao().update(dbUser);
				ConversationManager.notifyConversationDataChanged();
			}

			EventBus.getDefault().post(new FlingFeedChanged());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears only the blocked flag; follow flags and flings removed by blockUser are not restored.
	 */
	public static void unblockUser(int userId)
	{
		FlingApi.unblockUser(userId, new CachingCallback<Response>(3));

		DBUser dbUser = FlingApp.getDbHelper().getUserDao().queryForId(userId);
		if (dbUser != null)
		{
			dbUser.setIsBlocked(false);
			FlingApp.getDbHelper().getUserDao().update(dbUser);
			ConversationManager.notifyConversationDataChanged();
		}

		EventBus.getDefault().post(new FlingFeedChanged());

	}

	public static void setBlockedBy(String jid)
	{
		// An unknown jid changes nothing and sends no notification.
		DBUser dbUser = FlingApp.getDbHelper().getUserDao().queryForJid(jid);

		if (dbUser != null)
		{
			dbUser.setBlockedMe(true);
			FlingApp.getDbHelper().getUserDao().update(dbUser);
			ConversationManager.notifyConversationDataChanged();
		}
	}

	public static void sendFeedback(Feedback feedback)
	{
		// The success handler is overridden to do nothing on a good reply.
		FlingApi.sendFeedback(feedback, new CachingCallback<UniversalFlingApiModel>(
			1)
		{
			@Override
			public void success(UniversalFlingApiModel universalFlingApiModel, Response response)
			{

			}
		});
	}

	/**
	 * Updates only users already stored; an unknown id is ignored, unlike createOrUpdateUser. The
	 * local seen-as-new-follower flag is kept.
	 */
	public static void updateUser(DBUser dbUser)
	{
		UserDao userDao = FlingApp.getDbHelper().getUserDao();
		DBUser dbUserLocal = userDao.queryForId(dbUser.getId());
		if (dbUserLocal != null)
		{
			dbUser.setSeenAsNewFollower(dbUserLocal.getSeenAsNewFollower());
			userDao.update(dbUser);
		}
	}

	public static void createOrUpdateUser(DBUser dbUser)
	{
		UserDao userDao = FlingApp.getDbHelper().getUserDao();
		DBUser dbUserLocal = userDao.queryForId(dbUser.getId());
		// Same flag carry-over as updateUser, but a missing row is inserted as given.
		if (dbUserLocal != null)
		{
			dbUser.setSeenAsNewFollower(dbUserLocal.getSeenAsNewFollower());
			userDao.update(dbUser);
		}
		else
		{
			userDao.create(dbUser);
		}
	}
}
