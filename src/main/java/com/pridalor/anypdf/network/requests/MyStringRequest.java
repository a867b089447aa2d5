/*
 * Volley StringRequest that differs only in sending the headers from Headers.headers(). Both
 * constructors pass their arguments to StringRequest unchanged, and StringRequest still decodes
 * the response text.
 */
package com.pridalor.anypdf.network.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import http.Headers;

public class MyStringRequest extends StringRequest {

    public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return Headers.headers();
    }

    /**
     * Volley's StringRequest constructor that takes only a URL issues a GET.
     */
    public MyStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
