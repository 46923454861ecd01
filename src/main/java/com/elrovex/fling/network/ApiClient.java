package com.elrovex.fling.network;

import android.content.Context;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.db.models.FlingRepliedToDbModel;
import com.elrovex.fling.events.KillChatServiceEvent;
import com.elrovex.fling.network.models.FlingsCreatePostModel;
import com.elrovex.fling.network.models.FlingsCreateResponseModel;
import com.elrovex.fling.network.models.Location;
import com.elrovex.fling.network.models.Media;
import com.elrovex.fling.network.models.OauthPostModel;
import com.elrovex.fling.network.models.PasswordsPostModel;
import com.elrovex.fling.network.models.RegistrationsOauthResponseModel;
import com.elrovex.fling.network.models.RegistrationsPostModel;
import com.elrovex.fling.network.models.UploadsPostModel;
import com.elrovex.fling.network.models.UploadsResponseModel;
import com.elrovex.fling.network.models.UserGetResponseModel;
import com.elrovex.fling.network.models.UserUpdatePutModel;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.PreferenceUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * The REST API (v2) of the app and the session it runs under. The session is the "Bearer <token>"
 * value kept under mOAuthToken together with the signed-in user's data; it is sent as the
 * Authorization header. The base URL is R.string.api_base_url.
 */
public class ApiClient {

    private static final String TOKEN_KEY = "mOAuthToken";
    private static final String BEARER = "Bearer ";

    /**
     * The keys of the signed-in user's data, all cleared on logout.
     */
    private static final String[] SESSION_KEYS = {TOKEN_KEY, "userId", "userJid", "userFirstName", "userEmail",
            "userDob", "usersNumberOfFlings", "registration_id", "is_mixpanel_setup", "received_counter",
            "last_modified_public_flings", "last_modified_deleted_public_flings", "flings_next_ref", "conv_next_ref",
            "user_etag"};

    private static Context context;
    private static Gson gson;
    private static FlingAPIInterface api;

    public static void init(Context context) {
        ApiClient.context = context.getApplicationContext();
        gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        api = new RestAdapter.Builder()
                .setEndpoint(ApiClient.context.getString(R.string.api_base_url))
                .setClient(client())
                .setConverter(new GsonConverter(gson))
                .build()
                .create(FlingAPIInterface.class);
    }

    /**
     * OkHttp refuses a POST or PUT without a body, and several calls of the API have none (no
     * @Body): those go with an empty one.
     */
    private static Client client() {
        final OkClient okClient = new OkClient(new OkHttpClient());
        return new Client() {
            @Override
            public Response execute(Request request) throws IOException {
                if (request.getBody() == null && (request.getMethod().equals("POST") || request.getMethod().equals("PUT"))) {
                    request = new Request(request.getMethod(), request.getUrl(), request.getHeaders(),
                            new TypedByteArray("application/json", new byte[0]));
                }
                return okClient.execute(request);
            }
        };
    }

    public static FlingAPIInterface getApi() {
        return api;
    }

    /**
     * The Gson of the API, for bodies read from a raw Response.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * The Authorization header value, null when nobody is signed in.
     */
    public static String getToken() {
        return PreferenceUtils.getString(context, TOKEN_KEY);
    }

    public static boolean isLoggedIn() {
        return getToken() != null;
    }

    /**
     * Keeps the token and the user of a sign in or sign up, then starts the chat service.
     */
    public static void storeCredentials(Context context, RegistrationsOauthResponseModel model) {
        PreferenceUtils.putString(context, TOKEN_KEY, BEARER + model.getOauth().getAccessToken());
        storeUser(context, model.getUsers());
        ((FlingApplication) context.getApplicationContext()).bindChatService();
    }

    /**
     * Keeps the user's data as the screens read it.
     */
    public static void storeUser(Context context, UserGetResponseModel.User user) {
        if (user.getId() != null) {
            PreferenceUtils.putInt(context, "userId", user.getId());
        }
        PreferenceUtils.putString(context, "userJid", user.getJid());
        PreferenceUtils.putString(context, "userFirstName", user.getFirstName());
        PreferenceUtils.putString(context, "userEmail", user.getEmail());
        PreferenceUtils.putString(context, "userDob", user.getDob());
        if (user.getNumberOfFlings() != null) {
            PreferenceUtils.putInt(context, "usersNumberOfFlings", user.getNumberOfFlings());
        }
    }

