package com.elrovex.fling.network.api;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.AnnouncementModel;
import com.elrovex.fling.data.models.AppSeeShouldStartValue;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;
import com.elrovex.fling.data.models.DBReaction;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.Device;
import com.elrovex.fling.data.models.Feedback;
import com.elrovex.fling.data.models.FlingSerializer;
import com.elrovex.fling.data.models.Password;
import com.elrovex.fling.data.models.ReactionSerializer;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.data.models.Upload;
import com.elrovex.fling.data.models.UserData;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.network.FlingRequestInterceptor;
import com.elrovex.fling.network.GsonUTCdateAdapter;
import com.elrovex.fling.network.remote.FlingApiInterface;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.helpers.RememberHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Static entry to the REST API (FlingApiInterface). Callbacks run on the main thread; the
 * ...Sync methods block and throw RetrofitError, so they must run off the main thread.
 * <p/>
 * The access token is kept in Remember under "access_token" and sent by FlingRequestInterceptor as
 * "Authorization: Bearer &lt;token&gt;".
 */
public class FlingApi {

    private static final String BEARER = "Bearer ";

    /**
     * Where the version before this one kept its "Bearer &lt;token&gt;" value.
     */
    private static final String OLD_TOKEN_KEY = "mOAuthToken";

    private static final String EMPTY_JSON = "{}";

    private static FlingApiInterface api;
    private static Gson gson;

    /**
     * Built on first use, with the base URL from R.string.api_base_url.
     */
    private static synchronized FlingApiInterface getApi() {
        if (api == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(FlingApp.getContext().getString(R.string.api_base_url))
                    .setClient(new OkClient(new OkHttpClient()))
                    .setConverter(new JsonConverter(getGson()))
                    .setRequestInterceptor(new FlingRequestInterceptor())
                    .build();
            api = restAdapter.create(FlingApiInterface.class);
        }
        return api;
    }

    /**
     * The API names its keys in snake_case (first_name for firstName), reads a fling or reaction
     * list from one object or an array, and writes dates as ISO-8601 in UTC.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapter(new TypeToken<ArrayList<DBFling>>() {
                    }.getType(), new FlingSerializer())
                    .registerTypeAdapter(new TypeToken<ArrayList<DBReaction>>() {
                    }.getType(), new ReactionSerializer())
                    .registerTypeAdapter(Date.class, new GsonUTCdateAdapter())
                    .create();
        }
        return gson;
    }

    /**
     * A String body is already JSON and is sent as it is; everything else goes through Gson. An
     * answer read as Void has no value.
     */
    private static class JsonConverter extends GsonConverter {

        JsonConverter(Gson gson) {
            super(gson);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            if (type == Void.class) {
                return null;
            }
            return super.fromBody(body, type);
        }

        @Override
        public TypedOutput toBody(Object object) {
            if (object instanceof String) {
                try {
                    return new TypedByteArray("application/json; charset=UTF-8", ((String) object).getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError(e);
                }
            }
            return super.toBody(object);
        }
    }

