package com.net.http.request.client;

/**
 * Stand-in (stubs/) for the HTTP library's request settings: HttpMethod is the request method.
 */
public class RequestMethod {

    public enum HttpMethod {
        GET, POST
    }
}
