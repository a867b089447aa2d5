/*
 * Volley request that sends params as a JSON body and decodes the JSON reply into an instance of
 * the class given at construction; the listener receives that instance. Decoding goes through
 * Mapper, so unknown reply fields are ignored, and a decoding failure reaches the error listener
 * as a ParseError.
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

public class JacksonRequest<T> extends JsonRequest {
    /**
     * Target class for Jackson; each reply is decoded into a new instance of it.
     */
    private Class<T> mResponseType;

    public JacksonRequest(int method, String url,
                          Object params, Class<T> responseType,
                          Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        // A null params sends no body. Mapper.string also returns null when serialization fails,
        // so that case sends no body as well.
        super(method, url,
                params == null ? null : Mapper.string(params),
                listener, errorListener);

        mResponseType = responseType;
    }

    @Override
    public Map<String, String> getHeaders() {
        return Headers.headers();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes using the charset from Content-Type; falls back to PROTOCOL_CHARSET (UTF-8)
            // when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Bad JSON makes objectOrThrow throw, and the catch below delivers a ParseError.
            T parsed = Mapper.objectOrThrow(json, mResponseType);
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A decoding failure has already been logged and reported inside objectOrThrow, so bad
            // JSON is logged and reported twice before the ParseError is returned.
            Logger.d("JacksonRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            return Response.error(new ParseError(e));
        }
    }


}
