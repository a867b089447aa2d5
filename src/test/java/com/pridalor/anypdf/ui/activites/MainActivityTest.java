/*
 * Robolectric tests of MainActivity through its drawer menus, back handling, camera result and
 * full-screen toggle. Rows are tapped through click(), which lays the list out before looking up a
 * row, and the shown screen is read through content(), which first runs pending fragment
 * transactions. Work that the app's threads post back to the main thread is awaited with
 * MainLooperWait.waitFor, and started intents are read from the activity's shadow.
 */
package com.pridalor.anypdf.ui.activites;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.ads.PridaLorAds;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.billing.PridaLorBilling;
import com.pridalor.feedback.PridaLorRating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.explorer.ExplorerFragment;
import app.explorer.PdfViewFragment;
import app.recents.RecentFilesStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The list is measured with unspecified specs and laid out at 1000 by 2000 pixels, so rows
     * exist as view holders before findViewHolderForAdapterPosition is called; without a layout it
     * can return null. Idling afterwards runs what the click posted.
     */
    private static void click(MainActivity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment content(MainActivity activity) {
        // Pending transactions are run first, so the lookup sees the fragment that the last click
        // committed, not the previous one.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsToTheMainScreenWithTheDrawerAndARecentFile() {
        // The recent file is stored and the store closed before the activity is built, so the
        // recents list filled during setup already contains it.
        RecentFilesStore store = new RecentFilesStore(RuntimeEnvironment.getApplication());
        store.open();
        store.saveRecentFile("a.pdf", new ArrayList(), "/sdcard/Download/a.pdf", "2026-12-16 10:00:00");
        store.close();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof AppController);
        RecyclerView top = activity.findViewById(R.id.top_recycler_view);
        RecyclerView bottom = activity.findViewById(R.id.bottom_recycler_view);
        RecyclerView recents = activity.findViewById(R.id.file_recycler_view);
        // Both drawer menus have five rows, and the recents list shows the one stored file.
        assertEquals(5, top.getAdapter().getItemCount());
        assertEquals(5, bottom.getAdapter().getItemCount());
        assertEquals(1, recents.getAdapter().getItemCount());
        assertTrue(AppController.getInstance().getSideMenuManager() != null);
        assertTrue(PridaLorAds.get() != null && PridaLorBilling.get() != null && PridaLorRating.get() != null);
        // the start thread builds the Volley queue
        waitFor(() -> AppController.getInstance().getVolleyClient() != null);
    }

    @Test
    public void topMenuItemsShowTheExplorerOrStartThePickers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The same explorer screen serves both rows, told apart by its action argument: row 1
        // opens it with action 0 and row 0 with action 1.
        click(activity, R.id.top_recycler_view, 1);
        assertTrue(content(activity) instanceof ExplorerFragment);
        assertEquals(0, content(activity).getArguments().getInt("action"));
        click(activity, R.id.top_recycler_view, 0);
        assertEquals(1, content(activity).getArguments().getInt("action"));

        // Row 2 starts the camera and sets the launch URI first; rows 3 and 4 open the content
        // picker and the PDF picker.
        click(activity, R.id.top_recycler_view, 2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(AppController.getInstance().getLaunchUri() != null);
        click(activity, R.id.top_recycler_view, 3);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.top_recycler_view, 4);
        Intent pdfPicker = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", pdfPicker.getType());
    }

    @Test
    public void theSupportItemWritesToTheSupportAddress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Row 1 of the bottom menu starts a chooser whose wrapped EXTRA_INTENT carries the support
        // address as its first EXTRA_EMAIL entry.
        click(activity, R.id.bottom_recycler_view, 1);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("support@publisher.example",
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void backGoesToTheFragmentsHandlerAndFinishesAtTheRoot() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.top_recycler_view, 1);
        assertTrue(content(activity) instanceof ExplorerFragment);

        // The first back removes the explorer and leaves the container empty; the second, at the
        // root, finishes the activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(content(activity) == null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoFromTheCameraBecomesAPdfInDownload() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A real 40 by 60 PNG stands in for the camera's photo, so the conversion has an image to
        // decode.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(activity, R.id.top_recycler_view, 2);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // the camera app writes the photo where the launch URI points
        AppController.getInstance().setLaunchUri(Uri.fromFile(photo));

        // RESULT_OK with no data intent: the photo is found only through the launch URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // Exactly one file must exist in Download, a non-empty PDF; the viewer then opens it after
        // a wait, because that work comes back through the main looper.
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().endsWith(".pdf") && pdfs[0].length() > 0);
        // and it opens in the PDF viewer
        waitFor(() -> content(activity) instanceof PdfViewFragment);
    }

    @Test
    public void fullScreenHidesAndShowsTheBars() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first toggle hides the action bar and the banner container after idling; the second
        // shows both again, as the assertions check without any further idle.
        activity.toggleActionBar();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isActionBarHidden());
        assertEquals(View.GONE, activity.getBannerContainer().getVisibility());
        activity.toggleActionBar();
        assertTrue(!activity.isActionBarHidden());
        assertEquals(View.VISIBLE, activity.getBannerContainer().getVisibility());
    }
}
