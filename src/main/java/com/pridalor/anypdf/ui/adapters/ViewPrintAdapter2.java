/*
 * Prints the host activity's recent-files list as a text PDF through the Android print framework.
 * The framework calls onLayout, which opens a new PrintedPdfDocument for the chosen attributes and
 * reports the page count, and then onWrite, which draws each page with drawPage and drawMultiline,
 * writes the document to the destination descriptor and closes it. The mPdfDocument field is
 * shared by the two calls, so onWrite depends on onLayout having run first.
 */
package com.pridalor.anypdf.ui.adapters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.anypdf.ui.activites.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ViewPrintAdapter2 extends PrintDocumentAdapter {
    private AppCompatActivity mContext;
    private View mView;
    private PrintedPdfDocument mPdfDocument;
    private ArrayList<String> mText;

    /**
     * The context must be a BaseActivity or the cast throws ClassCastException; the recent-files
     * list is read once here and reused by every onWrite.
     */
    public ViewPrintAdapter2(AppCompatActivity context, View view) {
        mContext = context;
        mView = view;
        mText = ((BaseActivity) context).getRecentFiles();
    }

    private void drawPage(PdfDocument.Page page, String ttt) {
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(35.0f);
        drawMultiline(canvas, ttt, 4, 30, paint);
    }

    /**
     * Draws one line for each newline-separated piece, starting at baseline y and moving down by
     * the font's ascent-to-descent height each time; split drops trailing empty strings, so the
     * final newline in each page text adds no blank line.
     */
    public void drawMultiline(Canvas canvas, String str, int x, int y, Paint paint) {
        for (String line : str.split("\\r?\\n")) {
            canvas.drawText(line, (float) x, (float) y, paint);
            y += (int) (-paint.ascent() + paint.descent());
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // The framework can run layout again when print settings change, so any document from an
        // earlier pass is closed before one matching newAttributes is made.
        if (mPdfDocument != null) {
            mPdfDocument.close();
        }
        mPdfDocument = new PrintedPdfDocument(mContext, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Compute the expected number of printed pages
        int pages = getPrintItemCount();

        // getPrintItemCount is fixed at 2, so this branch is always taken; passing true tells the
        // framework the layout changed, so it will call onWrite again.
        if (pages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pages)
                    .build();
            // Content layout reflow is complete
            callback.onLayoutFinished(info, true);
        } else {
            // Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count calculation failed.");
        }
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        // A cancel closes and nulls the document, so the next onLayout has to create a new one
        // before another write.
        for (int i = 0; i < getPrintItemCount(); i++) { // Start the page

            PdfDocument.Page page = mPdfDocument.startPage(i);

            // Handle cancellation requests
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                mPdfDocument.close();
                mPdfDocument = null;
                return;
            }

            String ttt = "";
            // Page i lists the entries from index i to the end, one per line; with three files,
            // page 0 holds all three and page 1 the last two.
            for (int f = i; f < mText.size(); f++) {
                ttt += mText.get(f) + "\n";
            }

            // Draw page content for printing
            drawPage(page, ttt);

            // Rendering is complete, so page can be finalized.
            mPdfDocument.finishPage(page);
        }

            // Write PDF document to file
            try {
                // The finally block closes and clears the document whether the write succeeded or
                // failed.
                mPdfDocument.writeTo(new FileOutputStream(
                        destination.getFileDescriptor()));
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
                return;
            } finally {
                mPdfDocument.close();
                mPdfDocument = null;
            }
            // Reports pages 0 through getPrintItemCount() - 1, here 0 to 1, as written.
            callback.onWriteFinished(new PageRange[]{new PageRange(0, getPrintItemCount() - 1)});

    }

    public int getPrintItemCount() {
        return (2);
    }
}
