package com.pridalor.anypdf.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g_2;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds a new g_2 on every call and targets it at position.
     */
    @Override
    public void M1(RecyclerView recyclerView, RecyclerView.z_2 state, int position) {
        g_2 smoothScroller = new g_2(recyclerView.getContext()) {

            @Override
            public PointF a(int targetPosition) {
                return CustomLinearLayoutManager.this.c(targetPosition);
            }

            // The result scales inversely with screen density: 450/160 ≈ 2.81 at 160 dpi, and
            // 450/480 ≈ 0.94 at 480 dpi.
            @Override
            protected float v(DisplayMetrics displayMetrics) {

                // Scroll speed (less = faster)
                return 450f / displayMetrics.densityDpi;
            }
        };
        smoothScroller.p(position);
        N1(smoothScroller);
    }
}
