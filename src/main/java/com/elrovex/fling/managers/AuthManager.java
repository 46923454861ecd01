/*
 * Wraps the API's register, sign-in and sign-out calls so that local session state changes before
 * the caller's callback runs. After a successful register or sign-in, onAuthSuccess stores the
 * access token in Remember and on FlingApi, saves the registration data through UserManager and
 * tags Crashlytics with the user. The first-login flag is what tells the two apart. A successful
 * sign-out runs the cleanup, which wipes the database, downloads, notifications, stored
 * preferences and the token, then writes back a fixed set of flags and the gcm_id. Failures go
 * straight through to the caller's callback.
 */
package com.elrovex.fling.managers;

import com.crashlytics.android.Crashlytics;
import com.tumblr.remember.Remember;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.Counter;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.NotificationHelper;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthManager {

    /**
     * Crashlytics key set to true after registration and false after sign-in, so a crash report
     * shows whether the session began with a new account.
     */
    private static final String FIRST_LOGIN = "first_login";
    private static final String REMEBER_SUCCESS = "remeber_success";

    public static void registerUser(String email, String password, String firstName,
                                    String username, String dob, String gender,
                                    Callback<UniversalFlingApiModel> cb) {

        FlingApi.registerUser(email, password, firstName, username, dob, gender, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                // The token and user data are stored before cb.success, so the caller's callback
                // already runs with an authenticated FlingApi.
                onAuthSuccess(universalFlingApiModel);
                Crashlytics.setBool(FIRST_LOGIN, true);

                cb.success(universalFlingApiModel, response);
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });
    }

    public static void validateRegistration(String firstName,
                                            String dob, String gender, Callback<UniversalFlingApiModel> cb) {
        // Unlike registerUser, a success here stores no token or user data; the result is passed
        // on unchanged.
        FlingApi.validateRegistration(firstName, dob, gender, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                cb.success(universalFlingApiModel, response);
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });
    }


    public static void signIn(String email, String password, Callback<UniversalFlingApiModel> cb) {
        FlingApi.signIn(email, password, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                onAuthSuccess(universalFlingApiModel);
                Crashlytics.setBool(FIRST_LOGIN, false);


                cb.success(universalFlingApiModel, response);
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });
    }

    public static void signOut(final Callback<Response> cb) {
        FlingApi.signOut(new Callback<Response>() {
            @Override
            public void success(Response responseBody, Response response) {
                // Cleanup runs only when the server accepts the sign-out; on failure the local
                // session stays as it was and the caller gets the error.
                cleaningUpAfterSignout();
                cb.success(responseBody, response);
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });
    }

    /**
     * Order matters: the preserved flags and gcm_id are read before Remember.clear() and written
     * back after it, otherwise the clear would erase them.
     */
    public static void cleaningUpAfterSignout(){


        //clear the database and downloaded files
        if (FlingApp.getDbHelper().clearDatabase()) {
            // Downloaded files are deleted only when clearDatabase reports success.
            FlingDownloader2.getInstance().deleteAllFiles();
        }

        //clear notifications
        NotificationHelper.with(FlingApp.getContext()).cancelAll();

        //saved things that will be preserved after sign out
        String [] keysPreserved =
                new String[] {"APP_UPDATE_FIRST_TIME", "FOLLOWING_FIRST_TIME",
                        "REFLINGING_FIRST_TIME", "BLOCKING_FIRST_TIME",
                        "REPORTING_FIRST_TIME", "DELETING_FIRST_TIME",
                        "DISMISSING_CONVERSATION_TOOLTIP", "DELETING_CHAT_CONVERSATION"};

        // Read before the clear; if no id was stored this is null and nothing is restored at the
        // end.
        String gcm_id = Remember.getString("gcm_id",null);

        HashMap<String,Boolean> prefs = new HashMap<>();
        for (String key: keysPreserved){
            // A key that was never saved reads as true here, so it is written back as true; for
            // example an unset "FOLLOWING_FIRST_TIME" ends up stored as true after sign-out.
            prefs.put(key, Remember.getBoolean(key,true));
        }

        //clear saved things
        FlingApi.clearToken();
        // Wipes every stored key, including the access_token written by onAuthSuccess.
        Remember.clear();
        FlingApp.doUnbindAndEndService();
        Mixpanel.reset(FlingApp.getContext());
        Counter.clearSessionCounter();
        FlingDownloader2.getInstance().cancelAll();

        Crashlytics.log("User logged out");


        //make previously saved things to stick
        for (String key: keysPreserved){
            // Writes each preserved flag back with the value captured before the clear.
            Remember.putBoolean(key, prefs.get(key));
        }

        //restore the previously saved gcm_id
        if (gcm_id != null ) {
            Remember.putString("gcm_id", gcm_id);
        }

    }


    public static void resetPassword(String email, Callback<Response> cb) {
        // The caller's callback goes straight to the API, and no local state changes on either
        // outcome.
        FlingApi.resetPassword(email, cb);
    }

    public static void registerAndroidDeviceSync(String obj) {
        // A null id skips the API call.
        if (obj != null) {
            FlingApi.registerAndroidDeviceSync(obj);
        }
    }

    public static void unregisterAndroidDevice(String objId) {
        // A null id skips the API call.
        if (objId != null) {
            FlingApi.unregisterAndroidDevice(objId, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    private static void onAuthSuccess(UniversalFlingApiModel universalFlingApiModel) {
        // Needs a model that carries both oauth and registration data; the token goes to Remember
        // for later sessions and to FlingApi for the requests that follow.
        String token = universalFlingApiModel.getOauth().getAccessToken();
        UserManager.saveNewRegistrationData(
                universalFlingApiModel.getRegistrationData()
        );

        Remember.putString("access_token", token);
        FlingApi.setToken(token);

        registerUserToCrashyltics(universalFlingApiModel.getRegistrationData());

    }

    public static void registerUserToCrashyltics(DBRegistrationData data) {
        Crashlytics.setUserEmail(data.getEmail());
        // The user's jid, not the email, is the identifier Crashlytics groups reports under.
        Crashlytics.setUserIdentifier(data.getJid());
        Crashlytics.setUserName(data.getUsername());
    }
}
