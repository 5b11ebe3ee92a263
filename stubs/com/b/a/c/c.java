package com.b.a.c;

import java.net.HttpURLConnection;

/**
 * Stand-in (stubs/) for the HTTP library's handle of one running request; a() cancels it, after
 * which its callback hears nothing more.
 */
public class c {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void a() {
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
