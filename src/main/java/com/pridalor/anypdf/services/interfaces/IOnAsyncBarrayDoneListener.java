package com.pridalor.anypdf.services.interfaces;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.util.SparseArray;

/**
 * Callback when an async bitmap task is done
 *
 */

public interface IOnAsyncBarrayDoneListener
{
    /**
     * Bitmaps arrive keyed by int, alongside the PdfRenderer page.
     */
    void onTaskDone(SparseArray<Bitmap> b, PdfRenderer.Page page);
}
