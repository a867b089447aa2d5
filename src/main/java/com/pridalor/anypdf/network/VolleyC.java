/*
 * Wraps one Volley RequestQueue and builds the app's typed requests: a Jackson-mapped count-use
 * call, a byte download, a multipart upload and a POST ping. Each method sets a retry policy on
 * its request and adds it to the shared queue, and Volley later calls the listener or error
 * listener that was passed in. Download and upload requests carry tags, so they can be cancelled
 * as a group with RequestQueue.cancelAll(tag).
 */
package com.pridalor.anypdf.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.pridalor.anypdf.network.pojos.requests.RequestCountUse;
import com.pridalor.anypdf.network.pojos.responses.ResponseCountUse;
import com.pridalor.anypdf.network.requests.InputStreamRequest;
import com.pridalor.anypdf.network.requests.JacksonRequest;
import com.pridalor.anypdf.network.requests.MultipartRequest;
import com.pridalor.anypdf.network.requests.MyStringRequest;

import java.util.Map;

public class VolleyC {

  public static final String TAG_MULTIPART_REQUEST = "TAG_MULTIPART_REQUEST";
  public static final String TAG_GET_FILE_IN_BYTES = "TAG_GET_FILE_IN_BYTES";

  private RequestQueue mRequestQueue;
  /**
   * Timeout in milliseconds for the data requests. With DefaultRetryPolicy(MS, 1, 1f) there is one
   * retry, and the 1f backoff adds the current timeout to itself, so the retry waits 180000 ms.
   */
  private static final int MS = 90000;

  public VolleyC(RequestQueue requestQueue) {
    mRequestQueue = requestQueue;
  }

  public void countUse(final int method, String url, RequestCountUse requestCountUse,
                       Response.Listener<ResponseCountUse> listener, Response.ErrorListener errorListener) {
    final Request request = new JacksonRequest<>(method, url, requestCountUse,
            ResponseCountUse.class, listener, errorListener);
    // The Jackson request serializes requestCountUse and maps the reply to ResponseCountUse.
    request.setRetryPolicy(
            new DefaultRetryPolicy(MS, 1, 1f));
    mRequestQueue.add(request);
  }

  public void getFileInBytes(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, final Object body) {
    final Request request
        = new InputStreamRequest(method, url, listener, errorListener, body);
    request.setRetryPolicy(
        new DefaultRetryPolicy(MS, 1, 1f));
    request.setTag(TAG_GET_FILE_IN_BYTES);
    mRequestQueue.add(request);
  }


  public void multipartRequest(int method, String mUrl, Response.Listener<NetworkResponse> networkResponseListener, Response.ErrorListener errorListener, final Map<String, String> params, final Map<String, MultipartRequest.DataPart> data) {
    final Request request = new MultipartRequest(method, mUrl, networkResponseListener, errorListener, params, data);
    request.setRetryPolicy(
        new DefaultRetryPolicy(MS, 1, 1f));
    request.setTag(TAG_MULTIPART_REQUEST);
    mRequestQueue.add(request);
  }

  /**
   * Ping test server to test connection.
   * @param url
   * @param listener
   * @param errorListener
   */
  public void ping(String url,Response.Listener<String> listener, Response.ErrorListener errorListener){
    // The ping is sent as a POST.
    final Request request = new MyStringRequest(Request.Method.POST, url, listener, errorListener);

    request.setRetryPolicy(
        new DefaultRetryPolicy(2000,1,1f));
    mRequestQueue.add(request);
  }

  public RequestQueue getRequestQueue() {
    return mRequestQueue;
  }

  public void clearCash(){
    // Does nothing when the queue was constructed as null.
    if(mRequestQueue != null){
      // Clears only Volley's response cache; queued and running requests are left as they are.
      mRequestQueue.getCache().clear();  // flush responses cache
    }
  }

}
