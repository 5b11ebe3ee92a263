package com.net.http.request;

import java.net.HttpURLConnection;

/**
 * Stand-in (stubs/) for the HTTP library's handle of one running request; cancel() cancels it, after
 * which its callback hears nothing more.
 */
public class HttpHandler {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void attach(HttpURLConnection open) {
        connection = open;
    }

    public HttpURLConnection connectionOrNull() {
        return connection;
    }
}
