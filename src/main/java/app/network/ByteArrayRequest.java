package app.network;

import network.AuthFailureError;
import network.NetworkResponse;
import network.ParseError;
import network.Response;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import headers.HeaderHelper;

import networktoolbox.HttpHeaderParser;
import networktoolbox.JsonRequest;

import java.util.Map;

public class ByteArrayRequest extends JsonRequest<byte[]>
{
    /**
     * Make a request with an object sent as JSON and return the raw response bytes.
     *
     * @param method        the HTTP method to use
     * @param url           URL to send the request to
     * @param listener      Listener to receive the byte[] response
     * @param errorListener Listener to receive errors
     * @param body          object sent as JSON, or null for no body
     */
    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, Object body) {
        super(method, url, body == null ? null : JsonUtil.toJson(body), listener,
                errorListener);

        setShouldCache(false);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
            return Response.error(new ParseError(e));
        }
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return HeaderHelper.getHeaders();
    }


}
