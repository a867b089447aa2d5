package com.pridalor.anypdf.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reporting.EventReporter;

/**
 * LinearLayoutManager that catches IndexOutOfBoundsException from four superclass overrides
 * instead of letting it propagate. Only b1 reports it; the others drop it silently.
 */
public class CLinearLayoutManager extends LinearLayoutManager {

    public CLinearLayoutManager(Context context) {
        super(context);
    }

    public CLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean P1() {
        return false;
    }

    @Override
    public int C1(int dx, RecyclerView.v_2 recycler, RecyclerView.z_2 state) {
        try {
            return super.C1(dx, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // On IndexOutOfBoundsException, 0 is returned in place of the superclass result.
            return 0;
        }
    }

    /**
     * Catches IndexOutOfBoundsException thrown while laying out children and reports it.
     */
    @Override
    public void b1(RecyclerView.v_2 recycler, RecyclerView.z_2 state) {
        try {
            super.b1(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The event carries no detail; neither the exception nor its message is logged.
            EventReporter.getInstance().logItemEvent("IndexOutOfBoundsException", "");
        }
    }

    @Override
    public void t(int itemPosition, int offset, RecyclerView.z_2 state, RecyclerView.p_2.c_2 prefetchRegistry) {
        try {
            super.t(itemPosition, offset, state, prefetchRegistry);
        } catch (IndexOutOfBoundsException e) {
            // If there's an error in prefetching, just skip it
        }
    }

    @Override
    public void u(int position, RecyclerView.p_2.c_2 prefetchRegistry) {
        try {
            super.u(position, prefetchRegistry);
        } catch (IndexOutOfBoundsException e) {
            // If there's an error in prefetching, just skip it
        }
    }
}
