/*
 * Shows one page of a PDF at a time as a bitmap, with previous and next buttons. The caller sets
 * the PDF bytes before the fragment is shown. configureLayout shows a progress loader, and
 * initViews writes the bytes to a temp file and starts rendering page 1. Each page change reuses
 * one RenderRequest with a new page number and starts a fresh RenderPdfTask. That task's done
 * listener displays the bitmap, reveals the buttons and closes the loader.
 */
package app.explorer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.docs.DocsUtil;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.IOnAsyncDoneListener;
import com.pridalor.anypdf.ui.activites.BaseActivity;

import logging.Logger;

import render.RenderRequest;

import pdfworker.RenderPdfTask;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class PdfPageFragment extends BaseFragment {

    private PhotoView pdfView;
    private AppCompatImageView prevButton, nextButton;

    /* Base request and current page */
    private RenderRequest pageRequest;
    /**
     * The shown page, starting at 1; prev keeps it at least 1, and next keeps it at most the page
     * count of the latest task's document.
     */
    private int pageNumber;
    private byte[] pdfBytes;
    /**
     * Replaced on each render, so the next button reads the page count from the most recent task.
     */
    private RenderPdfTask renderTask;

    /* Doublick filtering */
    private long lastClickTime = 0;

    private void startRender(RenderRequest request) {
        /* render next page */
        renderTask = new RenderPdfTask();
        renderTask.execute(request);
        /* attach listener */
        renderTask.setDoneListener(renderListener);
    }

    private View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            /* click detection */
            if (lastClickTime == 0)
                lastClickTime = System.currentTimeMillis();
            else {
                if (System.currentTimeMillis() - 50000 > lastClickTime)
                    lastClickTime = 0;
            }

            switch (view.getId()) {
                case R.id.prev:
                    // For example, on page 1 prev does nothing, and on page 3 it renders page 2.
                    if (pageNumber > 1) {
                        pageNumber--;
                        /* Start new render */
                        pageRequest.setPage(pageNumber);
                        startRender(pageRequest);
                    }
                    break;
                case R.id.next:
                    try {
                        // Before the task has a document, next does nothing; with 5 pages, page 5
                        // stays put and page 4 moves to 5. Any exception is only logged.
                        if (renderTask.getPdfDocument() != null) {
                            if (pageNumber < renderTask.getPdfDocument().getPageCount()) {
                                pageNumber++;
                                /* Start new render */
                                pageRequest.setPage(pageNumber);
                                startRender(pageRequest);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.d("CustomPdfRenderer", ex);
                    }

                    break;
            }
        }
    };

    IOnAsyncDoneListener renderListener = new IOnAsyncDoneListener() {
        @Override
        public void onTaskDone(Bitmap bitmap) {
            /* Set the result bitmap to the ImageView */
            pdfView.setImageBitmap(bitmap);

            /* enable btns */
            if (bitmap != null) {
                // The buttons appear only after a non-null bitmap; a null result still replaces
                // the image and closes the loader.
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }

            /* Close loader dialog */
            if (getActivity() != null)
                ((BaseActivity) getActivity()).dismissProgress();
        }
    };

    /* Getter for the PDF byte array */
    public byte[] getPdfBytes() {
        return pdfBytes;
    }

    /* Setter for the PDF byte array, to call before the fragment is shown */
    public void setPdfBytes(byte[] pdfBytes) {
        // initViews writes these bytes to the temp file, so they must be set before the fragment's
        // views are initialised.
        this.pdfBytes = pdfBytes;
    }

    @Override
    protected void bindListeners() {
        /* Set listners */
        prevButton.setOnClickListener(pageClickListener);
        nextButton.setOnClickListener(pageClickListener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        try {
            /* Find the views */
            pdfView = getRootView().findViewById(R.id.imageArea);
            prevButton = getRootView().findViewById(R.id.prev);
            nextButton = getRootView().findViewById(R.id.next);

            /* Details for the firt request (first page) */
            pageNumber = 1;
            // If writing the temp file fails, the loader is closed and no render is started.
            File pdf = null;
            try {
                pdf = DocsUtil.writeTempPdf(getPdfBytes(), getActivity());
            } catch (Exception ex) {
                Logger.d("CustomPdfRenderer", ex);
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).dismissProgress();
                return;
            }
            // This request object is kept and reused for all later page changes.
            pageRequest = new RenderRequest(pageNumber, pdf);

            /* render first page */
            startRender(pageRequest);

        } catch (Exception ex) {
            Logger.d("CustomPdfRenderer", ex);
        }
    }

    @Override
    protected void configureLayout(Bundle savedInstanceState) {
        // Runs in onCreate, so the loader is up before rendering starts. It is shown only if not
        // already showing, and either the render listener or a temp-file failure closes it.
        setLayoutId(R.layout.content_pdf_render_tool);

        //add Progress dialog
        if (getActivity() != null && !((BaseActivity) getActivity()).isProgressShowing())
            ((BaseActivity) getActivity()).showProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState
    ) {
        super.onSaveInstanceState(outState);
    }
}
