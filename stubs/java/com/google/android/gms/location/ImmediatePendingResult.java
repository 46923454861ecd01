/*
 * Stand-in for Play Services location (com.google.android.gms.location), which is not served.
 * The PendingResult the location stand-in returns: its result is known at once; a result
 * callback is called on the GoogleApiClient's looper, as Play Services does.
 */
package com.google.android.gms.location;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

class ImmediatePendingResult<R extends Result> extends PendingResult<R> {

    private final Handler handler;
    private final R result;
    private volatile boolean canceled;

    ImmediatePendingResult(Looper looper, R result) {
        this.handler = new Handler(looper);
        this.result = result;
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
