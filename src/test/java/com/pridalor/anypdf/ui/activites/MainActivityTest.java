package com.pridalor.anypdf.ui.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.global.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.recents.RecentFilesStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheMainScreenWithTheDrawerAndARecentFile() {
        RecentFilesStore store = new RecentFilesStore(RuntimeEnvironment.getApplication());
        store.open();
        store.saveRecentFile("a.pdf", new ArrayList(), "/sdcard/Download/a.pdf", "2026-12-16 10:00:00");
        store.close();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof AppController);
        RecyclerView top = activity.findViewById(R.id.top_recycler_view);
        RecyclerView bottom = activity.findViewById(R.id.bottom_recycler_view);
        RecyclerView recents = activity.findViewById(R.id.file_recycler_view);
        assertEquals(5, top.getAdapter().getItemCount());
        assertEquals(5, bottom.getAdapter().getItemCount());
        assertEquals(1, recents.getAdapter().getItemCount());
        assertTrue(AppController.getInstance().getSideMenuManager() != null);
        // the start thread builds the Volley queue
        for (int i = 0; i < 100 && AppController.getInstance().getVolleyClient() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(AppController.getInstance().getVolleyClient() != null);
    }
}
