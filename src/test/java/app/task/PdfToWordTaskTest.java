/*
 * Robolectric tests of PDF to Word against a local conversion server started through
 * ConversionServerSupport. Each test writes PDFs with writePdf and starts the app. It then either
 * taps the first drawer entry and a file in the explorer, or uses drawer entry 4 and feeds a file
 * back from the system picker. It waits for a MessageDialogFragment and checks the .docx files in
 * Download, whose paragraphs are read straight from the document XML. The server handle and the
 * trusted clock override are reset after every test.
 */
package app.task;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.network.ConversionServerSupport;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import app.analytics.TrustedClockForTests;
import app.explorer.WebViewFragment;
import dialog.MessageDialogFragment;
import prefs.PrefsHelper;

/** PDF to Word: the PDF's text goes to the conversion server, the .docx comes back to Download and opens. */
@RunWith(RobolectricTestRunner.class)
public class PdfToWordTaskTest {

    private Closeable server;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.close();
        // Clears the clock override that the upsell test sets, so it cannot affect later tests.
        TrustedClockForTests.set(null);
    }

    @Test
    public void aTwoPagePdfFromTheDrawersPdfToWordBecomesADocxInDownloadThatOpens() throws Exception {
        server = ConversionServerSupport.startServer();
        writePdf(new File(Environment.getExternalStorageDirectory(), "two-pages.pdf"), "Page one says hello", "Page two says goodbye");
        MainActivity activity = ConversionServerSupport.startApp();

        ConversionServerSupport.clickDrawerTop(activity, 0);
        ConversionServerSupport.tapExplorerFile(activity, "two-pages.pdf");

        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment.class.getCanonicalName()) != null);
        // Exactly one .docx is expected, so Download must hold none before the test.
        File[] docx = download.listFiles((dir, name) -> name.endsWith(".docx"));
        assertEquals(1, docx.length);
        // One paragraph per PDF page, followed by a final empty paragraph.
        assertEquals(Arrays.asList("Page one says hello", "Page two says goodbye", ""), paragraphs(docx[0]));

        // OPEN shows the saved document, converted by the server to HTML
        MessageDialogFragment open = (MessageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment.class.getCanonicalName());
        // This button in the finished-conversion message opens the saved document.
        open.getView().findViewById(R.id.cv_bottom_btn).performClick();
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof WebViewFragment);
        Fragment viewer = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView webView = viewer.getView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // The server's HTML has one paragraph element per page of the document, in order.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<p>Page one says hello</p><p>Page two says goodbye</p>"));
    }

    @Test
    public void aPickedPdfIsConvertedIntoDownload() throws Exception {
        server = ConversionServerSupport.startServer();
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.pdf");
        writePdf(pdf, "Picked from the system picker");
        MainActivity activity = ConversionServerSupport.startApp();

        // Drawer entry 4 starts the system document picker, which the next lines check and answer.
        ConversionServerSupport.clickDrawerTop(activity, 4);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers the picker with RESULT_OK and a file URI for the PDF in the app's files
        // directory.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment.class.getCanonicalName()) != null);
        File[] docx = new File(Environment.getExternalStorageDirectory(), "Download").listFiles((dir, name) -> name.endsWith(".docx"));
        assertEquals(Arrays.asList("Picked from the system picker", ""), paragraphs(docx[0]));
    }

    @Test
    public void aPickedPdfPastTheFreeUsesMeetsTheUpsellAndIsNotConverted() throws Exception {
        // Tuesday 2026-12-22 12:00 UTC: outside Shabbat everywhere
        TrustedClockForTests.set(1797940800000L);
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.pdf");
        writePdf(pdf, "Picked from the system picker");
        // Stores 4 under SP_IN_APP before the app starts. With that value, picking a file is
        // expected to show the upsell instead of converting.
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), AppConst.SP_IN_APP, 4);
        MainActivity activity = ConversionServerSupport.startApp();

        ConversionServerSupport.clickDrawerTop(activity, 4);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(upsell.isShowing() && upsell.findViewById(R.id.row_monthly) != null);
        // A null converter shows that no conversion was started.
        assertEquals(null, activity.getConverter());
    }

    @Test
    public void withTheServerDownTheUserIsToldAndNothingIsSaved() throws Exception {
        // Starts the server and closes it at once, so the app's request finds no server.
        ConversionServerSupport.startServer().close();
        writePdf(new File(Environment.getExternalStorageDirectory(), "two-pages.pdf"), "Page one", "Page two");
        MainActivity activity = ConversionServerSupport.startApp();

        ConversionServerSupport.clickDrawerTop(activity, 0);
        ConversionServerSupport.tapExplorerFile(activity, "two-pages.pdf");

        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment.class.getCanonicalName()) != null);
        MessageDialogFragment message = (MessageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment.class.getCanonicalName());
        assertEquals(activity.getString(R.string.conversion_server_error),
                ((TextView) message.getView().findViewById(R.id.tv_main_text)).getText().toString());
        // After the error, the progress indicator must be gone as well.
        assertFalse(activity.isProgressShowing());
        File[] docx = new File(Environment.getExternalStorageDirectory(), "Download").listFiles((dir, name) -> name.endsWith(".docx"));
        // listFiles returns null when Download does not exist, so both null and an empty array
        // mean nothing was saved.
        assertTrue(docx == null || docx.length == 0);
    }

    /**
     * Each text argument becomes one page with a single 14-point line. The try-with-resources
     * blocks close each content stream and then the document.
     */
    private static void writePdf(File file, String... pageTexts) throws Exception {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument document = new PDDocument()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 14);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        }
    }

    /** The text of each paragraph of the .docx, read from its word/document.xml. */
    private static List<String> paragraphs(File docx) throws Exception {
        List<String> paragraphs = new ArrayList<>();
        try (ZipFile zip = new ZipFile(docx)) {
            String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // Matches a paragraph element followed by a space or ">" so that tags such as <w:pPr>
            // are not taken for a paragraph start. It also matches the empty <w:p/>, which yields
            // "". The lazy match stops at the first closing tag.
            Matcher p = Pattern.compile("<w:p[ >].*?</w:p>|<w:p/>").matcher(xml);
            while (p.find()) {
                StringBuilder text = new StringBuilder();
                // Collects each text element, with or without attributes such as xml:space, and
                // joins its runs. For example, <w:p><w:r><w:t>Page one</w:t></w:r></w:p> yields
                // "Page one".
                Matcher t = Pattern.compile("<w:t(?: [^>]*)?>([^<]*)</w:t>").matcher(p.group());
                while (t.find()) text.append(t.group(1));
                paragraphs.add(text.toString());
            }
        }
        return paragraphs;
    }
}
