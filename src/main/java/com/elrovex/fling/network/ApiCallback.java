package com.elrovex.fling.network;

import android.content.Context;
import android.widget.Toast;

import com.elrovex.fling.utils.ErrorMessages;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Callback of the API calls of the screens. A failure goes through handleError, which callers
 * override to react and which returns the text for the error; with callIndicator the text is also
 * shown to the user.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    private final Context context;
    private final boolean callIndicator;

    public ApiCallback(Context context, boolean callIndicator) {
        this.context = context;
        this.callIndicator = callIndicator;
    }

    @Override
    public void failure(RetrofitError error) {
        String message = handleError(error);
        if (callIndicator && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The text for the error, see ErrorMessages.getMessage.
     */
    public String handleError(RetrofitError error) {
        return ErrorMessages.getMessage(context, error);
    }
}
