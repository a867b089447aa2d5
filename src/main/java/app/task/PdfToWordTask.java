/*
 * Converts a PDF into a Word document by sending its text to a remote conversion service and
 * saving the returned bytes under the Download folder. onPreExecute shows a progress dialog and
 * locks the screen to portrait. doInBackground extracts and Base64-encodes the text, asks
 * NetWorkManager for the service URL and issues the request through the Volley client, whose
 * listeners handle the result. Each result and error path there and in the catch block restores
 * sensor orientation and logs an analytics event. The activity must be a MainActivity, since it is
 * cast to one throughout.
 */
package app.task;

import listeners.DialogCallback;
import com.pridalor.anypdf.services.interfaces.ICallBackSS;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.controller.AnalyticsLogger;
import app.controller.FileOpener;
import app.explorer.FileExplorerFragment;
import app.helpers.AppActions;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.network.pojos.requests.RequestPDFToWord;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.anypdf.utils.FileUtils;
import app.docs.DocsUtil;

import dialog.MessageDialogFragment;

import prefs.PrefsHelper;
import com.pridalor.anypdf.network.NetWorkManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PdfToWordTask extends AsyncTask<File, Integer, String> {

    private AnalyticsLogger tracker;
    private FirebaseAnalytics analytics;
    /**
     * Set when the response is saved and read later by the OPEN dialog callback, so it must
     * outlive doInBackground.
     */
    File outputFile = null;
    private AppCompatActivity activity;
    private AppCompatActivity mainActivity;

    public PdfToWordTask(AppCompatActivity activity, AnalyticsLogger tracker, FirebaseAnalytics analytics) {
        super();
        this.tracker = tracker;
        this.analytics = analytics;
        this.activity = activity;
        this.mainActivity=activity;
        if (activity instanceof MainActivity) ((MainActivity) activity).setConverter(this);
    }

    @Override
    protected String doInBackground(File... file) {
        // Only the extracted text is sent, not the PDF bytes: it is encoded as UTF-8 and then
        // Base64 with the DEFAULT flag, which wraps lines.
        String pdfText = FileUtils.extractTextFromPdf(file[0], null);
        byte[] data = new byte[0];
        try {
            data = pdfText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encode = Base64.encodeToString(data, Base64.DEFAULT);
        try {
            // The request is built inside the URL callback, so it is sent only once NetWorkManager
            // supplies the address.
            NetWorkManager.get().getFILE_CONVERT_URL(new ICallBackSS() {
                @Override
                public void onCallBack(String url) {
                    AppController.getInstance().getVolleyClient().getFileInBytes(1, url, new Response.Listener<byte[]>() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onResponse(byte[] response) {
                            // A null or zero-length body counts as a failed conversion and goes to
                            // the else branch.
                            if (response != null && response.length > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("action", 0);
                                // A PDF picked with the system picker leaves no fragment on screen.
                                Fragment current = AppActions.findCurrentFragment(activity);
                                if (current != null) current.setArguments(bundle);
                                ((MainActivity) activity).getDescriptionView().setText(activity.getString(R.string.mode, "View any file"));
                                ((MainActivity) activity).getDescriptionView().setAnimation(null);

                                File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Download/");
                                // If the folder neither exists nor can be created, the user is
                                // told, orientation is unlocked and the error is logged before
                                // returning without saving.
                                if (dir.exists() || dir.mkdirs()) {
                                    outputFile = new File(dir.getAbsolutePath() + File.separator + DocsUtil.createTimestampedDocxName());
                                } else {
                                    Toast.makeText(activity, "Fail to create download folder ", Toast.LENGTH_LONG).show();
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    tracker.logItemSelected(analytics, "TAG_ERROR_PDF_TO_WORD","","");
                                    return;
                                }
                                try {
                                    // createNewFile makes an empty file first, then the bytes are
                                    // written into it; an IOException from either step logs the
                                    // error event and skips the toast and OPEN dialog.
                                    outputFile.createNewFile();
                                    FileUtils.writeBytesToFile(response, outputFile.getName(), outputFile);
                                    Toast.makeText(mainActivity, "File save to: " + Environment.getExternalStorageDirectory() + "/Download/", Toast.LENGTH_LONG).show();
                                    tracker.logItemSelected(analytics, "TAG_DONE_PDF_TO_WORD","","");
                                    new MessageDialogFragment().showMessage(activity.getSupportFragmentManager(), activity, false, "OPEN", "File save to: " + Environment.getExternalStorageDirectory() + "/Download/", new DialogCallback() {
                                        @Override
                                        public void onResult(boolean status, Dialog dialog) {
                                            // Only a positive result opens the file; for
                                            // non-premium users it also raises the SP_IN_APP
                                            // counter in preferences by one.
                                            if (status) {
                                                if (!AppController.getInstance().isPremium()) {
                                                    PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP, PrefsHelper.getInt(AppController.getInstance(),AppConst.SP_IN_APP) + 1);
                                                }
                                                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                                                // The file explorer fragment is passed to FileOpener
                                                // when it is the one in the container, otherwise
                                                // null; type 3 and R.id.fragment_container are used
                                                // either way.
                                                if (fragment instanceof FileExplorerFragment) {
                                                    new FileOpener((FileExplorerFragment) fragment, 3, activity, R.id.fragment_container, outputFile.getAbsolutePath());
                                                } else {
                                                    new FileOpener(null, 3, activity, R.id.fragment_container, outputFile.getAbsolutePath());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    tracker.logItemSelected(analytics, "TAG_ERROR_PDF_TO_WORD","","");
                                }
                                // Reached after both a saved file and a failed write, so
                                // orientation is unlocked on either.
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            } else {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                tracker.logItemSelected(analytics, "TAG_ERROR_PDF_TO_WORD","","");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            // The error dialog shows the conversion_server_error string and has no
                            // callback.
                            new MessageDialogFragment().showMessage(activity.getSupportFragmentManager(), activity, true, null, activity.getString(R.string.conversion_server_error), null);
                            tracker.logItemSelected(analytics, "TAG_ERROR_PDF_TO_WORD","","");
                        }
                    }, new RequestPDFToWord(encode));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            tracker.logItemSelected(analytics, "TAG_ERROR_PDF_TO_WORD","","");
        }
        return pdfText;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute already runs on the UI thread, so runOnUiThread runs at once and the
        // Handler post defers the dismissal to a later main-loop message. Only the progress dialog
        // is hidden here; the converted file is handled by the Volley listeners.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        ((MainActivity) activity).dismissProgressDialog(activity);
                    }
                });
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Same deferral as in onPostExecute; the portrait lock below takes effect before the
        // dialog is shown.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        ((MainActivity) activity).showProgressDialog(activity);
                    }
                });
            }
        });
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
