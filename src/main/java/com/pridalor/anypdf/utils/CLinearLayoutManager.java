package com.pridalor.anypdf.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reporting.EventReporter;

/**
 * LinearLayoutManager that catches IndexOutOfBoundsException from four superclass overrides
 * instead of letting it propagate. Only onLayoutChildren reports it; the others drop it silently.
 */
public class CLinearLayoutManager extends LinearLayoutManager {

    public CLinearLayoutManager(Context context) {
        super(context);
    }

    public CLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dx, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // On IndexOutOfBoundsException, 0 is returned in place of the superclass result.
            return 0;
        }
    }

    /**
     * Catches IndexOutOfBoundsException thrown while laying out children and reports it.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The event carries no detail; neither the exception nor its message is logged.
            EventReporter.getInstance().logItemEvent("IndexOutOfBoundsException", "");
        }
    }

    @Override
    public void collectAdjacentPrefetchPositions(int itemPosition, int offset, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry prefetchRegistry) {
        try {
            super.collectAdjacentPrefetchPositions(itemPosition, offset, state, prefetchRegistry);
        } catch (IndexOutOfBoundsException e) {
            // If there's an error in prefetching, just skip it
        }
    }

    @Override
    public void collectInitialPrefetchPositions(int position, RecyclerView.LayoutManager.LayoutPrefetchRegistry prefetchRegistry) {
        try {
            super.collectInitialPrefetchPositions(position, prefetchRegistry);
        } catch (IndexOutOfBoundsException e) {
            // If there's an error in prefetching, just skip it
        }
    }
}
