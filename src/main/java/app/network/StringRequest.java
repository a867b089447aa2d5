/*
 * A string request that differs from its base only by sending the headers HeaderHelper supplies,
 * the same ones the byte-array and multipart requests send.
 */
package app.network;

import network.AuthFailureError;
import network.Response;

import headers.HeaderHelper;

import networktoolbox.BaseStringRequest;

import java.util.Map;

public class StringRequest extends BaseStringRequest {
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HeaderHelper.getHeaders();
    }

}
