/*
 * Uploads a document's bytes as a multipart request to a URL supplied by NetWorkManager and shows
 * the HTML that comes back. All work starts in the constructor: a new thread asks for the URL, and
 * its callback sends the request through the app's Volley client. A response is stored in
 * AppController and WebViewFragment is placed in the given container. An error dismisses the
 * MainActivity dialog and shows the conversion error message. A null data array makes the
 * constructor do nothing.
 */
package app.controller;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.pridalor.anypdf.network.requests.MultipartRequest;
import app.explorer.WebViewFragment;
import app.helpers.FragmentNavigator;
import dialog.MessageDialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import http.Headers;
import com.pridalor.anypdf.services.interfaces.ICallBackSS;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.anypdf.network.NetWorkManager;

import java.util.HashMap;
import java.util.Map;

public class ZipUploader {
    /**
     * Set before the thread starts and read by buildFileParts only when the URL callback fires.
     */
    private byte[] data;
    private String fileName;

    public ZipUploader(final FragmentManager frgmanager, final int fContainer, final AppCompatActivity activity, final Bundle bundle, String fileName, byte[] data) {
        if (data != null) {
            this.data = data;
            this.fileName = fileName;
            // This catch covers only creating and starting the thread; failures inside the
            // callbacks never reach it.
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetWorkManager.get().getFILE_UPLOAD_URL(new ICallBackSS() {
                            @Override
                            public void onCallBack(String url) {
                                AppController.getInstance().getVolleyClient().multipartRequest(1, url, new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {

                                        // Decoded with the platform default charset. The page is
                                        // kept in AppController, and the fragment gets an empty
                                        // Bundle.
                                        String html = new String(response.data);
                                        AppController.getInstance().setHtmlContent(html);
                                        new FragmentNavigator(frgmanager).replaceFragmentOfClass(WebViewFragment.class, new Bundle(), fContainer, true);

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        ((MainActivity) activity).dismissDialog();
                                        new MessageDialogFragment().showMessage(frgmanager, activity, true, null, activity.getString(R.string.conversion_server_error), null);
                                    }
                                }, buildHeaders(), buildFileParts());
                            }
                        });
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Builds one part under "file", named fileName and typed "image/jpeg" whatever its extension.
     * An exception leaves the map empty and is reported to Crashlytics.
     */
    private Map<String, MultipartRequest.DataPart> buildFileParts() {
        Map<String, MultipartRequest.DataPart> map = new HashMap<>();
        try {
            map.put("file", new MultipartRequest.DataPart(fileName, data, "image/jpeg"));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return map;
    }

    /**
     * Returns null if building the headers throws, and that null is passed straight to
     * multipartRequest.
     */
    private Map<String, String> buildHeaders() {
        try {
            return Headers.headers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
