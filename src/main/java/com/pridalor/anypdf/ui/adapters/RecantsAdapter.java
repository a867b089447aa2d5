/*
 * Binds recent-file entries kept in a SparseArray to RecantsVH rows, showing the name
 * DisplayNameResolver picks from each file's name and path.
 */
package com.pridalor.anypdf.ui.adapters;

import app.docs.DisplayNameResolver;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.ui.adapters.viewHolders.RecantsVH;
import com.pridalor.firebase.reporting.PridaLorReporting;

import app.model.RecentFile;

public class RecantsAdapter extends BaseRecyclerAdapter {

    private SparseArray<RecentFile> mRecentFile;

    public RecantsAdapter(Context context, SparseArray content, Class adapterItemClass, int resID) {
        super(context, content, adapterItemClass, resID);
        this.mRecentFile = content;
    }

    @Override
    public Filter getFilter() {
        // No filtering is offered; null is returned as the Filter.
        return null;
    }

    @Override
    public void onBindVH(RecyclerView.ViewHolder holder, int position) {
        try {
            RecantsVH recantsVH = (RecantsVH) holder;
            // SparseArray.get returns null for a position with no key, and the row then keeps
            // whatever text it had.
            RecentFile RecentFile = mRecentFile != null ? mRecentFile.get(position) : null;

            if (RecentFile != null) {
                recantsVH.mName.setText(DisplayNameResolver.resolveDisplayName(RecentFile.getName(), RecentFile.getPath()));
            }
        } catch (Exception e) {
            // Binding errors go to crash reporting when it is available; failures of the reporting
            // itself are dropped so binding never throws.
            try {
                PridaLorReporting reporting = PridaLorReporting.get();
                if (reporting != null)
                    reporting.report(e);
            } catch (Throwable ignored) {

            }

        }
    }

}
