/*
 * Records one file in the recent-files store on a background thread. doInBackground opens the
 * store, passes the second argument (or an empty string), the current recent list, the first
 * argument and a timestamp to saveRecentFile, then closes the store; onPostExecute closes it again
 * and drops the activity and store references.
 */
package app.task;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.AppActions;

import com.pridalor.anypdf.ui.global.AppController;

import app.recents.RecentFilesStore;

public class ApplyOptionsTask extends AsyncTask<String, Integer, String> {

    RecentFilesStore helper;

    private AppCompatActivity activity;

    public ApplyOptionsTask(AppCompatActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public String doInBackground(String... files) {
        helper = new RecentFilesStore(activity);
        helper.open();
        if (files != null) {
            try {
                // With no path argument nothing is saved, though the store is still opened and
                // closed.
                if (files.length > 0) {
                    helper.saveRecentFile(
                            files.length > 1
                                    && files[1] != null ?
                                    files[1] : "",
                            helper.getRecentFiles(),
                            files[0],
                            AppActions.currentTimestamp());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        helper.closeHelper();
        return "";
    }

    @Override
    protected void onPostExecute(String join) {
        super.onPostExecute(join);
        helper.closeHelper();
        activity = null;
        this.helper = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
