/*
 * Supplies ViewPager pages that each show one PDF page, rendered synchronously on the calling
 * thread inside instantiateItem. Each page is opened, drawn into a new bitmap, closed and set on
 * an inflated item_pdf layout. That layout is the key object that isViewFromObject matches and
 * destroyItem removes.
 */
package com.pridalor.anypdf.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.pridalor.anypdf.R;

public class PdfPager extends PagerAdapter {

    private PdfRenderer mPdfRenderer;
    private PdfRenderer.Page mCurrentPage;
    private Context mContext;
    private Resources mResources;
    private AppCompatImageView mImage;


    public PdfPager(Context context, PdfRenderer pdfRenderer, PdfRenderer.Page currentPage, Resources resources) {
        this.mContext = context;
        this.mPdfRenderer = pdfRenderer;
        this.mCurrentPage = currentPage;
        this.mResources = resources;

    }

    @Override
    public int getCount() {
        // Needs a non-null renderer; the count is the document's page count.
        return mPdfRenderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup layout = (ViewGroup)
                LayoutInflater.from(mContext).inflate(R.layout.item_pdf, container, false);
        mImage = (AppCompatImageView) layout.findViewById(R.id.pdf);

        mCurrentPage = mPdfRenderer.openPage(position);
        // The scale is the integer densityDpi / 200, at least 1, times the page size in points.
        // Example: 480 dpi gives 2, so a 612x792 page becomes 1224x1584; 320 dpi gives 1 and keeps
        // 612x792.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mResources.getDisplayMetrics().densityDpi / 200) * mCurrentPage.getWidth(), Math.max(1, mResources.getDisplayMetrics().densityDpi / 200) * mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // Closed before returning so the next openPage call can succeed.
        mCurrentPage.close();
        mImage.setImageBitmap(bitmap);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

}
