package com.b.a.c.b;

/**
 * Stand-in (stubs/) for the HTTP library's request settings: a_2 is the request method.
 */
public class c_2 {

    public enum a_2 {
        GET, POST
    }
}
