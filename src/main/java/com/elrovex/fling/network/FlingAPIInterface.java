/*
 * Declares the app's REST API under /api/v2 for Retrofit 1, grouped by resource: conversations,
 * replies, favourites, flings, passwords, registrations, devices, uploads, blocks, users and OAuth
 * tokens. Most calls take the Authorization header value as an argument, so the caller supplies
 * the token on every request. Many endpoints come in two forms. One is synchronous and returns a
 * model or a raw Response, and the other is asynchronous with a trailing Callback. Listings are
 * paged either by page and limit query values or by following a next_href link through a raw path.
 */
package com.elrovex.fling.network;

import com.elrovex.fling.network.models.AndroidRegisterPostModel;
import com.elrovex.fling.network.models.ConversationsIndexResponseModel;
import com.elrovex.fling.network.models.FavouritesCreateResponseModel;
import com.elrovex.fling.network.models.FavouritesResponseModel;
import com.elrovex.fling.network.models.FlingsCreatePostModel;
import com.elrovex.fling.network.models.FlingsCreateResponseModel;
import com.elrovex.fling.network.models.FlingsDeletedIndexResponseModel;
import com.elrovex.fling.network.models.FlingsIndexResponseModel;
import com.elrovex.fling.network.models.OauthPostModel;
import com.elrovex.fling.network.models.PasswordsPostModel;
import com.elrovex.fling.network.models.PrivateRepliesCreatePostModel;
import com.elrovex.fling.network.models.PrivateRepliesCreateResponseModel;
import com.elrovex.fling.network.models.PrivateRepliesDeletedIndexResponseModel;
import com.elrovex.fling.network.models.PrivateRepliesIndexResponseModel;
import com.elrovex.fling.network.models.RegistrationsOauthResponseModel;
import com.elrovex.fling.network.models.RegistrationsPostModel;
import com.elrovex.fling.network.models.UploadsPostModel;
import com.elrovex.fling.network.models.UploadsResponseModel;
import com.elrovex.fling.network.models.UserGetResponseModel;
import com.elrovex.fling.network.models.UserUpdatePutModel;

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

public interface FlingAPIInterface {
    /**
     * In the synchronous form, Retrofit 1 runs the request on the calling thread and returns the
     * converted body, so it must be called off the Android main thread. The Callback overload
     * below is queued on Retrofit's executor and returns void.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v2/appsee")
    String getAppSee();

    @Headers("Content-Type: application/json")
    @GET("/api/v2/appsee")
    void getAppSee(Callback<String> callback);

    /**
     * Conversations
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v2/conversations")
    ConversationsIndexResponseModel getConversations(@Query("page") int page, @Query("limit") int limit, @Header("Authorization") String token);

    /**
     * Without page or limit query values, the server's defaults decide which page comes back.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v2/conversations")
    ConversationsIndexResponseModel getConversations(@Header("Authorization") String token);

    @Headers("Content-Type: application/json")
    @GET("/api/v2/conversations")
    void getConversations(@Header("Authorization") String token, Callback<ConversationsIndexResponseModel> callback);

    /**
     * Follows a pagination link from an earlier response. With encode = false the string goes into
     * the URL unescaped, so slashes and any query string it carries survive. A leading slash in
     * the value would double the one in the template.
     */
    @Headers("Content-Type: application/json")
    @GET("/{next_href}")
    ConversationsIndexResponseModel getConversations(@Path(value = "next_href", encode = false) String nextHref, @Header("Authorization") String token);

    /**
     * Sends only page, leaving the page size to the server.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v2/conversations")
    ConversationsIndexResponseModel getConversations(@Query("page") int page, @Header("Authorization") String token);
    /**
     * End block
     */

