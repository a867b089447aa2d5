package com.pridalor.anypdf.ui.adapters;

import app.docs.DocsUtil;
import app.explorer.PdfRendererFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.global.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;

/**
 * Print adapter that rasterises every page of the current PDF and writes the bitmaps into a new
 * PDF for the print framework.
 */
public class ViewPrintAdapter extends PrintDocumentAdapter {
    Fragment mFragment;
    PrintAttributes PrintAttributes;
    /**
     * The screen size read at construction bounds the size of every rendered print bitmap.
     */
    int mWidth = AppController.getInstance().getScreenWidth();
    int mHeight = AppController.getInstance().getScreenHeight();
    private View mView;
    private Context mContext;
    private PrintedPdfDocument mDocument;
    private PdfRenderer mRenderer;
    private int mPrintItemCount;
    private Bitmap mBitmap;

    public ViewPrintAdapter(Fragment fragment) {
        this.mContext = fragment.getContext();
        this.mView = fragment.getView();
        this.mFragment = fragment;
        File currentFile = null;
        if (mFragment instanceof PdfRendererFragment) {
            // Encrypted documents are written out as decrypted bytes to a temp file in the cache
            // dir, because PdfRenderer needs a file descriptor.
            if (((PdfRendererFragment) mFragment).isEncryptedState()) {

                File outputDir = fragment.getContext().getCacheDir(); // Get the cache directory of your application

                try {
                    currentFile = File.createTempFile("temp", "pdf", outputDir);
                    FileOutputStream fos = new FileOutputStream(currentFile);
                    fos.write(((PdfRendererFragment) mFragment).getPdfBytes());
                    fos.close();
                } catch (Exception err) {

                    Logger.logError("ViewPrintAdapter", err);
                }
            } else {
                // Here the context must be a BaseActivity, or this cast throws.
                currentFile = ((BaseActivity) mContext).getCurrentFile();


            }
        } else {
            currentFile = ((BaseActivity) mContext).getCurrentFile();

        }


        try {


            // A missing file or open failure leaves mRenderer null, so the page count is 0 and
            // onLayout reports failure.
            if (currentFile != null && currentFile.exists()) {
                ParcelFileDescriptor fd;
                fd = ParcelFileDescriptor.open(currentFile, ParcelFileDescriptor.MODE_READ_ONLY);
                mRenderer = new PdfRenderer(fd);
            }
        } catch (Exception e) {

            Logger.logError("ViewPrintAdapter", e);
        }


    }

    private boolean containsPage(PageRange[] pageRanges, int page) {
        return (page < pageRanges[page].getStart());
    }

