/*
 * Robolectric tests of PdfViewFragment and PdfPageFragment in native graphics mode, where
 * ShadowPdfProcessor makes the platform renderer read and draw pages through PDFBox. makePdf
 * builds the files, open starts MainActivity with the file path as an extra, and the static
 * helpers find the viewer and its page views so that tests can wait until page zero shows its
 * cached rendering. Tests then drive search, taps, the password dialog and printing. The print
 * test also uses ShadowPrintManager to capture the print adapter and ShadowPdfDocument to write
 * the printed pages as a PDF.
 */
package app.explorer;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.helpers.AdHelper;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.customViews.PinchRecyclerView;
import com.pridalor.anypdf.ui.dialogs.PasswordDialog;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The PDF viewer that opening a PDF shows (FileOpener picks PdfViewFragment), on PDFs the test
 * makes with PDFBox: page one says "hello alpha", page two "hello banana".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewFragmentTest {

    /**
     * PDFBox resources are initialised before use because the page text needs the Helvetica font.
     * Each page gets one 24-point line at (72, 700). With a null userPassword the file is left
     * unencrypted. Otherwise it is protected with both passwords and default permissions, so it
     * opens only with the user password. The file is saved in the app's files directory.
     */
    static File makePdf(String name, String ownerPassword, String userPassword) throws Exception {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        PDDocument document = new PDDocument();
        for (String word : new String[]{"alpha", "banana"}) {
            PDPage page = new PDPage();
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            content.beginText();
            content.setFont(PDType1Font.HELVETICA, 24);
            content.newLineAtOffset(72, 700);
            content.showText("hello " + word);
            content.endText();
            content.close();
        }
        if (userPassword != null) {
            document.protect(new StandardProtectionPolicy(ownerPassword, userPassword, new AccessPermission()));
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        document.save(file);
        document.close();
        return file;
    }

    /**
     * The path goes in the "open_file_path" extra, so MainActivity opens the PDF during setup with
     * no explorer step.
     */
    static MainActivity open(File pdf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("open_file_path", pdf.getAbsolutePath());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns null while the container holds no PdfViewFragment, so polling lambdas can treat an
     * absent viewer as not ready.
     */
    static PdfViewFragment viewer(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof PdfViewFragment ? (PdfViewFragment) fragment : null;
    }

    /**
     * Null when the layout manager has not laid out the item at that adapter position, or when it
     * has no view with that id.
     */
    static AppCompatImageView pageImage(PdfViewFragment viewer, int page, int id) {
        View item = viewer.layoutManager.findViewByPosition(page);
        return item == null ? null : item.findViewById(id);
    }

    /**
     * Counts an image as shown only if it holds a bitmap wider than 1 pixel, so a missing bitmap
     * or a 1-pixel-wide one does not count.
     */
    static boolean shows(AppCompatImageView image) {
        return image != null && image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 1;
    }

    /** The page's own rendering, not the placeholder: the bitmap PdfAdapter rendered and cached. */
    static boolean pageShown(PdfViewFragment viewer, int page) {
        AppCompatImageView image = pageImage(viewer, page, R.id.pdf);
        // The identity check against the bitmap AdHelper cached for the page tells the real
        // rendering apart from any other bitmap of that size.
        return shows(image) && ((BitmapDrawable) image.getDrawable()).getBitmap() == AdHelper.getCachedBitmap(page);
    }

    @Test
    public void pagesRenderInTheList() throws Exception {
        MainActivity activity = open(makePdf("two.pdf", null, null));

        waitFor(() -> viewer(activity) != null && viewer(activity).recyclerView != null
                && viewer(activity).recyclerView.getAdapter() != null);
        PdfViewFragment viewer = viewer(activity);
        // makePdf always adds two pages, so the adapter must hold exactly two items.
        assertEquals(2, viewer.recyclerView.getAdapter().getItemCount());
        waitFor(() -> pageShown(viewer, 0));
    }

    @Test
    public void aPdfPageFromBytesRendersAndItsButtonsShow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PdfPageFragment page = new PdfPageFragment();
        // This fragment gets the PDF as bytes rather than a path. It counts as rendered once its
        // next button becomes visible.
        page.setPdfBytes(java.nio.file.Files.readAllBytes(makePdf("two.pdf", null, null).toPath()));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();

        waitFor(() -> page.getView() != null && page.getView().findViewById(R.id.next).getVisibility() == View.VISIBLE);
    }

    @Test
    public void findTextMovesToTheMatchOnPageTwoAndHighlightsIt() throws Exception {
        MainActivity activity = open(makePdf("two.pdf", null, null));
        waitFor(() -> viewer(activity) != null && viewer(activity).layoutManager != null
                && pageShown(viewer(activity), 0));
        PdfViewFragment viewer = viewer(activity);

        ((EditText) activity.findViewById(R.id.search)).setText("banana");
        activity.findViewById(R.id.iv_serch_down).performClick();

        waitFor(() -> viewer.getPageSearcher().getResultPage() == 1 && shows(pageImage(viewer, 1, R.id.pdf_highlight)));
    }

    @Test
    public void findBackFromTheStartFindsTheMatchOnTheShownPage() throws Exception {
        MainActivity activity = open(makePdf("two.pdf", null, null));
        waitFor(() -> viewer(activity) != null && viewer(activity).layoutManager != null
                && pageShown(viewer(activity), 0));
        PdfViewFragment viewer = viewer(activity);

        ((EditText) activity.findViewById(R.id.search)).setText("alpha");
        // Searching backward while page zero is shown still has to find "alpha" on that same page.
        activity.findViewById(R.id.iv_serch_up).performClick();

        waitFor(() -> viewer.getPageSearcher().getResultPage() == 0 && shows(pageImage(viewer, 0, R.id.pdf_highlight)));
    }

    @Test
    public void aMissingWordFindsNothing() throws Exception {
        MainActivity activity = open(makePdf("two.pdf", null, null));
        waitFor(() -> viewer(activity) != null && viewer(activity).layoutManager != null
                && pageShown(viewer(activity), 0));
        PdfViewFragment viewer = viewer(activity);

        ((EditText) activity.findViewById(R.id.search)).setText("cherry");
        activity.findViewById(R.id.iv_serch_down).performClick();
        // The real-time sleep gives any work off the main thread time to finish, and idling then
        // runs whatever it posted. Only after both is the missing highlight meaningful.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertNull(viewer.getPageSearcher().getHighlightBitmap());
        assertFalse(shows(pageImage(viewer, 0, R.id.pdf_highlight)));
    }

    @Test
    public void aTapTogglesFullScreenAndADoubleTapZooms() throws Exception {
        MainActivity activity = open(makePdf("two.pdf", null, null));
        waitFor(() -> viewer(activity) != null && viewer(activity).layoutManager != null
                && pageShown(viewer(activity), 0));
        PinchRecyclerView pages = viewer(activity).recyclerView;

        // After one tap, idling a second lets it settle as a single tap, which hides the action
        // bar. The next two taps are 100 ms apart and form a double tap. The resulting zoom is
        // read from PinchRecyclerView's "scale" field by reflection.
        tap(pages, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isActionBarHidden());
        assertFalse(activity.getSupportActionBar().isShowing());

        tap(pages, 0);
        tap(pages, 100);
        assertTrue((float) ReflectionHelpers.getField(pages, "scale") > 1f);
    }

    private static void tap(View view, long at) {
        // Event times start "at" ms from now, so calls with 0 and 100 give downs 100 ms apart.
        // Each up follows its down by 50 ms at the same point (50, 50).
        long down = SystemClock.uptimeMillis() + at;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void anEncryptedPdfAsksForThePasswordAndOpensWithTheRightOne() throws Exception {
        MainActivity activity = open(makePdf("locked.pdf", "owner", "secret"));
        // The password dialog is a child fragment of the viewer, so the wait covers both the
        // viewer and the dialog appearing.
        waitFor(() -> viewer(activity) != null && passwordDialog(viewer(activity)) != null);
        PdfViewFragment viewer = viewer(activity);
        Dialog dialog = passwordDialog(viewer).getDialog();
        EditText password = dialog.findViewById(R.id.password_edittext);

        password.setText("wrong");
        dialog.findViewById(R.id.reg_decision_open_btn).performClick();
        ShadowLooper.idleMainLooper();
        // A wrong password has to leave three things: an error on the field, the dialog open, and
        // no renderer created.
        assertEquals("Wrong password", String.valueOf(password.getError()));
        assertTrue(dialog.isShowing());
        assertNull(viewer.getRenderer());

        password.setText("secret");
        dialog.findViewById(R.id.reg_decision_open_btn).performClick();
        // With the right password the dialog closes and page zero renders. The two-page count
        // confirms the whole decrypted file was read.
        waitFor(() -> !dialog.isShowing() && viewer.recyclerView != null && pageShown(viewer, 0));
        assertEquals(2, viewer.recyclerView.getAdapter().getItemCount());
    }

    private static PasswordDialog passwordDialog(PdfViewFragment viewer) {
        // The dialog fragment is looked up by its canonical class name, used as the tag.
        Fragment dialog = viewer.getChildFragmentManager()
                .findFragmentByTag(PasswordDialog.class.getCanonicalName());
        // Also returns null while the fragment exists but its Dialog has not been created, so
        // callers wait until the dialog can be used.
        return dialog != null && ((PasswordDialog) dialog).getDialog() != null ? (PasswordDialog) dialog : null;
    }

    /** Hands the adapter that the app gives the print framework to the test. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * Static so the test can read the adapter after the print click without reaching the
         * shadow instance. Each print call overwrites it, and nothing resets it between tests.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // The shown tests never use the returned print job.
            return null;
        }
    }

    /**
     * Adds the two print shadows to the renderer shadow: one captures the adapter, the other
     * writes the printed pages through PDFBox.
     */
    @Test
    @Config(shadows = {ShadowPdfProcessor.class, ShadowPrintManager.class, ShadowPdfDocument.class})
    public void printWritesEveryPageOfTheCurrentPdf() throws Exception {
        MainActivity activity = open(makePdf("two.pdf", null, null));
        waitFor(() -> viewer(activity) != null && viewer(activity).layoutManager != null
                && pageShown(viewer(activity), 0));
        View print = activity.findViewById(R.id.btn_print);
        // The print button is expected to be visible once a PDF is showing.
        assertEquals(View.VISIBLE, print.getVisibility());

        print.performClick();
        PrintDocumentAdapter adapter = ShadowPrintManager.adapter;
        // One-element arrays let the anonymous callbacks store their results, because captured
        // locals must be effectively final.
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        final PageRange[][] written = new PageRange[1][];
        // A4 at 300 dpi with no margins. The resolution id and label are arbitrary.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // The adapter is called directly with null old attributes. The assertion after it requires
        // the callback to have run before onLayout returned.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                info[0] = documentInfo;
            }
        }, null);
        assertEquals(2, info[0].getPageCount());

        File out = new File(activity.getCacheDir(), "printed.pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        // Asks for all pages. The assertions then require a single written range from page 0 to
        // page 1, both pages of the file.
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        assertEquals(1, written[0].length);
        assertEquals(0, written[0][0].getStart());
        assertEquals(1, written[0][0].getEnd());
        // Reopening the output with PDFBox checks that a real two-page PDF was written to the
        // descriptor.
        PDDocument printed = PDDocument.load(out);
        assertEquals(2, printed.getNumberOfPages());
        printed.close();
    }
}
