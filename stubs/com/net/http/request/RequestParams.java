package com.net.http.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the HTTP library's request parameters: addParam(name, value) adds one form field,
 * sent in the order added.
 */
public class RequestParams {

    private final List<String[]> fields = new ArrayList<String[]>();

    public void addParam(String name, String value) {
        fields.add(new String[] {name, value});
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public String encode() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] field : fields) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