    /**
     * Private Replies
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/replies")
    void createPrivateReply(@Body PrivateRepliesCreatePostModel model, @Header("Authorization") String token, Callback<PrivateRepliesCreateResponseModel> callback);

    /**
     * The reply id goes only into the path.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v2/replies/{id}")
    void updatePrivateReply(@Path("id") int id, @Header("Authorization") String token, Callback<String> callback);

    @DELETE("/api/v2/replies/{id}")
    @Headers("Content-Type: application/json")
    void deletePrivateReply(@Path("id") int id, @Header("Authorization") String token, Callback<String> callback);

    /**
     * Paged listing sent as a conditional request through If-Modified-Since. A 304 reply reaches
     * Callback.failure, because Retrofit 1 treats any status outside 200 to 299 as an error.
     */
    @GET("/api/v2/replies")
    void getPrivateReplies(@Query("page") int page, @Query("limit") int limit, @Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince, Callback<PrivateRepliesIndexResponseModel> callback);

    /**
     * Same paging and conditional header as the listing above, but for replies the server reports
     * as deleted.
     */
    @GET("/api/v2/replies/deleted")
    void getDeletedPrivateReplies(@Query("page") int page, @Query("limit") int limit, @Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince, Callback<PrivateRepliesDeletedIndexResponseModel> callback);
    /**
     * End private replies block
     */

    /**
     * Favourites
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/favourites/{user_id}")
    void createFavourite(@Path("user_id") int id, @Header("Authorization") String token, Callback<FavouritesCreateResponseModel> callback);

    /**
     * Using Response as the callback type hands back the raw HTTP response without body
     * conversion.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/api/v2/favourites/{user_id}")
    void deleteFavourite(@Path("user_id") int id, @Header("Authorization") String token, Callback<Response> callback);

    /**
     * Lists the user's favourites in one call, with no paging parameters.
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v2/favourites")
    void getFavourites(@Header("Authorization") String token, Callback<FavouritesResponseModel> callback);

    /**
     * Overloads the int form by parameter type: a String argument picks this method, which fills
     * the same path position with a jid instead of a numeric id.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/favourites/{user_jid}")
    void createFavourite(@Path("user_jid") String jid, @Header("Authorization") String token, Callback<Response> callback);

    /**
     * A String argument selects this jid form over the int form above; both delete through the
     * same path position.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/api/v2/favourites/{user_jid}")
    void deleteFavourite(@Path("user_jid") String jid, @Header("Authorization") String token, Callback<Response> callback);
    /**
     * End favourites block
     */

    /**
     * Flings
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/flings")
    void createFling(@Body FlingsCreatePostModel model, @Header("Authorization") String token, Callback<FlingsCreateResponseModel> callback);

    /**
     * The fling id goes only into the path, and the raw Response comes back to the callback.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v2/flings/{id}")
    void updateFling(@Path("id") int id, @Header("Authorization") String token, Callback<Response> callback);

    /**
     * Deletes by numeric id and returns the raw Response to the callback.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/api/v2/flings/{id}")
    void deleteFling(@Path("id") int id, @Header("Authorization") String token, Callback<Response> callback);

    /**
     * Paged, conditional listing of deleted flings. A 304 reply arrives through failure, as with
     * the other If-Modified-Since calls.
     */
    @GET("/api/v2/flings/deleted")
    void getDeletedFlings(@Query("page") int page, @Query("limit") int limit, @Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince, Callback<FlingsDeletedIndexResponseModel> callback);

    /**
     * The int parameter, though named limit, is sent as the from query value.
     */
    @GET("/api/v2/flings")
    void getFlings(@Query("from") int limit, @Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince, Callback<FlingsIndexResponseModel> callback);

    /**
     * Sends no query values, so the server picks the range.
     */
    @GET("/api/v2/flings")
    void getFlings(@Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince, Callback<FlingsIndexResponseModel> callback);

    /**
     * Synchronous raw form: it returns the unconverted Response, so the caller reads the status
     * and body itself and must stay off the main thread.
     */
    @GET("/api/v2/flings")
    Response getFlings(@Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince);

