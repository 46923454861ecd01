package com.elrovex.fling.utils;

import android.content.Context;

import com.elrovex.fling.R;
import com.elrovex.fling.network.models.Errors;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Texts shown for failed API calls.
 */
public class ErrorMessages {

    /**
     * Every error of the body, one per line, e.g. "Email has already been taken". Errors under
     * "base" are shown without a field name.
     */
    public static String toMessage(Errors errors) {
        StringBuilder message = new StringBuilder();
        if (errors.getErrors() != null) {
            for (Map.Entry<String, List<String>> field : errors.getErrors().entrySet()) {
                for (String error : field.getValue()) {
                    if (message.length() > 0) {
                        message.append('\n');
                    }
                    message.append(fieldMessage(field.getKey(), error));
                }
            }
        }
        return message.toString();
    }

    /**
     * The first error of the body only; an empty text when it has none.
     */
    public static String fromErrors(Errors errors) {
        if (errors.getErrors() != null) {
            for (Map.Entry<String, List<String>> field : errors.getErrors().entrySet()) {
                if (!field.getValue().isEmpty()) {
                    return fieldMessage(field.getKey(), field.getValue().get(0));
                }
            }
        }
        return "";
    }

    /**
     * The default text, or a more specific one: the network text when the server was not reached,
     * the authorization text for 401/403, the body's errors for 422 and the server text for 5xx.
     */
    public static String getMessage(Context context, RetrofitError error) {
        String message = context.getString(R.string.retrofit_error_default_msg);
        switch (error.getKind()) {
            case NETWORK:
                message = context.getString(R.string.retrofit_error_network);
                break;
            case HTTP:
                Response response = error.getResponse();
                if (response != null) {
                    if (response.getStatus() == 401 || response.getStatus() == 403) {
                        message = context.getString(R.string.retrofit_error_authorization);
                    } else if (response.getStatus() == 422) {
                        Errors errors = (Errors) error.getBodyAs(Errors.class);
                        if (errors != null) {
                            message = toMessage(errors);
                        }
                    } else if (response.getStatus() >= 500 && response.getStatus() < 600) {
                        message = context.getString(R.string.retrofit_error_server);
                    }
                }
                break;
            default:
                break;
        }
        return message;
    }

    private static String fieldMessage(String field, String error) {
        if ("base".equals(field)) {
            return error;
        }
        String name = field.replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1) + " " + error;
    }
}
