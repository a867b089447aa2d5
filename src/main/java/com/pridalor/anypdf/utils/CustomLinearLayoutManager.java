/*
 * LinearLayoutManager whose smoothScrollToPosition runs a fresh LinearSmoothScroller at a pace set
 * here rather than the library default.
 */
package com.pridalor.anypdf.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds a new LinearSmoothScroller on every call and targets it at position.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction to the target comes from this layout manager, which accounts for
                // its orientation and reverse layout.
                return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // The result is milliseconds per pixel. At 450 dpi each pixel takes 1 ms, so a
            // 1000-pixel scroll lasts about a second. Denser screens move more pixels per
            // millisecond, which keeps the speed per inch the same.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

                // Scroll speed (less = faster)
                return 450f / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
