package com.net.http.request.callback;

import com.net.http.exception.HttpException;
import com.net.http.request.ResponseInfo;

/**
 * Stand-in (stubs/) for the HTTP library's callback. The client calls it on the main thread:
 * onStart() once the request starts, onLoading(total, current, uploading) as a download goes on,
 * then either onSuccess(response) with the result or onFailure(error, message) with the failure.
 */
public abstract class RequestCallback<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean uploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> response);

    public abstract void onFailure(HttpException error, String message);
}
