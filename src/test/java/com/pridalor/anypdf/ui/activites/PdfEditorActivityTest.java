/*
 * End-to-end test of PdfEditorActivity with ShadowPdfProcessor installed as a shadow. It writes a
 * one-page A4 PDF with PDFBox to external storage, opens it through the "path" extra, places text
 * with the text tool and saves. It then checks the flattened copy in Download and follows the save
 * dialog's positive button into MainActivity, which must make that copy the current path.
 */
package com.pridalor.anypdf.ui.activites;

import static org.junit.Assert.assertEquals;
import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.global.AppController;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import app.explorer.ShadowPdfProcessor;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class PdfEditorActivityTest {

    /**
     * Depth-first search in child order: returns the first EditText in the view or its
     * descendants, or null if there is none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void addsTextSavesTheFlattenedCopyAndOpensItInMainActivity() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // Download is created up front because the saved copy, edited_ followed by the original
        // name, goes there.
        download.mkdirs();
        File pdf = new File(Environment.getExternalStorageDirectory(), "letter.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            document.save(pdf);
        }
        PdfEditorActivity editor = Robolectric.buildActivity(PdfEditorActivity.class,
                new Intent().putExtra("path", pdf.getPath())).setup().get();

        editor.findViewById(R.id.btnTextTool).performClick();
        View page = editor.findViewById(R.id.pageImageView);
        // A single ACTION_UP at (40, 60), with no DOWN before it, is the tap that opens the text
        // dialog in this test.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 60, 0));
        AlertDialog textDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(textDialog.getWindow().getDecorView()).setText("Signed");
        // Confirming the dialog places "Signed" on the page; the idle runs what the button posted.
        textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.btnSave).performClick();
        File saved = new File(download, "edited_letter.pdf");
        // Saving finishes off the main thread; the wait ends when a new dialog replaces the text
        // dialog, and only then is the copy loaded. It must still have exactly one page.
        waitFor(() -> ShadowDialog.getLatestDialog() != textDialog);
        try (PDDocument document = PDDocument.load(saved)) {
            assertEquals(1, document.getNumberOfPages());
        }

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts MainActivity with the saved path in open_file_path; building
        // MainActivity from that intent must make it the app's current path.
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(saved.getPath(), open.getStringExtra("open_file_path"));
        Robolectric.buildActivity(MainActivity.class, open).setup();
        waitFor(() -> saved.getPath().equals(AppController.getInstance().getCurrentPath()));
    }
}
