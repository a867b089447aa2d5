/*
 * Shows every page of a PdfRenderer as one RecyclerView row, rendering pages off the main thread
 * and reusing bitmaps kept by AdHelper. Binding a row puts up a placeholder and the page's
 * highlight. It then either shows the cached bitmap or starts a MyTask. MyTask renders the page
 * scaled to the screen in the background, then on the main thread shows and caches it only if the
 * row still holds that page. setHighlight keeps one highlighted page and refreshes the rows it
 * leaves and enters, and detaching from the RecyclerView cancels the task held in mMyTask and
 * releases AdHelper.
 */
package com.pridalor.anypdf.ui.adapters;

import app.helpers.BitmapItem;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.firebase.reporting.PridaLorReporting;

import app.helpers.AdHelper;
import logging.Logger;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {
    public PdfRenderer.Page mCurrentPage;
    AppCompatImageView mImageDummy;
    private final AppCompatActivity mContext;
    private PdfRenderer mPdfRenderer;
    private Resources mResources;
    private int orientation;
    private int width = 0;
    private int height = 0;
    private Bitmap bitmap;
    private AsyncTask<String, String, BitmapItem> mAsyncTask;
    /**
     * Holds only the task started by the latest cache miss in onBindViewHolder, which is the one
     * onDetachedFromRecyclerView cancels.
     */
    private AsyncTask mMyTask;
    /**
     * Index of the page whose highlight bitmap is drawn; -1 means no page is highlighted, and
     * setHighlight keeps mHighlight null in that case.
     */
    private int mHighlightPage = -1;
    private Bitmap mHighlight;
    private int mPdfSize;

    public PdfAdapter(AppCompatActivity context, PdfRenderer pdfRenderer, PdfRenderer.Page currentPage, Resources resources) {
        this.mContext = context;
        this.mPdfRenderer = pdfRenderer;
        this.mCurrentPage = currentPage;
        this.mResources = resources;
        orientation = mResources.getConfiguration().orientation;
        width = AppController.getInstance().getScreenWidth();
        height = AppController.getInstance().getScreenHeight();


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The placeholder goes on first so a recycled holder does not keep showing another page's
        // bitmap while this one loads.
        holder.mImage.setImageDrawable(ContextCompat.getDrawable(holder.mImage.getContext(), R.drawable.placeholder2));
        // Draw the highlight for this page
        holder.mImageHighlight.setImageBitmap(position == mHighlightPage ? mHighlight : null);

        synchronized (this) {
            holder.mProgress.setVisibility(View.VISIBLE);
            // getAdapterPosition can be -1 while the holder is being removed; MyTask's range check
            // then renders nothing and the placeholder stays.
            int pos = holder.getAdapterPosition();
            Bitmap cache = AdHelper.getCachedBitmap(pos);
            if (cache != null) {
                holder.mProgress.setVisibility(View.INVISIBLE);
                holder.mImage.setImageBitmap(cache);
            } else {
                // On a cache miss the render runs in the background; the holder is handed over so
                // the task can check, when it finishes, that the holder still shows this page.
                mMyTask = new MyTask(pos, mCurrentPage, bitmap, mPdfRenderer, mResources, holder).execute();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows while no renderer is set, so a null renderer shows an empty list.
        return mPdfRenderer != null ? mPdfRenderer.getPageCount() : 0;
    }
    /**
     * Moves the single highlight. Example: with page 3 highlighted, setHighlight(5, b) refreshes
     * rows 3 and 5, while setHighlight(-1, b) stores no bitmap and refreshes only row 3. Indices
     * outside the current page count are stored but cause no refresh.
     */
    public void setHighlight(int pageIndex, Bitmap highlightBitmap) {
        final int oldHighlight = mHighlightPage;
        mHighlightPage = pageIndex;
        mHighlight = pageIndex < 0 ? null : highlightBitmap;
        if (oldHighlight >= 0 && oldHighlight != pageIndex && oldHighlight < getItemCount()) {
            notifyItemChanged(oldHighlight);
        }
        if (pageIndex >= 0 && pageIndex < getItemCount()) {
            notifyItemChanged(pageIndex);
        }
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mMyTask != null) {
            // Errors from releasing AdHelper are only logged, so detaching never throws.
            mMyTask.cancel(true);
            try {
                AdHelper.release();
            } catch (Exception e) {
                Logger.logError("PdfAdapter", e);

            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView mImage;
        AppCompatImageView mImageHighlight;
        ProgressBar mProgress;

        ViewHolder(View itemView) {
            super(itemView);
            mImage = (AppCompatImageView) itemView.findViewById(R.id.pdf);
            mImageHighlight = (AppCompatImageView) itemView.findViewById(R.id.pdf_highlight);
            mProgress = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }


    /**
     * Renders one page to a bitmap on a background thread and delivers it to the holder it was
     * started for; being static, it keeps no reference to the adapter, only to what its
     * constructor receives.
     */
    private static class MyTask extends AsyncTask<String, String, BitmapItem> {

        PdfRenderer.Page mCurrentPage;
        int mposition = 0;
        Resources mResources;
        ViewHolder mHolder;
        AppCompatImageView mImageView;
        PdfRenderer mPdfRenderer;
        /**
         * Screen size captured when the task is built; the rendered page is scaled to fit inside
         * it.
         */
        int width = AppController.getInstance().getScreenWidth();
        int height = AppController.getInstance().getScreenHeight();
        private Bitmap mbitmap;

        public MyTask(int position, PdfRenderer.Page currentPage, Bitmap bitmap, PdfRenderer pdfRenderer, Resources resources, ViewHolder holder) {
            this.mposition = position;
            this.mCurrentPage = currentPage;
            this.mbitmap = bitmap;
            this.mPdfRenderer = pdfRenderer;
            this.mResources = resources;
            this.mHolder = holder;
            mImageView = holder.mImage;
        }


        @Override
        protected BitmapItem doInBackground(String... strings) {

            BitmapItem pageRenderResult = new BitmapItem();
            pageRenderResult.setIndex(mposition);
            try {
                try {
                    final int positionToRender = pageRenderResult.getIndex();
                    // A missing renderer or an index that is -1 or past the last page leaves the
                    // result with only its index and no bitmap.
                    if (mPdfRenderer != null && positionToRender >= 0 && positionToRender < mPdfRenderer.getPageCount()) {
                        mCurrentPage = mPdfRenderer.openPage(positionToRender);
                        try {
                            // Fit-inside scale that keeps the aspect ratio. Example: a 612x792
                            // page on a 1080x1920 screen gives min(1.7647, 2.4242) = 1.7647, so a
                            // 1080x1397 bitmap.
                            float scale = Math.min((float) width / mCurrentPage.getWidth(), (float) height / mCurrentPage.getHeight());
                            mbitmap = Bitmap.createBitmap((int) (mCurrentPage.getWidth() * scale), (int) (mCurrentPage.getHeight() * scale), Bitmap.Config.ARGB_8888);
                            mCurrentPage.render(mbitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        } finally {
                            mCurrentPage.close();
                        }
                        pageRenderResult.setBitmap(mbitmap);

                    }

                } catch (OutOfMemoryError err) {
                    // Running out of memory for a large bitmap is only logged, and the result goes
                    // back without a bitmap.
                    Logger.logError("PdfAdapter", err);

                }
            } catch (final Exception err) {

                try {
                    // Other exceptions go to crash reporting when it is available; any failure
                    // while reporting is swallowed so the task still returns its result.
                    PridaLorReporting reporting = PridaLorReporting.get();
                    if (reporting != null)
                        reporting.report(err);
                } catch (Throwable ignored) {

                }

            }


            return pageRenderResult;
        }


        @Override
        protected void onPostExecute(BitmapItem pageRenderResult) {
            synchronized (this) {

                if (pageRenderResult != null
                        && (pageRenderResult.getBitmap() != null)) {
                    // The holder may have been recycled for another page during rendering; the
                    // bitmap is then neither shown nor cached.
                    if (mHolder.getAdapterPosition() == pageRenderResult.getIndex()) {
                        mHolder.mProgress.setVisibility(View.INVISIBLE);
                        mImageView.setImageBitmap(pageRenderResult.getBitmap());
                        AdHelper.cacheBitmap(pageRenderResult.getIndex(), pageRenderResult.getBitmap());
                    }


                } else {
                    // No bitmap, because rendering failed or was skipped, puts the placeholder
                    // back.
                    mImageView.setImageDrawable(ContextCompat.getDrawable(mImageView.getContext(), R.drawable.placeholder2));

                }

            }


        }
    }


}
