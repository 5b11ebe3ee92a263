package com.b.a.b;

/**
 * Stand-in (stubs/) for the HTTP library's failure: what went wrong with a request, with the HTTP
 * status code when the server answered one (0 when it never answered).
 */
public class b extends Exception {

    public final int code;

    public b(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
