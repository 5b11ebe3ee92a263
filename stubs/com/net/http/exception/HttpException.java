package com.net.http.exception;

/**
 * Stand-in (stubs/) for the HTTP library's failure: what went wrong with a request, with the HTTP
 * status code when the server answered one (0 when it never answered).
 */
public class HttpException extends Exception {

    public final int code;

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