    /**
     * Deletes the whole cache directory recursively, not just the temp file.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            DocsUtil.deleteRecursivelyChecked(dir);
        } catch (Exception e) {
            Logger.logError("ViewPrintAdapter", e);
        }
    }

    private void drawPage(PdfDocument.Page page) {

        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mView.draw(canvas);

        Rect bounds = new Rect(0, 0, mView.getWidth(), mView.getHeight());

        Canvas pageCanvas = page.getCanvas();
        RectF dest;

        // Calculate the scaling factors for X and Y to fit the bitmap within the page size
        float scaleX = (float) pageCanvas.getWidth() / bounds.width();
        float scaleY = (float) pageCanvas.getHeight() / bounds.height();

        // Use the smaller of the two scaling factors to maintain the aspect ratio
        float scaleFactor = Math.min(scaleX, scaleY);

        // Calculate the position and size of the destination rect (dest) to fill the page with the bitmap
        float left = (pageCanvas.getWidth() / 2f) - (bounds.width() * scaleFactor) / 2;
        float top = (pageCanvas.getHeight() / 2f) - (bounds.height() * scaleFactor) / 2;
        float right = (pageCanvas.getWidth() / 2f) + (bounds.width() * scaleFactor) / 2;
        float bottom = (pageCanvas.getHeight() / 2f) + (bounds.height() * scaleFactor) / 2;


        dest = new RectF(left, top, right, bottom);

        // Draw the bitmap onto the page canvas
        pageCanvas.drawBitmap(bitmap, bounds, dest, null);
    }

    public int getPrintItemCount() {
        return mRenderer != null ? (int) mRenderer.getPageCount() : 0;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        // The cache is cleared only for encrypted documents, since only they produced a temp file.
        if (mFragment instanceof PdfRendererFragment && ((PdfRendererFragment) mFragment).isEncryptedState()) {
            deleteCache(mFragment.getContext());
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // Create a new PdfDocument with the requested page attributes.
        if (mDocument != null) {
            mDocument.close();
        }
        mDocument = new PrintedPdfDocument(mContext, newAttributes);

        // Respond to cancellation request.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Compute the expected number of printed pages.
        int pages = getPrintItemCount();

        // Zero pages is reported as a layout failure rather than as an empty document.
        if (pages > 0) {
            // Return print information to print framework.
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pages).build();
            // true tells the framework the content changed, so every layout pass triggers a fresh
            // write.
            callback.onLayoutFinished(info, true);
        } else {
            // Otherwise report an error to the print framework.
            callback.onLayoutFailed("Page count calculation failed.");
        }
    }

    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final android.os.CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        // Every source page is rendered in order. Each output page is sized to its bitmap, with
        // pixels used as points.
        for (int i = 0; i < getPrintItemCount(); i++) {
            PdfRenderer.Page currentPage = mRenderer.openPage(i);
            // Same fit-to-screen scale as PdfAdapter. Example: a 1080x1920 screen and a 612x792
            // page give a 1080x1397 bitmap.
            float scale = Math.min((float) mWidth / currentPage.getWidth(), (float) mHeight / currentPage.getHeight());
            int w = (int) (currentPage.getWidth() * scale);
            int h = (int) (currentPage.getHeight() * scale);
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            currentPage.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);


            // Cancellation is checked after each page render. The document is then closed and
            // dropped.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                currentPage.close();
                mDocument.close();
                mDocument = null;
                return;
            } else {
                // Create a new page info.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(mBitmap.getWidth(), mBitmap.getHeight(), i).create();
                PdfDocument.Page page = mDocument.startPage(newPage);

                Canvas canvas = page.getCanvas();
                // Fill with white first so that transparent parts of the render print as white.
                canvas.drawColor(Color.WHITE);

                // Draw the bitmap onto a page.
                canvas.drawBitmap(mBitmap, 0, 0, null);
                mDocument.finishPage(page);
                currentPage.close();

            }
        }

        // mDocument is closed and set to null in finally on both paths, so another write needs a
        // fresh onLayout first.
        try {
            // Write the document.
            mDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            // Indicate that the write failed.
            callback.onWriteFailed(e.toString());
            // On failure, return without calling onWriteFinished.
            return;
        } finally {
            // Make sure the document is closed.
            mDocument.close();
            mDocument = null;
        }
        // Report the written pages as a single range.
        callback.onWriteFinished(new PageRange[]{new PageRange(0, getPrintItemCount() - 1)});
    }

    private PageRange[] computeWrittenPages() {
        return new PageRange[]{};
    }

    private void drawPage(PdfDocument.Page page,
                          int pagenumber) {

        Canvas canvas = new Canvas(mBitmap);
        mView.draw(canvas);

        Rect bounds = new Rect(0, 0, mView.getWidth(), mView.getHeight());
        Canvas pageCanvas = page.getCanvas();
        RectF dest;

        // Calculate the scaling factors for X and Y to fit the bitmap within the page size
        float scaleX = (float) pageCanvas.getWidth() / bounds.width();
        float scaleY = (float) pageCanvas.getHeight() / bounds.height();

        // Use the smaller of the two scaling factors to maintain the aspect ratio
        float scaleFactor = Math.min(scaleX, scaleY);

        // Calculate the position and size of the destination rect (dest) to fill the page with the bitmap
        float left = (pageCanvas.getWidth() / 2f) - (bounds.width() * scaleFactor) / 2;
        float top = (pageCanvas.getHeight() / 2f) - (bounds.height() * scaleFactor) / 2;
        float right = (pageCanvas.getWidth() / 2f) + (bounds.width() * scaleFactor) / 2;
        float bottom = (pageCanvas.getHeight() / 2f) + (bounds.height() * scaleFactor) / 2;


        dest = new RectF(left, top, right, bottom);

        // Draw the bitmap onto the page canvas
        pageCanvas.drawBitmap(mBitmap, bounds, dest, null);
    }
}
