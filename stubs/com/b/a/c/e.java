package com.b.a.c;

/**
 * Stand-in (stubs/) for the HTTP library's answer: a is the result, the body text of a request or
 * the File of a download.
 */
public class e<T> {

    public final T a;

    public e(T result) {
        a = result;
    }
}
