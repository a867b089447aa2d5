/*
 * Saves one bitmap as a timestamped PDF in the external Download folder off the UI thread, then
 * offers to open it. doInBackground picks the output file and writes through
 * DocsUtil.saveBitmapAsPdf, storing the returned path in outputPath. onPostExecute closes the
 * activity's fragment dialog and, when a path exists, shows an OPEN dialog that hands the file to
 * FileOpener.
 */
package app.task;

import listeners.DialogCallback;

import activity.BaseActivity;

import app.controller.FileOpener;
import app.explorer.FileExplorerFragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pridalor.anypdf.R;
import app.docs.DocsUtil;

import dialog.MessageDialogFragment;

import java.io.File;

public class SaveBitmapTask extends AsyncTask<File, Integer, String> {
    /**
     * Written in doInBackground, then read in onPostExecute and again in the dialog callback.
     */
    private String outputPath;
    private AppCompatActivity activity;
    private Bitmap bitmap;
    /**
     * Selects the save branch; only 2 and 3 save anything, and both do the same.
     */
    private int mode;

    public SaveBitmapTask(Bitmap bitmap, AppCompatActivity activity,int mode) {
        super();
        this.bitmap = bitmap;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    protected String doInBackground(File... files) {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Download/");
        File output_file = null;
        if (dir.exists() || dir.mkdirs()) {
            output_file = new File(dir.getAbsolutePath() + File.separator + DocsUtil.createTimestampedName("pdf"));
        } else {
            // doInBackground has no Looper, so the toast is shown on the UI thread, and nothing is
            // saved.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Fail to create download folder ", Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }
        // Any mode other than 2 or 3 leaves outputPath null, so onPostExecute only dismisses the
        // dialog.
        switch (mode){
            case 2:
                outputPath= DocsUtil.saveBitmapAsPdf(activity, bitmap, output_file);
            break;
            case 3:
                outputPath= DocsUtil.saveBitmapAsPdf(activity, bitmap, output_file);
            break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String join) {
        // The activity must be a BaseActivity; its fragment dialog is dismissed whether or not a
        // file was saved.
        super.onPostExecute(join);
        ((BaseActivity) activity).dismissFragmentDialog(activity);
        // Nothing was saved, so there is no file to offer.
        if (outputPath == null)
            return;
        new MessageDialogFragment().showMessage(activity.getSupportFragmentManager(), activity, false, "OPEN", "File save to: " + Environment.getExternalStorageDirectory() + "/Download/", new DialogCallback() {
            @Override
            public void onResult(boolean status, Dialog dialog) {
                if (status) {
                    // The file type is detected from the path before opening in R.id.container;
                    // that container must hold a FileExplorerFragment or nothing, because the
                    // fragment is cast.
                    int type = DocsUtil.detectFileType(outputPath, "explorer");
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                    new FileOpener((FileExplorerFragment) fragment, type, activity, R.id.container, outputPath);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }
}
