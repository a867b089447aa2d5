/*
 * Generic RecyclerView adapter over a SparseArray of items, keyed by position. onCreateViewHolder
 * inflates mLayoutId, builds the holder class through its (View) constructor and wires click and
 * long-click listeners. Those listeners forward the holder's adapter position to the registered
 * callbacks. Subclasses supply binding through onBindVH and searching through getFilter. Listeners
 * must be set before holders are created, because they are attached only at creation time.
 */
package com.pridalor.anypdf.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.services.interfaces.IOnItemClickListener;
import com.pridalor.anypdf.services.interfaces.IOnItemLongClickListener;
import com.pridalor.firebase.reporting.PridaLorReporting;
import logging.Logger;

public abstract class BaseRecyclerAdapter<SA, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {


    /**
     * Read in initListeners when a holder is created. A listener set later is not attached to
     * existing rows; the inner null check only matters when a listener is cleared.
     */
    private IOnItemClickListener IOnItemClickListener;
    private Context mContext;
    private SparseArray<SA> mDataArray;
    private Class<VH> mHolderClass;
    private int mLayoutId;
    private IOnItemLongClickListener IOnItemLongClickListener;

    /**
     * The given array is stored by reference, so later changes to it show once the adapter is
     * notified.
     */
    BaseRecyclerAdapter(Context context, SparseArray<SA> items,
                        Class<VH> holderClazz, int layoutId) {
        this.mContext = context;
        this.mDataArray = items;
        this.mHolderClass = holderClazz;
        this.mLayoutId = layoutId;
    }

    private void initListeners(View container, final RecyclerView recyclerView,
                               final VH viewHolder) {
        if (IOnItemClickListener != null) {

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is read at click time, so it reflects moves since binding.
                        // It can be RecyclerView.NO_POSITION (-1) if the item was removed before
                        // the next layout.
                        if (IOnItemClickListener != null && viewHolder != null) {
                            IOnItemClickListener.onItemClick(recyclerView, viewHolder.itemView,
                                    viewHolder.getAdapterPosition());
                        }
                    } catch (Exception e) {
                        Logger.d("BaseRecyclerAdapter", e);
                        PridaLorReporting pridaLorReporting = PridaLorReporting.get();
                        if (pridaLorReporting != null)
                            pridaLorReporting.report(e);
                    }
                }
            });


        }
        if (IOnItemLongClickListener != null) {

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if (IOnItemLongClickListener != null && viewHolder != null) {
                            IOnItemLongClickListener.onItemClick(recyclerView, viewHolder.itemView,
                                    viewHolder.getAdapterPosition());
                        }
                    } catch (Exception e) {
                        Logger.d("BaseRecyclerAdapter", e);
                        PridaLorReporting pridaLorReporting = PridaLorReporting.get();
                        if (pridaLorReporting != null)
                            pridaLorReporting.report(e);
                    }
                    // Returning false reports the long press as not consumed to the view.
                    return false;
                }
            });
        }
    }

    public abstract Filter getFilter();


    @Override
    public int getItemCount() {
        // A null or empty array both give 0 rows.
        return (mDataArray != null && mDataArray.size() > 0) ?
                mDataArray.size() : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        try {
            // Failures are only logged, not reported, and the row keeps whatever the bind had set
            // before the failure.
            onBindVH(holder, position);
        } catch (Exception e) {
            Logger.d("BaseRecyclerAdapter", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent,
                                 int viewType) {
        // Any failure is logged and rethrown. Failures include a missing public View
        // constructor, an inflation error, or a parent that is not a RecyclerView.
        try {
            View container = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            RecyclerView recyclerView = (RecyclerView) parent;
            VH holder = mHolderClass.getConstructor(View.class).newInstance(container);
            initListeners(container, recyclerView, holder);
            return holder;
        } catch (Exception e) {
            Logger.d("BaseRecyclerAdapter", e);
            throw new RuntimeException("Cannot create view holder", e);
        }
    }

    abstract public void onBindVH(VH holder, int position);

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.IOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(IOnItemLongClickListener listener) {
        this.IOnItemLongClickListener = listener;
    }
}