    /**
     * {"&lt;name&gt;": {"&lt;key&gt;": value}}, the shape of the model objects.
     */
    private static String jsonObject(String name, String key, boolean value) {
        JsonObject inner = new JsonObject();
        inner.addProperty(key, value);
        JsonObject outer = new JsonObject();
        outer.add(name, inner);
        return outer.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Token

    /**
     * The Authorization header value, or null when no user is logged in.
     */
    public static String getToken() {
        String token = Remember.getString(RememberHelper.ACCESS_TOKEN, null);
        return token != null ? BEARER + token : null;
    }

    public static void setToken(String accessToken) {
        Remember.putString(RememberHelper.ACCESS_TOKEN, accessToken);
    }

    public static void clearToken() {
        Remember.remove(RememberHelper.ACCESS_TOKEN);
    }

    public static boolean isLoggedIn() {
        return getToken() != null;
    }

    /**
     * True when the version before this one left its token behind and nobody is logged in here yet.
     */
    public static boolean isFirstLaunchAfterUpdate() {
        return !isLoggedIn() && PreferenceUtils.getString(FlingApp.getContext(), OLD_TOKEN_KEY, null) != null;
    }

    /**
     * Moves the token the version before this one stored into Remember, after fetching the user it
     * belongs to and saving it as the current user. The old value is removed only when that
     * succeeded, so a failure is retried on the next launch. Blocks: call it off the main thread.
     */
    public static void upgradeAccessTokenAndSharedPrefsHandling() {
        Context context = FlingApp.getContext();
        String oldToken = PreferenceUtils.getString(context, OLD_TOKEN_KEY, null);
        if (oldToken != null) {
            String accessToken = oldToken.startsWith(BEARER) ? oldToken.substring(BEARER.length()) : oldToken;
            try {
                UniversalFlingApiModel universalFlingApiModel = getApi().getCurrentUser(BEARER + accessToken);
                UserManager.saveNewRegistrationData(universalFlingApiModel.getRegistrationData());
                setToken(accessToken);
                PreferenceUtils.remove(context, OLD_TOKEN_KEY);
            } catch (RetrofitError e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Authentication and devices

    /**
     * Asks for the token that registration calls send as X-DEVICE-TOKEN, for a new id of this
     * install.
     */
    public static void generateDeviceToken(Callback<UniversalFlingApiModel> cb) {
        JsonObject uid = new JsonObject();
        uid.addProperty("uid", UUID.randomUUID().toString());
        JsonObject body = new JsonObject();
        body.add("device_tokens", uid);
        getApi().generateDeviceToken(body.toString(), cb);
    }

    private static String getDeviceToken() {
        return Remember.getString(RememberHelper.DEVICE_TOKEN, null);
    }

    public static void signIn(String email, String password, Callback<UniversalFlingApiModel> cb) {
        DBRegistrationData user = new DBRegistrationData();
        user.setEmail(email);
        user.setPassword(password);
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setRegistrationData(user);
        getApi().signIn(model, cb);
    }

    public static void signOut(Callback<Response> cb) {
        getApi().signOut(cb);
    }

    public static void registerUser(String email, String password, String firstName, String username,
                                    String dob, String gender, Callback<UniversalFlingApiModel> cb) {
        DBRegistrationData user = new DBRegistrationData();
        user.setEmail(email);
        user.setPassword(password);
        user.setFirstName(firstName);
        user.setUsername(username);
        user.setDob(dob);
        user.setGender(gender);
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setRegistrationData(user);
        getApi().registerUser(getDeviceToken(), model, cb);
    }

    public static void validateRegistration(String firstName, String dob, String gender,
                                            Callback<UniversalFlingApiModel> cb) {
        DBRegistrationData user = new DBRegistrationData();
        user.setFirstName(firstName);
        user.setDob(dob);
        user.setGender(gender);
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setRegistrationData(user);
        getApi().validateRegistration(model, cb);
    }

    public static void validateUsername(String username, Callback<Response> cb) {
        DBRegistrationData user = new DBRegistrationData();
        user.setUsername(username);
        getApi().validateUsername(getDeviceToken(), user, cb);
    }

    public static void reserveUsername(String username, Callback<Response> cb) {
        DBRegistrationData user = new DBRegistrationData();
        user.setUsername(username);
        getApi().reserveUsername(getDeviceToken(), user, cb);
    }

    public static void resetPassword(String email, Callback<Response> cb) {
        Password password = new Password();
        password.setEmail(email);
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setPassword(password);
        getApi().resetPassword(model, cb);
    }

    /**
     * Registers this device's push token for the logged-in user.
     */
    public static Response registerAndroidDeviceSync(String gcmId) {
        Device device = new Device();
        device.setId(gcmId);
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setDevice(device);
        return getApi().registerAndroidDeviceSync(getToken(), model);
    }

    public static void unregisterAndroidDevice(String gcmId, Callback<Response> cb) {
        getApi().unregisterAndroidDevice(gcmId, cb);
    }

    public static void shouldUseAppsee(Callback<AppSeeShouldStartValue> cb) {
        getApi().shouldUseAppsee(cb);
    }

    public static void getNewVersionAnnouncement(Callback<AnnouncementModel> cb) {
        getApi().getNewVersionAnnouncement(cb);
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    public static void getCurrentUser(Callback<UniversalFlingApiModel> cb) {
        getApi().getCurrentUser(cb);
    }

    public static void updateCurrentUser(DBRegistrationData updateData, Callback<UniversalFlingApiModel> cb) {
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setRegistrationData(updateData);
        getApi().updateCurrentUser(model, cb);
    }

    public static void getCurrentUserDopeboard(Callback<UniversalFlingApiModel> cb) {
        getApi().getCurrentUserDopeboard(cb);
    }

    public static void getCurrentUserFollowers(Callback<UniversalFlingApiModel> cb) {
        getApi().getCurrentUserFollowers(cb);
    }

    public static void getCurrentUserSentFlings(String includeReflings, Integer page, Integer limit,
                                                Callback<UniversalFlingApiModel> cb) {
        getApi().getCurrentUserSentFlings(includeReflings, page, limit, cb);
    }

    /**
     * Blocks: the user with the given id or JID.
     */
    public static UserData getUser(String userId) {
        return getApi().getUser(userId);
    }

    public static void getUserProfile(int userId, Callback<UserData> cb) {
        getApi().getUserProfile(userId, cb);
    }

    /**
     * By username, without the leading "@".
     */
    public static void getUserProfile(String username, Callback<UserData> cb) {
        getApi().getUserProfile(username, cb);
    }

    public static void getUserSentFlings(int userId, String includeReflings, Integer page, Integer limit,
                                         Callback<UniversalFlingApiModel> cb) {
        getApi().getUserSentFlings(userId, includeReflings, page, limit, cb);
    }

    public static void searchUsers(String query, int page, int limit, Callback<UniversalFlingApiModel> cb) {
        getApi().searchUsers(query, page, limit, cb);
    }

    public static void followUser(int userId, Callback<Response> cb) {
        getApi().followUser(userId, EMPTY_JSON, cb);
    }

    public static void unfollowUser(int userId, Callback<Response> cb) {
        getApi().unFollowUser(userId, EMPTY_JSON, cb);
    }

    public static void blockUser(int userId, Callback<Response> cb) {
        getApi().blockUser(userId, EMPTY_JSON, cb);
    }

    public static void unblockUser(int userId, Callback<Response> cb) {
        getApi().unblockUser(userId, cb);
    }

    public static void sendFeedback(Feedback feedback, Callback<UniversalFlingApiModel> cb) {
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setFeedback(feedback);
        getApi().sendFeedback(model, cb);
    }

    // ---------------------------------------------------------------------------------------------
    // Flings and reactions

    /**
     * Blocks: the first page of the world feed.
     */
    public static UniversalFlingApiModel getFlingsSync() {
        return getApi().getFlingsSync(getToken());
    }

    /**
     * Blocks: the first page of the following feed.
     */
    public static UniversalFlingApiModel getFollowingFlingsSync() {
        return getApi().getFollowingFlingsSync(getToken());
    }

    /**
     * Sends a new fling made of the given media (its url already uploaded, or its text).
     */
    public static void createFling(DBMedia media, Callback<UniversalFlingApiModel> cb) {
        DBFling fling = new DBFling();
        fling.setMedia(media);
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setFling(fling);
        getApi().createFling(model, cb);
    }

    /**
     * Marks a fling viewed; isFirstTimeOpen is "true" on the first view.
     */
    public static void updateFling(int flingId, String tracking, String isFirstTimeOpen, Callback<Response> cb) {
        getApi().updateFling(flingId, tracking, isFirstTimeOpen, jsonObject("flings", "is_seen", true), cb);
    }

    public static void deleteFling(int flingId, String tracking, Callback<Response> cb) {
        getApi().deleteFling(flingId, tracking, cb);
    }

    public static void reflingFling(int flingId, Callback<Response> cb) {
        getApi().reflingFling(flingId, EMPTY_JSON, cb);
    }

    public static void reportFling(int flingId, String tracking, String reasonUuid, String description,
                                   Callback<Response> cb) {
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setReasonUuid(reasonUuid);
        model.setDescription(description);
        getApi().reportFling(flingId, tracking, model, cb);
    }

    public static void getTrendingHashtags(Callback<UniversalFlingApiModel> cb) {
        getApi().getTrendingHashtags(cb);
    }

    public static void getHashtagStory(String name, Callback<UniversalFlingApiModel> cb) {
        getApi().getHashtagStory(name, cb);
    }

    public static void getReactions(int flingId, Callback<UniversalFlingApiModel> cb) {
        getApi().getReactions(flingId, cb);
    }

    /**
     * The reaction's fling_id says which fling it answers. The feed it was made from is not part
     * of the request.
     */
    public static void createReaction(DBReaction reaction, Callback<UniversalFlingApiModel> cb, int feed) {
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setReaction(reaction);
        getApi().createReaction(model, cb);
    }

    /**
     * Marks a reaction seen; the answer is not needed.
     */
    public static void updateReaction(int reactionId) {
        getApi().updateReaction(reactionId, jsonObject("reactions", "is_seen", true), new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Reports a reaction through the same update call.
     */
    public static void reportReaction(int reactionId, Callback<UniversalFlingApiModel> cb) {
        getApi().updateReaction(reactionId, jsonObject("reactions", "reported", true), cb);
    }

    /**
     * Asks where to upload a file with the given extension (".webp", ".jpg", ".mp4").
     */
    public static void uploadFile(String ext, Callback<UniversalFlingApiModel> cb) {
        Upload upload = new Upload();
        upload.setExt(ext);
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setUploads(upload);
        getApi().uploadFile(model, cb);
    }

    // ---------------------------------------------------------------------------------------------
    // Conversations and notifications

    public static void getConversations(Callback<UniversalFlingApiModel> cb) {
        getApi().getConversations(cb);
    }

    public static void getMessages(String jid, Callback<UniversalFlingApiModel> cb) {
        getApi().getMessages(jid, cb);
    }

    public static void deleteConversation(String jid, Callback<Response> cb) {
        getApi().deleteConversation(jid, cb);
    }

    public static void reportConversation(String jid, String tracking, String reasonUuid, String description,
                                          Callback<Response> cb) {
        UniversalFlingApiModel model = new UniversalFlingApiModel();
        model.setReasonUuid(reasonUuid);
        model.setDescription(description);
        getApi().reportConversation(jid, tracking, model, cb);
    }

    /**
     * Blocks: the first page of notifications.
     */
    public static UniversalFlingApiModel getNotifications() {
        return getApi().getNotifications();
    }

    /**
     * Blocks: the notifications after the given date, sent as epoch milliseconds.
     */
    public static UniversalFlingApiModel getNotificationsSince(Date date) {
        return getApi().getNotificationsSince(date.getTime());
    }

    public static void markNotificationAsRead(Long notificationId, Callback<Void> cb) {
        getApi().markNotificationAsRead(notificationId, jsonObject("notifications", "read", true), cb);
    }

    // ---------------------------------------------------------------------------------------------
    // Paging

    /**
     * Follows a meta.next_href, a path relative to the base URL without a leading slash.
     */
    public static void paginate(String nextHref, Callback<UniversalFlingApiModel> cb) {
        getApi().paginate(nextHref, cb);
    }

    /**
     * Blocks: the page at a meta.next_href.
     */
    public static UniversalFlingApiModel paginateSync(String nextHref) {
        return getApi().paginateSync(nextHref);
    }
}
