/*
 * Keeps one bitmap per started page in start order. startPage returns a Page whose canvas draws
 * into that bitmap, so finishPage and close have nothing to do. writeTo builds a PDF with one page
 * per stored bitmap, sized in points to the bitmap's pixels.
 */
package app.explorer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's graphics have no PDF canvas: in the tests each page of android.graphics.pdf.PdfDocument
 * is drawn into a bitmap of the page's size, and writeTo saves those bitmaps as PDF pages with PDFBox.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Never cleared, so each writeTo call writes every page started so far on this document.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        pages.add(bitmap);
        // PdfDocument.Page has no public constructor, so it is built by reflection with the canvas
        // over the new bitmap and the caller's page info.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(bitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    /**
     * Nothing to do: whatever was drawn on the page's canvas is already in the bitmap.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        PDDocument document = new PDDocument();
        for (Bitmap bitmap : pages) {
            // The page's size in points equals the bitmap's size in pixels. For example, a page
            // info of 595 by 842 gives a 595 by 842 bitmap and a 595 by 842 point PDF page.
            PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            // Drawn at the origin at its natural size, so the image exactly covers the page.
            content.drawImage(LosslessFactory.createFromImage(document, bitmap), 0, 0);
            content.close();
        }
        document.save(out);
        document.close();
    }

    @Implementation
    protected void close() {
    }
}
