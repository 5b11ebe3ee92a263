package com.b.a.c.a;

import com.b.a.c.e;

/**
 * Stand-in (stubs/) for the HTTP library's callback. The client calls it on the main thread:
 * a() once the request starts, a(total, current, uploading) as a download goes on, then either
 * a(e) with the result or a(b, message) with the failure.
 */
public abstract class d<T> {

    public void a() {
    }

    public void a(long total, long current, boolean uploading) {
    }

    public abstract void a(e<T> result);

    public abstract void a(com.b.a.b.b error, String message);
}
