package com.elrovex.fling.network.remote;

import com.elrovex.fling.data.models.AnnouncementModel;
import com.elrovex.fling.data.models.AppSeeShouldStartValue;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.data.models.UserData;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit 1 endpoints for the Fling backend. A method that takes a Callback returns void, runs in
 * the background and delivers its result through the callback. A method that returns a value runs
 * synchronously, blocks the calling thread and throws RetrofitError on failure, so it must not be
 * called on the main thread. Some synchronous variants take the Authorization header as an
 * explicit argument, and the caller must supply it. Paths are prefixed with API, except paginate
 * and paginateSync. Those two root the next href at "/" with encode=false, so slashes and query
 * strings in the href pass through unescaped.
 */
public interface FlingApiInterface {
	
	/**
	 * The API version path prefix that the app uses.
	 */
	String API = "/api/v3";
	
	/**
	 * Logs a user in.
	 */
	@POST(API + "/oauth/token")
	void signIn(@Body UniversalFlingApiModel universalFlingApiModel, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Returns data for the current user.
	 */
	@GET(API + "/users/me")
	void getCurrentUser(Callback<UniversalFlingApiModel> callback);

	/**
	 * Returns data for the current user synchronously.
     */
	@GET(API + "/users/me")
	UniversalFlingApiModel getCurrentUser(@retrofit.http.Header("Authorization") String authToken);
	
	/**
	 * Synchronous form of the user lookup. It takes the id as a String, while getUserProfile takes
	 * an int, and both hit the same path. It returns the parsed UserData directly.
	 */
	@GET(API + "/users/{user_id}")
	UserData getUser(@Path("user_id") String userId);
	/**
	 * Gets a user's public profile.
	 */
	@GET(API + "/users/{user_id}")
	void getUserProfile(@Path("user_id") int userId, Callback<UserData> callback);
	
	/**
	 * Gets a user's public profile.
	 */
	@GET(API + "/users/@{username}")
	void getUserProfile(@Path("username") String user_name, Callback<UserData> callback);
	
	/**
	 * Gets a user's flings.
	 */
	@GET(API + "/users/{user_id}/flings")
	void getUserProfileFlings(@Path("user_id") int user_id, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Signs a user out.
	 */
	@DELETE(API + "/oauth/token")
	void signOut(Callback<Response> callback);
	
	/**
	 * Requests an API token for the device.
	 *
	 * @param uid The ID of the user logging in or registering
	 */
	@POST(API + "/device_tokens")
	void generateDeviceToken(@Body String uid, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Registers a user.
	 *
	 * @param deviceToken The API token to use for the operation
	 */
	@POST(API + "/registrations")
	void registerUser(@Header("X-DEVICE-TOKEN") String deviceToken, @Body UniversalFlingApiModel apiModel, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Reserves a username.
	 *
	 * @param deviceToken The API token to use for the operation
	 * @param datumObject The object containing the username to reserve
	 */
	@POST(API + "/usernames")
	void reserveUsername(@Header("X-DEVICE-TOKEN") String deviceToken, @Body DBRegistrationData datumObject, Callback<Response> callback);
	
	/**
	 * Validates a registration objects and returns errors (if any) in the response.
	 *
	 * @param registrationRequestModel The registration data to validate.
	 */
	@POST(API + "/registrations/valid")
	void validateRegistration(@Body UniversalFlingApiModel registrationRequestModel, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Checks to ensure that the username is valid and available.
	 *
	 * @param deviceToken The API token to use for the operation
	 * @param datumObject The object containing the username to validate
	 */
	@POST(API + "/usernames/valid")
	void validateUsername(@Header("X-DEVICE-TOKEN") String deviceToken, @Body DBRegistrationData datumObject, Callback<Response> callback);
	
	/**
	 * Registers an Android device to the Fling back end to receive push notifications.
	 */
	@POST(API + "/android/devices")
	Response registerAndroidDeviceSync(@retrofit.http.Header("Authorization") String authToken, @Body UniversalFlingApiModel universalFlingApiModel);
	
	/**
	 * Unregisters an Android device from the Fling back end.
	 *
	 * @param gcmID The GCM ID of the device to unregister.
	 */
	@DELETE(API + "/android/devices/{device_id}")
	void unregisterAndroidDevice(@Path("device_id") String gcmID, Callback<Response> callback);
	
	/**
	 * Uploads a user's data to the back end and either saves it to the DB or responds with relevant errors to display.
	 */
	@PUT(API + "/users/me")
	void updateCurrentUser(@Body UniversalFlingApiModel updatedUserData, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Updates multiple flings at a time
	 */
	@PUT(API + "/flings")
	void updateFlings(@Body UniversalFlingApiModel universalFlingApiModel, Callback<Response> callback);

	/**
	 * Sends a fling to the back end.
	 */
	@POST(API + "/flings")
	void createFling(@Body UniversalFlingApiModel fling, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Uploads a fling object to the back end.
	 *
	 * @param flingID  The ID of the fling to update
	 * @param tracking The tracking information to send to the server
	 */
	@PUT(API + "/flings/{fling_id}")
	void updateFling(@Path("fling_id") int flingID, @Query("tracking") String tracking, @Query("is_first_time_open") String isFirstTimeOpen, @Body String jsonObject, Callback<Response> callback);
	
	/**
	 * Deletes a fling.
	 *
	 * @param flingID  The ID of the fling to delete
	 * @param tracking The tracking information to send to the server
	 */
	@DELETE(API + "/flings/{fling_id}")
	void deleteFling(@Path("fling_id") int flingID, @Query("tracking") String tracking, Callback<Response> callback);

	/**
	 * Retrofit expands each array into repeated query parameters. For example, except = {3, 7}
	 * becomes "?except=3&except=7". A null array or null tracking value is left out of the URL.
	 */
	@DELETE(API + "/flings/all")
	void deleteFlings(@Query("tracking") String tracking, @Query("except") Integer[] except, @Query("include") Integer[] include, Callback<Response> callback);
	
	/**
	 * Returns the global story.
	 */
	@GET(API + "/flings")
	void getFlings(Callback<UniversalFlingApiModel> callback);

	/**
	 * Returns the global story synchronously.
	 */
	@GET(API + "/flings")
	UniversalFlingApiModel getFlingsSync(@retrofit.http.Header("Authorization") String authToken);

	/**
	 * Returns the following story.
	 */
	@GET(API + "/flings/following")
	void getFollowingFlings(Callback<UniversalFlingApiModel> callback);

	/**
	 * Returns the following story synchronously.
	 */
	@GET(API + "/flings/following")
	UniversalFlingApiModel getFollowingFlingsSync(@retrofit.http.Header("Authorization") String authToken);

	/**
	 * Returns the conversations that a user belongs to
	 */
	@GET(API + "/conversations")
	void getConversations(Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Returns the messages of a conversation
	 */
	@GET(API + "/conversations/{jid}/messages")
	void getMessages(@Path("jid") String jid, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Deletes a conversation.
	 */
	@DELETE(API + "/conversations/{jid}")
	void deleteConversation(@Path("jid") String jid, Callback<Response> callback);
	
	/**
	 * Reports a conversation.
	 */
	@POST(API + "/conversations/{jid}/report")
	void reportConversation(@Path("jid") String jid, @Query("tracking") String tracking, @Body UniversalFlingApiModel jsonData, Callback<Response> callback);

	/**
	 * Reflings a fling.
	 *
	 * @param flingID  The ID of the fling to refling
	 * @param propertiesData The properties to be sent as a string of JSON
	 */
	@POST(API + "/flings/{fling_id}/refling")
	void reflingFling(@Path("fling_id") int flingID, @Body String propertiesData, Callback<Response> callback);

	/**
	 * Asks the server for the notifications after a date.
	 *
	 * @param date The date to retrieve notifications after.
	 */
	@GET(API + "/notifications/")
	void getNotificationsSince(@Query("since") long date, Callback<UniversalFlingApiModel> callback);

	/**
	 * Asks the server for the notifications after a date synchronously.
	 *
	 * @param date The date to retrieve notifications after.
	 */
	@GET(API + "/notifications/")
	UniversalFlingApiModel getNotificationsSince(@Query("since") long date);
	
	/**
	 * Requests the user's notifications.
	 */
	@GET(API + "/notifications")
	void getNotifications(Callback<UniversalFlingApiModel> callback);

	/**
	 * Requests the user's notifications.
	 * This can be called synchronously.
	 */
	@GET(API + "/notifications")
	UniversalFlingApiModel getNotifications();
	
	/**
	 * Tells the server that the user has read notifications.
	 *
	 * @param notification_id The ID of the notification
	 */
	@PUT(API + "/notifications/{notification_id}")
	void markNotificationAsRead(@Path("notification_id") Long notification_id, @Body String readJSONObject, Callback<Void> callback);
	
	/**
	 * The fling id is sent as a query parameter, not a path segment. The result is a
	 * UniversalFlingApiModel.
	 */
	@GET(API + "/reactions")
	void getReactions(@Query("fling_id") int flingID, Callback<UniversalFlingApiModel> callback);

	/**
	 * Creates a reaction from the model passed in. The server's copy comes back in the callback as
	 * a UniversalFlingApiModel.
	 */
	@POST(API + "/reactions")
	void createReaction(@Body UniversalFlingApiModel reaction, Callback<UniversalFlingApiModel> callback);

	/**
	 * The int fills the path segment after /reactions/. The body is sent as the string passed in,
	 * unchanged by any model.
	 */
	@PUT(API + "/reactions/{fling_id}")
	void updateReaction(@Path("fling_id") int flingId, @Body String params, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Posts user feedback. The response is parsed as a UniversalFlingApiModel.
	 */
	@POST(API + "/feedbacks")
	void sendFeedback(@Body UniversalFlingApiModel feedback, Callback<UniversalFlingApiModel> callback);

	/**
	 * page and limit are primitive ints, so they are always sent. This differs from the Integer
	 * paging arguments of the sent-flings calls, which are omitted when null.
	 */
	@GET(API + "/users/search")
	void searchUsers(@Query("q") String query, @Query("page") int page, @Query("limit") int limit, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Requests the page at the given next href.
	 */
	@GET("/{next_href}")
	void paginate(@retrofit.http.Path(value="next_href", encode=false) String nextHref, Callback<UniversalFlingApiModel> callback);

	/**
	 * Requests the page at the given next href. Synchronous call.
	 */
	@GET("/{next_href}")
	UniversalFlingApiModel paginateSync(@retrofit.http.Path(value="next_href", encode=false) String nextHref);
	
	/**
	 * Returns a user's followers.
	 */
	@GET(API + "/users/me/followers")
	void getCurrentUserFollowers(Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Returns a user's dopeboard.
	 */
	@GET(API + "/users/me/dopeboard")
	void getCurrentUserDopeboard(Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Blocks one or a group of users.
	 */
	@POST(API + "/users/block")
	void blockUsers(@Body UniversalFlingApiModel usersToBlock, Callback<Response> callback);
	
	/**
	 * Blocks one user.
	 *
	 * @param userId   The ID of the User to block.
	 * @param emptyObj The body to POST.
	 */
	@POST(API + "/users/{user_id}/block")
	void blockUser(@Path("user_id") int userId, @Body String emptyObj, Callback<Response> callback);
	
	/**
	 * Returns if a user is blocked or not by the current user.
	 */
	@GET(API + "/users/me/blocked")
	void getCurrentUserBlockState(Callback<Response> callback);
	
	/**
	 * Unblocks a user.
	 *
	 * @param userId The ID of the User to unblock.
	 */
	@DELETE(API + "/users/{user_id}/block")
	void unblockUser(@Path("user_id") int userId, Callback<Response> callback);
	
	/**
	 * Returns all the report reasons.
	 */
	@GET(API + "/flings/report_reasons")
	void getReportReasons(Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Reports one fling. The tracking value goes in the query string and the reason goes in the
	 * body.
	 */
	@POST(API + "/flings/{fling_id}/report")
	void reportFling(@Path("fling_id") int fling_id, @Query("tracking") String tracking, @Body UniversalFlingApiModel reason, Callback<Response> callback);

	/**
	 * Bulk report with no tracking query parameter. Everything the server needs must be inside
	 * params.
	 */
	@POST(API + "/flings/report_bulk")
	void reportFlings(@Body UniversalFlingApiModel params, Callback<Response> callback);

	/**
	 * Follows an User.
	 *
	 * @param userID The ID of the user to follow.
	 */
	@POST(API + "/users/{user_id}/follow")
	void followUser(@Path("user_id") int userID, @Body String usersToFollow, Callback<Response> callback);
	
	/**
	 * Unfollows an User.
	 *
	 * @param userID The ID of the user to unfollow.
	 */
	@POST(API + "/users/{user_id}/unfollow")
	void unFollowUser(@Path("user_id") int userID, @Body String usersToUnFollow, Callback<Response> callback);
	
	/**
	 * Gets trending hashtags.
	 */
	@GET(API + "/hashtags/trending")
	void getTrendingHashtags(Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Returns the hashtag story for a given tag.
	 */
	@GET(API + "/hashtags/{name}/flings")
	void getHashtagStory(@Path("name") String name, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Returns a user's sent flings.
	 * Options:
	 *
	 * @param includeReflings Should the sent flings list include reflings?
	 * @param page            Used to paginate
	 * @param limit           Used to show fewer flings per slice
	 */
	@GET(API + "/users/{user_id}/flings")
	void getUserSentFlings(@retrofit.http.Path("user_id") int userId, @retrofit.http.Query("include_reflings") String includeReflings, @retrofit.http.Query("page") Integer page, @retrofit.http.Query("limit") Integer limit, Callback<UniversalFlingApiModel> callback);

	/**
	 * Returns the current user's sent flings.
	 * Options:
	 *
	 * @param includeReflings Should the sent flings list include reflings?
	 * @param page            Used to paginate
	 * @param limit           Used to show fewer flings per slice
	 */
	@GET(API + "/users/me/flings")
	void getCurrentUserSentFlings(@Query("include_reflings") String includeReflings, @retrofit.http.Query("page") Integer page, @retrofit.http.Query("limit") Integer limit, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Resets a user's password.
	 *
	 * @param passwordResetRequestModel The object containing the relevant data to POST to the server.
	 */
	@POST(API + "/passwords")
	void resetPassword(@Body UniversalFlingApiModel passwordResetRequestModel, Callback<Response> callback);

	/**
	 * Asks if AppSee should be run.
	 */
	@GET(API + "/appsee")
	void shouldUseAppsee(Callback<AppSeeShouldStartValue> callback);
	
	/**
	 * Uploads a file to Fling
	 */
	@POST(API + "/uploads")
	void uploadFile(@Body UniversalFlingApiModel model, Callback<UniversalFlingApiModel> callback);
	
	/**
	 * Asks the server to get information about a new Fling version.
	 */
	@GET(API + "/android/announcement")
	@Headers("Content-Type: application/json")
	void getNewVersionAnnouncement(Callback<AnnouncementModel> callback);
	
}
