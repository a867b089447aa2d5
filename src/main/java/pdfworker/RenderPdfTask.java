/*
 * Renders one PDF page to a white-backed bitmap as wide as the screen, on AsyncTask's worker
 * thread. onPostExecute then hands that bitmap to the listener on the main thread, or null if any
 * step threw. The opened renderer stays in pdfDocument for getPdfDocument.
 */
package pdfworker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.pridalor.anypdf.services.interfaces.IOnAsyncDoneListener;
import app.docs.ScreenUtil;

import logging.Logger;

import render.RenderRequest;

/**
 * Renders one page of the request's file, as wide as the screen, off the main thread. The result
 * (null on any failure) goes to the done listener.
 */
public class RenderPdfTask extends AsyncTask<RenderRequest, Void, Bitmap> {

    private PdfRenderer pdfDocument;
    private IOnAsyncDoneListener doneListener;

    @Override
    protected Bitmap doInBackground(RenderRequest... requests) {
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(requests[0].getFile(), ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                // Until the renderer exists it does not own the descriptor, so a failed open
                // closes the descriptor here before rethrowing to the outer handler.
                pdfDocument = new PdfRenderer(descriptor);
            } catch (Exception | OutOfMemoryError e) {
                descriptor.close();
                throw e;
            }
            // Request page 1 is renderer index 0; an index out of range throws and ends in the
            // null result.
            PdfRenderer.Page page = pdfDocument.openPage(requests[0].getPage() - 1);
            try {
                // Example: a 1080-pixel-wide screen and a page 540 points wide give scale 2, so a
                // 540×720 page becomes a 1080×1440 bitmap.
                float scale = (float) ScreenUtil.screenWidth(null) / page.getWidth();
                Bitmap bitmap = Bitmap.createBitmap((int) (page.getWidth() * scale), (int) (page.getHeight() * scale), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            } finally {
                // PdfRenderer allows one open page at a time, so the page is closed even when
                // creating or rendering the bitmap fails.
                page.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("RenderPdfTask", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (doneListener != null) {
            doneListener.onTaskDone(bitmap);
        }
    }

    /**
     * The document of this task, null until its render has opened the file.
     */
    public PdfRenderer getPdfDocument() {
        return pdfDocument;
    }

    public void setDoneListener(IOnAsyncDoneListener doneListener) {
        this.doneListener = doneListener;
    }
}
