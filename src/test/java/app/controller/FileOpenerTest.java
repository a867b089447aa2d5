/*
 * Drives the file explorer end to end under Robolectric: a tap on a file row must open the fitting
 * viewer inside the explorer, hand the file to another app, unpack it, or ask how to open it. The
 * setup writes one sample of each kind into external storage, opens the explorer from the drawer's
 * second top row and waits for the listing. Helpers find a row by its shown name after laying the
 * list out at 1080 by 1920, tap it, and poll with waitFor until the expected viewer sits in the
 * explorer's child fragment_container.
 */
package app.controller;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.dialogs.FileOpenDialog;
import com.pridalor.anypdf.ui.dialogs.ProgressDialog;
import com.pridalor.anypdf.ui.global.AppController;
import com.squareup.picasso.PicassoProvider;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import app.explorer.ExplorerFragment;
import app.explorer.FileExplorerFragment;
import app.explorer.PdfViewFragment;
import app.explorer.PictureFragment;
import app.explorer.ShadowPdfProcessor;
import app.explorer.TiffFragment;
import app.explorer.WebViewFragment;
import app.model.RecentFile;
import app.recents.RecentFilesStore;
import prefs.PrefsHelper;

/** A tap in the explorer opens each file in its viewer and records it as a recent file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class FileOpenerTest {

    private File root;
    private MainActivity activity;
    private ExplorerFragment explorer;

    @Before
    public void makeFilesAndOpenTheExplorer() throws Exception {
        root = Environment.getExternalStorageDirectory();
        // Two blank pages, so the viewer test can expect a page count and adapter size of 2;
        // try-with-resources closes the document after saving.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.save(new File(root, "two.pdf"));
        }
        write("page.html", "<html><body>Hello page</body></html>".getBytes());
        // Real images of known size, 30 by 20 and 40 by 10, which the viewer tests compare with
        // the decoded bitmaps.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(root, "pic.png"));
        ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB), "tiff", new File(root, "pic.tiff"));
        // One entry, inside.txt holding the text zipped, which the archive tests look for under
        // zipDirectory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "arch.zip")))) {
            zip.putNextEntry(new ZipEntry("inside.txt"));
            zip.write("zipped".getBytes());
            zip.closeEntry();
        }
        // Ten zero bytes; the test checks only the intent the tap leads to.
        write("clip.mp4", new byte[10]);
        write("thing.xyz", "plain words".getBytes());
        // what Android does at start for the providers of the merged manifest
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pridalor.anypdf.com.squareup.picasso");

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer list gets a manual layout, since without one it has no child views to click.
        RecyclerView top = activity.findViewById(R.id.top_recycler_view);
        layout(top);
        top.getChildAt(1).performClick(); // "view files"
        ShadowLooper.idleMainLooper();
        explorer = (ExplorerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The listing may fill in later, so this polls until the PDF row exists.
        waitFor(() -> row("two.pdf") != null);
    }

    @Test
    public void opensAPdfWithItsPagesAndDismissesTheOverlay() {
        PdfViewFragment viewer = open("two.pdf", PdfViewFragment.class);
        // The renderer and page list are set after the fragment appears, so both are polled before
        // the counts are compared.
        waitFor(() -> viewer.getRenderer() != null && viewer.recyclerView != null);
        assertEquals(2, viewer.getRenderer().getPageCount());
        assertEquals(2, viewer.recyclerView.getAdapter().getItemCount());
        // Advancing the main looper by one second runs tasks posted with delays up to then, after
        // which no progress overlay may still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlayShowing());
    }

    @Test
    public void opensHtmlInTheWebView() {
        WebViewFragment viewer = open("page.html", WebViewFragment.class);
        WebView webView = viewer.getView().findViewById(R.id.webView);
        // The viewer loads the page through loadDataWithBaseURL, whose last call the shadow
        // records.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Hello page"));
        // a search arrow before any search text
        activity.getSearchBar().findViewById(R.id.iv_serch_down).performClick();
    }

    @Test
    public void opensAnImageAndDismissesTheOverlay() {
        PictureFragment viewer = open("pic.png", PictureFragment.class);
        ImageView image = viewer.getView().findViewById(R.id.image);
        // The image arrives asynchronously, so this waits until a bitmap drawable is set.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        ShadowLooper.idleMainLooper();
        assertFalse(overlayShowing());
    }

    @Test
    public void opensATiff() {
        TiffFragment viewer = open("pic.tiff", TiffFragment.class);
        // Read without waiting: the bitmap must already be decoded when the fragment is found.
        assertEquals(40, viewer.getBitmap().getWidth());
        assertEquals(10, viewer.getBitmap().getHeight());
    }

    @Test
    public void extractsAnArchiveAndTheExplorerShowsIt() throws Exception {
        tap("arch.zip");
        File extracted = new File(root, "zipDirectory/inside.txt");
        // Unpacking goes to zipDirectory under the storage root and ends with a
        // FileExplorerFragment in the container.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof FileExplorerFragment && extracted.exists());
        assertEquals("zipped", new String(Files.readAllBytes(extracted.toPath())));
        // The archive counter must read 1 after this single extraction.
        assertEquals(1, PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP));

        // a long press selects a row, a second tap unselects it, and Delete then removes nothing
        FileExplorerFragment list = (FileExplorerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView rows = list.getRootView().findViewById(R.id.rv_ef);
        // Layout happens inside the poll so each try sees the rows added since the last.
        waitFor(() -> { layout(rows); return rows.getChildCount() > 0; });
        rows.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        layout(rows);
        rows.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Delete opens a confirmation dialog, found next by its class's canonical name as tag,
        // whose bottom button is then pressed.
        list.getRootView().findViewById(R.id.l_delete).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog.MessageDialogFragment.class.getCanonicalName()))
                .getView().findViewById(R.id.cv_bottom_btn).performClick();
        ShadowLooper.idleMainLooper();
        // With nothing left selected, both the unpacked file and a file outside that folder must
        // survive.
        assertTrue(extracted.exists() && new File(root, "two.pdf").exists());
    }

    @Test
    public void afterTheFifthArchiveAnUnpaidUserGetsThePaymentPrompt() throws Exception {
        // Preset to 5 so this tap is the sixth archive for an unpaid user.
        PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP, 5);
        tap("arch.zip");
        // the billing upsell
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.row_annual) != null);
        // Sleeping then idling lets work that finishes on a background thread post back and run,
        // so the check below sees its final effect.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // The prompt must stop the extraction, so the entry must not exist.
        assertFalse(new File(root, "zipDirectory/inside.txt").exists());
    }

    @Test
    public void opensAVideoInAnotherAppThroughTheFileProvider() {
        tap("clip.mp4");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A content scheme shows the file went out as a FileProvider URI rather than a file path.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void anUnknownTypeShowsTheChooserAndOpensAsChosen() {
        // The chooser helper waits for the dialog; choosing text and pressing open must show the
        // file's words in a web view.
        FileOpenDialog chooser = chooser("thing.xyz");
        ((RadioButton) chooser.getDialog().findViewById(R.id.doc_text)).setChecked(true);
        chooser.getDialog().findViewById(R.id.reg_decision_open_btn).performClick();
        WebViewFragment viewer = waitForChild(WebViewFragment.class);
        WebView webView = viewer.getView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("plain words"));
    }

    @Test
    public void closingTheChooserGoesBackToTheList() {
        FileOpenDialog chooser = chooser("thing.xyz");
        chooser.getDialog().findViewById(R.id.reg_decision_close_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Closing removes the dialog from the explorer's child manager, leaves no overlay and
        // keeps the explorer as the screen.
        assertNull(explorer.getChildFragmentManager().findFragmentByTag(FileOpenDialog.class.getCanonicalName()));
        assertFalse(overlayShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) == explorer);
    }

    @Test
    public void anOpenedFileIsListedOnceInTheDrawersRecents() throws Exception {
        // Opens the TIFF, the HTML and the TIFF again, returning to the list in between; the
        // recents must keep two entries with the TIFF first.
        open("pic.tiff", TiffFragment.class);
        waitFor(() -> recents().size() == 1);
        Thread.sleep(1100); // the stored dates have seconds
        activity.onBackPressed();
        waitFor(() -> row("two.pdf") != null);
        open("page.html", WebViewFragment.class);
        waitFor(() -> recents().size() == 2);
        activity.onBackPressed();
        waitFor(() -> row("two.pdf") != null);
        // Same reason as the first sleep: the second TIFF opening needs a later stored time to
        // come first.
        Thread.sleep(1100);
        open("pic.tiff", TiffFragment.class);
        waitFor(() -> recents().size() == 2 && recents().get(0).getPath().endsWith("pic.tiff"));

        // The drawer list is refreshed by hand and laid out before its first row's name is read.
        AppController.getInstance().getSideMenuManager().updateData();
        RecyclerView list = activity.findViewById(R.id.file_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertEquals("pic.tiff", ((TextView) list.getChildAt(0).findViewById(R.id.select_name)).getText().toString());
    }

    private List<RecentFile> recents() {
        // Opens the store for one read and copies the list before closing, so callers can use it
        // afterwards.
        RecentFilesStore store = new RecentFilesStore(activity);
        store.open();
        List<RecentFile> list = new ArrayList<>(store.getRecentFiles());
        store.close();
        return list;
    }

    private FileOpenDialog chooser(String name) {
        tap(name);
        // The chooser is a child of the explorer, so it is looked up in the child manager by its
        // canonical class name.
        waitFor(() -> explorer.getChildFragmentManager().findFragmentByTag(FileOpenDialog.class.getCanonicalName()) != null);
        return (FileOpenDialog) explorer.getChildFragmentManager().findFragmentByTag(FileOpenDialog.class.getCanonicalName());
    }

    private boolean overlayShowing() {
        // Any ProgressDialog fragment whose dialog exists and is showing counts as a visible
        // overlay.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgressDialog && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) return true;
        }
        return false;
    }

    private <T extends Fragment> T open(String name, Class<T> viewer) {
        tap(name);
        return waitForChild(viewer);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForChild(Class<T> viewer) {
        // The cast that follows relies on this isInstance check having passed.
        waitFor(() -> viewer.isInstance(explorer.getChildFragmentManager().findFragmentById(R.id.fragment_container)));
        return (T) explorer.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void tap(String name) {
        row(name).performClick();
    }

    private View row(String name) {
        // Only children the layout created are searched, so a row lying below the 1920 pixel
        // height is not found and null is returned.
        RecyclerView list = explorer.getRootView().findViewById(R.id.recycler_view);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.exEtName);
            if (text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static void layout(View view) {
        // Measures and lays out at an exact 1080 by 1920 so a RecyclerView creates its visible
        // children without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private void write(String name, byte[] content) throws Exception {
        // Writes the bytes to a new file under root, replacing any file of that name.
        try (FileOutputStream out = new FileOutputStream(new File(root, name))) {
            out.write(content);
        }
    }
}
