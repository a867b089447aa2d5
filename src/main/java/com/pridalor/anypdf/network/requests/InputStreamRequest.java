/*
 * Volley request that sends params as a JSON body and hands the listener the raw response bytes
 * without parsing them. Headers come from Headers.headers(), and caching is turned off.
 */
package com.pridalor.anypdf.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.pridalor.firebase.reporting.PridaLorReporting;

import java.util.Map;

import http.Headers;
import logging.Logger;

public class InputStreamRequest extends JsonRequest<byte[]> {

    public InputStreamRequest(int method, String url,
                              Response.Listener<byte[]> listener,
                              Response.ErrorListener errorListener, Object params) {
        // A null params gives a null body, and so does a params that Mapper.string cannot
        // serialize.
        super(method, url,
                params == null ? null : Mapper.string(params),
                listener, errorListener);

        // Responses are neither served from Volley's cache nor written to it.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return Headers.headers();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body bytes pass through unchanged. Any failure is logged, reported when a
            // reporter exists, and delivered as a ParseError.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Logger.d("InputStreamRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            return Response.error(new ParseError(e));

        }
    }
}