    /**
     * Names the signed-in user in Mixpanel, once per install and user.
     */
    public static void registerMixpanel(Context context) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Analytics.MIXPANEL_TOKEN);
        String userId = String.valueOf(PreferenceUtils.getInt(context, "userId"));
        mixpanel.identify(userId);
        mixpanel.getPeople().identify(userId);
        mixpanel.getPeople().set("$first_name", PreferenceUtils.getString(context, "userFirstName"));
        mixpanel.getPeople().set("$email", PreferenceUtils.getString(context, "userEmail"));
        PreferenceUtils.putBoolean(context, "is_mixpanel_setup", true);
    }

    public static void signIn(String email, String password, Callback<RegistrationsOauthResponseModel> callback) {
        api.signIn(new OauthPostModel(email, password), callback);
    }

    public static void signUp(String email, String password, String firstName, String dob, String gender, Location location,
                              Callback<RegistrationsOauthResponseModel> callback) {
        api.registerUser(new RegistrationsPostModel(email, password, firstName, dob, gender, location), callback);
    }

    public static void recoverPassword(String email, Callback<Response> callback) {
        api.resetPassword(new PasswordsPostModel(email), callback);
    }

    /**
     * Unregisters the device from pushes and ends the token on the server, then logs out locally
     * without waiting for the answers.
     */
    public static void signOut(Context context) {
        String token = getToken();
        String registrationId = PreferenceUtils.getString(context, "registration_id", "");
        if (!registrationId.isEmpty()) {
            api.unRegisterFromPush(registrationId, token, new IgnoringCallback<String>());
        }
        api.signOut(token, new IgnoringCallback<Response>());
        logout(context);
    }

    /**
     * Forgets the session and the user's local data, and stops the chat service.
     */
    public static void logout(Context context) {
        for (String key : SESSION_KEYS) {
            PreferenceUtils.remove(context, key);
        }
        FlingDbModel.deleteAll(FlingDbModel.class);
        FlingRepliedToDbModel.deleteAll(FlingRepliedToDbModel.class);
        ConversationDbModel.deleteAll(ConversationDbModel.class);
        ChatMessageDbModel.deleteAll(ChatMessageDbModel.class);
        ArchiveDatabase.clearArchive();
        FlingApplication.getBus().post(new KillChatServiceEvent());
    }

    /**
     * Null values are left unchanged on the server; the location is sent only with both
     * coordinates.
     */
    public static void updateUser(String firstName, String email, String password, String currentPassword, String dob,
                                  Float lat, Float lng, Integer numberOfFlings, Callback<Response> callback) {
        Location location = null;
        if (lat != null && lng != null) {
            location = new Location();
            location.setLat(lat);
            location.setLng(lng);
        }
        api.updateUser(new UserUpdatePutModel(firstName, email, password, currentPassword, dob, location, numberOfFlings),
                getToken(), callback);
    }

    /**
     * The share of users that record sessions, as a number in [0, 1] sent as text.
     */
    public static void fetchAppseeValue(Callback<String> callback) {
        api.getAppSee(callback);
    }

    /**
     * A new public fling, sent from the user's last known position.
     */
    public static void createFling(String mediaType, String url, String text, Double y, Callback<FlingsCreateResponseModel> callback) {
        Media media = new Media();
        media.setType(mediaType);
        media.setUrl(url);
        media.setText(text);
        media.setY(y);
        Location location = new Location();
        location.setLat(PreferenceUtils.getFloat(context, "userLat"));
        location.setLng(PreferenceUtils.getFloat(context, "userLong"));
        api.createFling(new FlingsCreatePostModel(media, location), getToken(), callback);
    }

    /**
     * Marks a received fling as seen.
     */
    public static void setFlingSeen(int flingId, Callback<Response> callback) {
        api.updateFling(flingId, getToken(), callback);
    }

    /**
     * An upload slot for a file with the given extension, e.g. ".jpg".
     */
    public static void requestUploadLocation(String extension, Callback<UploadsResponseModel> callback) {
        api.createUpload(new UploadsPostModel(extension), getToken(), callback);
    }

    /**
     * Posts the file as a form upload to the slot's URL, with the form fields of the slot.
     */
    public static void uploadFile(String url, TypedString key, TypedString contentType, TypedString acl, TypedString awsKey,
                                  TypedString policy, TypedString signature, TypedFile file, Callback<Object> callback) {
        new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(gson))
                .build()
                .create(AmazonAPIInterface.class)
                .upload(key, contentType, acl, awsKey, policy, signature, file, callback);
    }

    public static void blockUser(String jid, Callback<Response> callback) {
        api.block(jid, getToken(), callback);
    }

    public static void unblockUser(String jid, Callback<Response> callback) {
        api.unBlock(jid, getToken(), callback);
    }

    /**
     * For calls whose answer nobody waits for.
     */
    static class IgnoringCallback<T> implements Callback<T> {

        @Override
        public void success(T t, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {
        }
    }
}
