package com.net.http.request;

/**
 * Stand-in (stubs/) for the HTTP library's answer: result is the body text of a request or the
 * File of a download.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
