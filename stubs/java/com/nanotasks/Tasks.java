/*
 * Replacement for nanotasks (com.nanotasks), which is not served.
 * Runs a BackgroundWork on a background thread, then calls the Completion on the main thread:
 * onSuccess with the result, or onError with the exception the work threw.
 */
package com.nanotasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Tasks {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "nanotasks-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private Tasks() {
    }

    public static <T> void executeInBackground(final Context context, final BackgroundWork<T> backgroundWork,
                                               final Completion<T> completion) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = backgroundWork.doInBackground();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onSuccess(context, result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onError(context, e);
                        }
                    });
                }
            }
        });
    }
}