    /**
     * As in the async form, the int named limit is sent as from.
     */
    @GET("/api/v2/flings")
    Response getFlings(@Query("from") int limit, @Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince);

    /**
     * Both values become query parameters; for example, limit 20 and from 40 send limit=20 and
     * from=40.
     */
    @GET("/api/v2/flings")
    Response getFlings(@Query("limit") int limit, @Query("from") int from, @Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince);

    /**
     * Synchronous, unpaged listing of deleted flings, returned as a raw Response.
     */
    @GET("/api/v2/flings/deleted")
    Response getDeletedFlings(@Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince);

    /**
     * Raw synchronous follow-up of a next_href link, unescaped like the conversations version and
     * still conditional on If-Modified-Since.
     */
    @Headers("Content-Type: application/json")
    @GET("/{next_href}")
    Response getFlings(@Path(value = "next_href", encode = false) String nextHref, @Header("Authorization") String token, @Header("If-Modified-Since") String modifiedSince);


    /**
     * Reports a fling by id; unlike most calls here, it sets no Content-Type header.
     */
    @POST("/api/v2/flings/{id}/report")
    void report(@Path("id") int id, @Header("Authorization") String token, Callback<Response> callback);
    /**
     * End flings block
     */

    /**
     * Passwords
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/passwords")
    void resetPassword(@Body PasswordsPostModel postModel, Callback<Response> callback);
    /**
     * End password block
     */

    /**
     * Registrations
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/registrations")
    void registerUser(@Body RegistrationsPostModel regPostModel, Callback<RegistrationsOauthResponseModel> callback);
    /**
     * End registrations block
     */

    /**
     * Android device
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/android/devices")
    Response registerForPush(@Body AndroidRegisterPostModel model, @Header("Authorization") String header);

    /**
     * The device id goes into the path, and the reply comes back as a String.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/api/v2/android/devices/{device_id}")
    void unRegisterFromPush(@Path("device_id") String deviceId, @Header("Authorization") String header, Callback<String> callback);
    /**
     * End android device block
     */

    /**
     * Uploads
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/uploads")
    void createUpload(@Body UploadsPostModel uploadsPostModel, @Header("Authorization") String token, Callback<UploadsResponseModel> callback);
    /**
     * End uploads block
     */

    /**
     * Blocks
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/users/{user_jid}/block")
    void block(@Path("user_jid") String jid, @Header("Authorization") String token, Callback<Response> callback);

    /**
     * Uses the same path as block above; only the HTTP method tells blocking and unblocking apart.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/api/v2/users/{user_jid}/block")
    void unBlock(@Path("user_jid") String jid, @Header("Authorization") String token, Callback<Response> callback);

    /**
     * Removes the conversation with the given jid.
     */
    @Headers("Content-Type: application/json")
    @DELETE("/api/v2/conversations/{jid}")
    void deleteConversation(@Path("jid") String jid, @Header("Authorization") String token, Callback<Response> callback);
    /**
     * End blocks block
     */

    /**
     * Users
     */
    @GET("/api/v2/users/me")
    void getUser(@Header("Authorization") String token, @Header("If-None-Match") String tag, Callback<UserGetResponseModel> callback);

    /**
     * Works alongside getUser above, which sends If-None-Match so the server can report an
     * unchanged profile; that 304 also reaches the callback as a failure.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v2/users/me")
    void updateUser(@Body UserUpdatePutModel model, @Header("Authorization") String token, Callback<Response> callback);
    /**
     * End users block
     */

    /**
     * OAuth tokens
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/oauth/token")
    void signIn(@Body OauthPostModel oauthPostModel, Callback<RegistrationsOauthResponseModel> callback);

    /**
     * Takes only the current token, while signIn above sends no Authorization header because it is
     * the call that yields one.
     */
    @DELETE("/api/v2/oauth/token")
    void signOut(@Header("Authorization") String token, Callback<Response> callback);
    /**
     * End oauth blocks block
     */
}
