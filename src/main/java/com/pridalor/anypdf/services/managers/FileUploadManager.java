/*
 * Uploads a byte array as a multipart POST and, when the reply arrives, stores the response text
 * and shows the result fragment. The constructor does all the work: it starts a background thread
 * that asks NetWorkManager for the upload URL, then queues a multipart request with form values
 * from RequestParams and a single file part. The success listener keeps the response body in
 * AppController and navigates to UploadResultFragment in the given container. The error listener
 * logs the error and shows a server-error message dialog. Both fields are set before the thread
 * starts and are read only by the part builder.
 */
package com.pridalor.anypdf.services.managers;

import dialog.MessageDialogFragment;
import fragments.UploadResultFragment;

import navigation.FragmentNavigator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.network.NetWorkManager;
import com.pridalor.anypdf.network.requests.MultipartRequest;
import com.pridalor.anypdf.services.interfaces.ICallBackSS;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.firebase.reporting.PridaLorReporting;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;
import params.RequestParams;

public class FileUploadManager
{
    private byte[] mFile;
    private String mMineType;

    /**
     * Uploads the file data and shows the result fragment in the given container
     */
    public FileUploadManager(final FragmentManager manager, final int containerViewId,
                             final AppCompatActivity context, final Bundle bundle, String file, byte[] data)
    {
        // With null data the constructor returns at once, so no thread starts and no upload,
        // fragment or dialog follows.
        if (data == null)
        {
            return;
        }
        mFile = data;
        // The file string becomes the first DataPart argument, while the part's content type is
        // fixed separately as image/jpeg.
        mMineType = file;
        // This catch only sees exceptions thrown while creating or starting the thread; failures
        // inside run() or the listeners never reach it.
        try
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    NetWorkManager.get().getFILE_UPLOAD_URL(new ICallBackSS()
                    {
                        @Override
                        public void onCallBack(String FILE_UPLOAD_URL)
                        {
                            // The form values and file part are built only here, after the upload
                            // URL has arrived, from the fields set in the constructor.
                            AppController.getInstance().getRequestManager().multipartRequest(Request.Method.POST, FILE_UPLOAD_URL, new Response.Listener<NetworkResponse>() {

                                @Override
                                public void onResponse(NetworkResponse response) {
                                    // The body bytes are decoded with the platform default charset
                                    // before being stored as the upload result.
                                    String something = new String(response.data);
                                    AppController.getInstance().setUploadResult(something);
                                    FragmentNavigator navigator = new FragmentNavigator(manager);
                                    // A null bundle is replaced by an empty one, so the result
                                    // fragment always receives an arguments object.
                                    Bundle args = (bundle != null) ? bundle : new Bundle();
                                    navigator.showFragmentClass(UploadResultFragment.class,args,containerViewId,true);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Errors are logged and shown as the server error; no result
                                    // fragment is shown.
                                    Logger.d(FileUploadManager.class.getSimpleName(),error);
                                    new MessageDialogFragment().showMessage(manager, context, true, null, context.getString(R.string.conversion_server_error), null);
                                }
                            }, uploadValuesParams(), uploadFileParams());

                        }
                    });
                }
            }).start();
        }
        catch (final Exception e)
        {
            Logger.d(FileUploadManager.class.getSimpleName(), e);
        }
    }

    /******
     * submit params to the call upload
     ****/

    private Map<String, MultipartRequest.DataPart> uploadFileParams()
    {
        Map<String, MultipartRequest.DataPart> m = new HashMap<String, MultipartRequest.DataPart>();
        try
        {
            // The map holds exactly one entry, under the key file.
            m.put("file", new MultipartRequest.DataPart(mMineType, mFile, "image/jpeg"));
        }
        catch (Exception e)
        {
            Logger.d(FileUploadManager.class.getSimpleName(), e);
        PridaLorReporting reporting = PridaLorReporting.get();
        if(null != reporting)
            reporting.report(e);
        }

        // If building the part throws, the failure is logged and reported, and an empty map is
        // returned.
        return m;
    }


    private Map<String, String> uploadValuesParams()
    {
        try
        {

            return RequestParams.getValues();
        }
        catch (AuthFailureError authFailureError)
        {
            Logger.d(FileUploadManager.class.getSimpleName(), authFailureError);
        }
        // On AuthFailureError this returns null, and that null is what gets passed as the
        // request's form values.
        return null;
    }

}
