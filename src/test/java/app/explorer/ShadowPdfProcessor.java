/*
 * Keeps one PDFBox document per processor. create loads it, the page count and page sizes are read
 * from it, renderPage draws PDFBox's rendering into the target bitmap, and ensurePdfDestroyed
 * closes it. The retain and release calls do nothing, because every page stays reachable in the
 * loaded document.
 */
package app.explorer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric has no pdfium, so android.graphics.pdf.PdfRenderer's engine reads and draws pages
 * through PDFBox-Android in the tests. An encrypted file fails to open as on a device.
 */
@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {

    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        // Rewinds the descriptor, so the load reads from the start of the file wherever an earlier
        // reader left the offset.
        in.getChannel().position(0);
        // For a file with a user password this load is expected to throw, and the IOException
        // leaves create, which is what fails the open.
        document = PDDocument.load(in);
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int page) {
        // The media box is in points and is truncated to int. For example, PDFBox's default letter
        // page gives 612 by 792.
        return (int) document.getPage(page).getMediaBox().getWidth();
    }

    @Implementation
    protected int getPageHeight(int page) {
        return (int) document.getPage(page).getMediaBox().getHeight();
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform,
                              RenderParams params, boolean forPrinting) {
        try {
            // PDFBox renders the whole page at its default scale, then the image is stretched to
            // fill the entire target bitmap. The clip and transform are not applied.
            Bitmap image = new PDFRenderer(document).renderImage(page);
            new Canvas(bitmap).drawBitmap(image, null,
                    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        } catch (IOException e) {
            // Wrapped because renderPage declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        try {
            // The null check covers a processor whose create failed or never ran.
            if (document != null) document.close();
        } catch (IOException ignored) {
        }
    }
}
