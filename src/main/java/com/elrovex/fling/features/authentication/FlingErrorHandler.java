/*
 * Turns a Retrofit failure into user-facing text and an action. getMessage picks the text from the
 * failure kind and, for HTTP failures, from the parsed error body. The alert overloads then
 * compare that text with known resource strings to choose what happens. The result is a ban or
 * suspension dialog, a sign-out that reopens AuthActivity, or a plain dialog.
 */
package com.elrovex.fling.features.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.FlingErrorResponse;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.managers.AuthManager;
import com.elrovex.fling.network.api.FlingApi;

import retrofit.RetrofitError;

public class FlingErrorHandler {

    public static void alert(Context context, RetrofitError error) {
        alert(context, error, false);
    }

    public static void alert(Context context, RetrofitError error, boolean setToLaunchNextActivity) {

        if (context == null) return;

        String errorText = getMessage(context, error);

        // Routing depends on exact text, so a server error title equal to one of these strings
        // takes the same branch. The ban and suspension dialogs appear only when
        // setToLaunchNextActivity is true; otherwise those texts fall through to the plain dialog.
        if (setToLaunchNextActivity && errorText.equals(context.getString(R.string.error_you_are_baned))) {
            DialogManager.showBanDialog(context);

        } else if (setToLaunchNextActivity && errorText.equals(context.getString(R.string.error_you_are_suspended))) {
            // The body is parsed again because getMessage returns only text. getMessage produces
            // the suspended text from a ban that has a bannedUntil date.
            FlingErrorResponse errorResponse = (FlingErrorResponse)error.getBodyAs(FlingErrorResponse.class);

            DialogManager.showSuspendedDialog(context, errorResponse.getBan().getBannedUntil().getTime());

        } else  if (FlingApi.isLoggedIn() &&
                errorText.equals(context.getString(R.string.error_you_need_to_be_authenticated))) {

            // Runs only for a logged-in user. Local sign-in state is cleared, and AuthActivity is
            // brought to the front with CLEAR_TOP, which drops the activities above it.
            AuthManager.cleaningUpAfterSignout();


            Intent intent = new Intent(context, AuthActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);
        } else{
            DialogManager.show(context, errorText);
        }


    }

    /**
     * Always shows a plain dialog with the listener attached, with no ban, suspension or sign-out
     * routing.
     */
    public static void alert(Context context, RetrofitError error, DialogInterface.OnClickListener listener) {
        if (context != null) {
            DialogManager.show(context, getMessage(context, error), listener);
        }
    }



    public static String getMessage(Context context, RetrofitError error) {
        // Returns null for a null context.
        if (context == null) return null;

        // The unknown-error text is the default, kept for an unexpected kind, a null body or any
        // exception while parsing. Example: an HTTP body with no errors and a ban without
        // bannedUntil yields the banned text.
        String errorText = context.getString(R.string.error_unknown);
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            errorText = context.getString(R.string.error_network);
        } else if (error.getKind() == RetrofitError.Kind.HTTP) {
            try {
                FlingErrorResponse errorResponse = (FlingErrorResponse)error.getBodyAs(FlingErrorResponse.class);

                if (errorResponse != null && errorResponse.getErrors().size() > 0) {
                    errorText = errorResponse.getErrors().get(0).getTitle();
                } else if (errorResponse != null && errorResponse.getBan() != null) {
                    if (errorResponse.getBan().getBannedUntil() != null)
                        errorText = context.getString(R.string.error_you_are_suspended);
                    else

                        errorText = context.getString(R.string.error_you_are_baned);
                } else if (errorResponse != null && errorResponse.getMessage() != null) {
                    errorText = context.getString(R.string.error_you_need_to_be_authenticated);
                }
            } catch (Exception e) {
            }
        } else if (error.getKind() == RetrofitError.Kind.CONVERSION) {
            errorText = context.getString(R.string.error_conversion);
        }
        return errorText;
    }

}
