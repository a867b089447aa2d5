package app.controller;

import android.os.Bundle;

import androidx.fragment.app.n_2;

import app.network.MultipartRequest;
import app.explorer.WebViewFragment;
import app.helpers.FragmentNavigator;

import c1.a_2;
import c1.k_2;
import c1.p_2;
import c1.u_2;

import headers.HeaderHelper;
import callbacks.UrlListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.ui.global.AppController;
import api.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class ZipUploader {
    private byte[] data;
    private String fileName;

    public ZipUploader(final n_2 frgmanager, final int fContainer, final androidx.appcompat.app.e_2 activity, final Bundle bundle, String fileName, byte[] data) {
        if (data != null) {
            this.data = data;
            this.fileName = fileName;
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.getInstance().requestUrl(new UrlListener() {
                            @Override
                            public void onUrl(String url) {
                                AppController.getInstance().getRequestQueue().request(1, url, new p_2.b_2<k_2>() {
                                    @Override
                                    public void a(k_2 response) {

                                        String html = new String(response.a);
                                        AppController.getInstance().setHtml(html);
                                        new FragmentNavigator(frgmanager).replaceFragmentOfClass(WebViewFragment.class, new Bundle(), fContainer, true);

                                    }
                                }, new p_2.a_2() {
                                    @Override
                                    public void a(u_2 error) {
                                        error.printStackTrace();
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


    private Map<String, MultipartRequest.FilePart> buildFileParts() {
        Map<String, MultipartRequest.FilePart> map = new HashMap<>();
        try {
            map.put("file", new MultipartRequest.FilePart(fileName, data, "image/jpeg"));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return map;
    }

    private Map<String, String> buildHeaders() {
        try {
            return HeaderHelper.getHeaders();
        } catch (a_2 e) {
            e.printStackTrace();
        }
        return null;

    }
}
