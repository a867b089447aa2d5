/*
 * Gives out the backend base URL through a callback after pinging the server, and builds the
 * convert and upload endpoint URLs on top of it. getBaseUrl sends a ping through the app's Volley
 * client. Whether the ping succeeds or fails, the callback receives the same base URL, and mIndex
 * flips between 0 and 1. The direct return value is null unless something inside getBaseUrl
 * throws. One shared instance holds mIndex and url across calls.
 */
package com.pridalor.anypdf.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.anypdf.services.interfaces.ICallBackS;
import com.pridalor.anypdf.services.interfaces.ICallBackSS;
import com.pridalor.anypdf.ui.global.AppController;

import logging.Logger;

/**
 * Resolves the server base URL by pinging the backend before handing it out.
 */
public class NetWorkManager {
    /**
     * Flips between 0 and 1 each time a ping reply or error arrives; it only picks which branch of
     * getBaseUrl runs.
     */
    int mIndex = 0;
    // A run or test on this machine sets -Dconversion.server.url (the stand-in in stubs/server).
    private static final String BASE_URL_PROD_1 = System.getProperty("conversion.server.url", "https://api.backend.example");
    private static final String BASE_URL_PROD_2 = "https://api.backend.example";
    /**
     * Appended to the base URL to form the ping address, e.g. base + "/anypdf/apps/test/".
     */
    public final String PING_URL = "/anypdf/apps/test/";

    /**
     * volatile lets the double-checked locking in get() publish a fully built instance to other
     * threads.
     */
    private static volatile NetWorkManager instance;

    String url = BASE_URL_PROD_1;

    boolean ping = false;

    /**
     * Return a single instance of this registry class
     *
     * @return instance
     */
    public static NetWorkManager get() {
        // The outer check skips locking once an instance exists; the inner check stops two threads
        // that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (NetWorkManager.class) {
                if (instance == null) {
                    instance = new NetWorkManager();
                }
            }
        }
        return instance;
    }

    /**
     * ping test server server to get connectedness.
     *
     * @param callBack
     */
    public String getBaseUrl(ICallBackSS callBack) {
        try {
            // Both branches ping the same address and deliver BASE_URL_PROD_1 on success or
            // failure; they differ only in the value mIndex takes next.
            if (mIndex == 0) {
                String pingUrl = BASE_URL_PROD_1 + PING_URL;
                isConnectedToThisServer(pingUrl, new ICallBackS() {
                    @Override
                    public String onCallBack(boolean b) {
                        if (b) {
                            mIndex = 1;
                            url = BASE_URL_PROD_1;
                            callBack.onCallBack(BASE_URL_PROD_1);
                        } else {
                            mIndex = 1;
                            url = BASE_URL_PROD_1;
                            callBack.onCallBack(BASE_URL_PROD_1);
                        }
                        return null;
                    }
                });
            } else if (mIndex == 1) {
                String pingUrl = BASE_URL_PROD_1 + PING_URL;
                isConnectedToThisServer(pingUrl, new ICallBackS() {
                    @Override
                    public String onCallBack(boolean b) {
                        if (b) {
                            mIndex = 0;
                            url = BASE_URL_PROD_1;
                            callBack.onCallBack(BASE_URL_PROD_1);
                        } else {
                            mIndex = 0;
                            callBack.onCallBack(BASE_URL_PROD_1);
                        }
                        return null;
                    }
                });
            }
            // The URL arrives later through callBack once the ping completes, so callers must not
            // use this null return.
            return null;
        }catch (Exception ex) {
            Logger.d("NetWorkManager",ex) ;
            // If anything in the try throws, the base URL is returned directly instead.
            return BASE_URL_PROD_1;
        }
    }

    /**
     * Get Url convert from other
     * @param iCallBackSS
     * @return
     */
    public String getFILE_CONVERT_URL(ICallBackSS iCallBackSS) {
     // Appends the convert path to whatever base URL arrives, e.g. base + "/anypdf/apps/getdoc/".
     // The return value is getBaseUrl's and is normally null.
     return getBaseUrl(new ICallBackSS() {
            @Override
            public void onCallBack(String s) {
                iCallBackSS.onCallBack(s + "/anypdf/apps/getdoc/");
            }
        });
    }

    /**
     * Upload and convert
     * @param iCallBackSS
     * @return
     */
    public String getFILE_UPLOAD_URL(ICallBackSS iCallBackSS) {
        // Same as the convert URL, but with "/anypdf/apps/getdocxtohtml/" appended to the base.
        return getBaseUrl(new ICallBackSS() {
            @Override
            public void onCallBack(String s) {
                iCallBackSS.onCallBack(s + "/anypdf/apps/getdocxtohtml/");
            }
        });
    }

    /**
     * Reports true for any successful response and false for an error response; the answer comes
     * on Volley's response callback, not from this method.
     */
    public void isConnectedToThisServer(String url, ICallBackS iCallBack) {

        final boolean[] isConnected = {false};
        try {
            final Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    isConnected[0] = true;
                    iCallBack.onCallBack(true);
                }
            };

            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isConnected[0] = false;
                    iCallBack.onCallBack(false);
                }
            };
            AppController.getInstance().getVolleyClient().ping(url, listener, errorListener);
        } catch (Exception ex) {
            Logger.d("NetWorkManager",ex) ;
            // Reports failure when the ping cannot even be queued, e.g. when the app controller or
            // Volley client call throws.
            if (iCallBack != null) iCallBack.onCallBack(false);
        }
    }
}
