package app.task;

import app.listener.DialogCallback;
import app.listener.UrlListener;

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

import c1.p_2;
import c1.u_2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.network.pojos.requests.RequestPDFToWord;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.anypdf.utils.FileUtils;

import dialog.MessageDialogFragment;

import app.prefs.PrefsHelper;
import app.network.ApiClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Extracts the PDF's text, sends it Base64-encoded to an upload URL and writes the returned bytes
 * as a .docx file in Download. The activity must be a MainActivity. Orientation is locked to
 * portrait before the work and set back to sensor on every end path.
 */
public class PdfToWordTask extends AsyncTask<File, Integer, String> {

    private AnalyticsLogger tracker;
    private FirebaseAnalytics analytics;
    File outputFile = null;
    private AppCompatActivity activity;
    private AppCompatActivity mainActivity;

    public PdfToWordTask(AppCompatActivity activity, AnalyticsLogger tracker, FirebaseAnalytics analytics) {
        super();
        this.tracker = tracker;
        this.analytics = analytics;
        this.activity = activity;
        this.mainActivity=activity;
    }

    @Override
    protected String doInBackground(File... file) {
        // Only file[0] is read, so execute needs at least one file.
        String pdfText = FileUtils.extractTextFromPdf(file[0], null);
        // Stays empty only if encoding fails; every Java platform supports UTF-8.
        byte[] data = new byte[0];
        try {
            data = pdfText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64 grows the data by a third: 300 bytes of text become 400 characters, and DEFAULT
        // adds a newline every 76.
        String encode = Base64.encodeToString(data, Base64.DEFAULT);
        // This catch sees only exceptions thrown during the fetchUploadUrl call itself. Errors in
        // callbacks run after it returns are handled by the handlers inside.
        try {
            ApiClient.getInstance().fetchUploadUrl(new UrlListener() {
                @Override
                public void onUrlReceived(String url) {
                    AppController.getInstance().getNetwork().performRequest(1, url, new p_2.b_2<byte[]>() {
                        @Override
                        @SuppressLint("NewApi")
                        public void a(byte[] response) {
                            // A null or empty response counts as a failure: no file is written,
                            // orientation is unlocked and the error is logged.
                            if (response != null && response.length > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("action", 0);
                                AppActions.findCurrentFragment(activity).setArguments(bundle);
                                ((MainActivity) activity).getStatusView().setText(activity.getString(R.string.mode, "View any file"));
                                ((MainActivity) activity).getStatusView().setAnimation(null);

                                File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Download/");
                                // exists() first so mkdirs() is tried only when Download is
                                // missing.
                                if (dir.exists() || dir.mkdirs()) {
                                    outputFile = new File(dir.getAbsolutePath() + File.separator + FileUtils.createDocxFileName());
                                } else {
                                    Toast.makeText(activity, "Fail to create download folder ", Toast.LENGTH_LONG).show();
                                }
                                try {
                                    // createNewFile returns false if the name already exists; the
                                    // bytes are written in either case.
                                    outputFile.createNewFile();
                                    FileUtils.writeBytesToFile(response, outputFile.getName(), outputFile);
                                    Toast.makeText(mainActivity, "File save to: " + Environment.getExternalStorageDirectory() + "/Download/", Toast.LENGTH_LONG).show();
                                    // DONE is logged only after the bytes are written without an
                                    // IOException.
                                    tracker.logItemSelected(analytics, "TAG_DONE_PDF_TO_WORD","","");
                                    new MessageDialogFragment().showMessage(activity.getSupportFragmentManager(), activity, false, "OPEN", "File save to: " + Environment.getExternalStorageDirectory() + "/Download/", new DialogCallback() {
                                        @Override
                                        public void onConfirm(boolean status, Dialog dialog) {
                                            if (status) {
                                                // Non-premium users get SP_IN_APP raised by one each
                                                // time they open a result, e.g. 4 becomes 5.
                                                if (!AppController.getInstance().isPremium()) {
                                                    PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP, PrefsHelper.getInt(AppController.getInstance(),AppConst.SP_IN_APP) + 1);
                                                }
                                                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.lLcontainer);
                                                // The opener gets the explorer fragment when
                                                // lLcontainer holds one, otherwise null; both cases
                                                // open into fConteiner.
                                                if (fragment instanceof FileExplorerFragment) {
                                                    new FileOpener((FileExplorerFragment) fragment, 3, activity, R.id.fConteiner, outputFile.getAbsolutePath());
                                                } else {
                                                    new FileOpener(null, 3, activity, R.id.fConteiner, outputFile.getAbsolutePath());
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
                                // Orientation is unlocked on every path: success, empty response,
                                // request error and exception.
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            } else {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                tracker.logItemSelected(analytics, "TAG_ERROR_PDF_TO_WORD","","");
                            }
                        }
                    }, new p_2.a_2() {
                        @Override
                        public void a(u_2 volleyError) {
                            volleyError.printStackTrace();
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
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
        // onPostExecute already runs on the UI thread, so the Handler post moves hiding the
        // progress to a later turn of the main loop.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        ((MainActivity) activity).hideProgress(activity);
                    }
                });
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Like hiding, showing the progress is posted to a later turn of the main loop.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        ((MainActivity) activity).showProgress(activity);
                    }
                });
            }
        });
        // Portrait stays locked until one of the end paths resets it to SCREEN_ORIENTATION_SENSOR.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
