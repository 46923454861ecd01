/*
 * Replacement for nanotasks (com.nanotasks), which is not served.
 * Receives the outcome of a BackgroundWork on the main thread, with the Context the task was
 * started with.
 */
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {

    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
