package app.task;

import app.listener.OnRecentsLoadedListener;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.data.RecentsRepository;
import app.model.RecentFile;

/**
 * Reads the recent-files list in the background and hands it to the listener on the UI thread.
 */
public class LoadItemsTask extends AsyncTask<String, Integer, String> {

    private RecentsRepository loader;

    private OnRecentsLoadedListener listener;
    private AppCompatActivity activity;

    private ArrayList<RecentFile> items;

    public LoadItemsTask(AppCompatActivity act) {
        super();
        this.activity = act;
        items = new ArrayList<>();
    }

    @Override
    public String doInBackground(String... files) {
        // The repository gets the application context, not the activity.
        loader = new RecentsRepository(activity.getApplicationContext());
        loader.open();
        // If the read throws, the error is only logged, items stays empty and close still runs.
        try {
            items.addAll(loader.getRecents());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loader.close();
        return "";
    }

    @Override
    protected void onPostExecute(String join) {
        super.onPostExecute(join);
        loader.release();
        // setListener must be called before execute; listener is used here without a null check.
        listener.onRecentsLoaded(items);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setListener(OnRecentsLoadedListener listener) {
        this.listener = listener;
    }
}
