/*
 * Reads the recent-files list off the UI thread and hands it to a listener. doInBackground copies
 * every stored entry into items; onPostExecute closes the store's helper and delivers the list on
 * the UI thread.
 */
package app.task;

import com.pridalor.anypdf.services.interfaces.IOnGetFilesDone;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.recents.RecentFilesStore;
import app.model.RecentFile;

public class LoadItemsTask extends AsyncTask<String, Integer, String> {

    private RecentFilesStore loader;

    private IOnGetFilesDone listener;
    private AppCompatActivity activity;

    private ArrayList<RecentFile> items;

    public LoadItemsTask(AppCompatActivity act) {
        super();
        this.activity = act;
        items = new ArrayList<>();
    }

    @Override
    public String doInBackground(String... files) {
        loader = new RecentFilesStore(activity.getApplicationContext());
        loader.open();
        // A failure while reading is only logged, so the listener still receives whatever was
        // added, possibly an empty list.
        try {
            items.addAll(loader.getRecentFiles());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loader.close();
        return "";
    }

    @Override
    protected void onPostExecute(String join) {
        super.onPostExecute(join);
        loader.closeHelper();
        listener.getFilesDone(items);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Must be called before the task finishes, since onPostExecute calls the listener without a
     * null check.
     */
    public void setListener(IOnGetFilesDone listener) {
        this.listener = listener;
    }
}
