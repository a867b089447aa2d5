package com.pridalor.anypdf.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.services.interfaces.IOnItemClickListener;
import logging.Logger;

import java.util.ArrayList;

/**
 * ArrayList counterpart of BaseRecyclerAdapter. It has no long-click support and no exception
 * guard around binding or the click listener.
 */
public abstract class BaseRecyclerAdapterAl<AL, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {
    private IOnItemClickListener IOnItemClickListener;
    private Context mContext;
    private ArrayList<AL> mDataArray;
    private Class<VH> mHolderClass;
    /**
     * Layout id of the current layout
     */
    private int mLayoutId;

    /**
     * Default Constructor
     *
     * @param context     {@link Context} of your activity
     * @param alData      The data list you want to set as your list
     * @param holderClass Your custom ViewHolder that extends
     *                    {@link RecyclerView.ViewHolder} with a constructor which take
     *                    VIEW({@link View}) as a param that you can
     *                    use to get your views from your item layout
     * @param layoutId    Your item layout id
     */
    BaseRecyclerAdapterAl(Context context, ArrayList<AL> alData,
                          Class<VH> holderClass, int layoutId) {
        this.mContext = context;
        this.mDataArray = alData;
        this.mHolderClass = holderClass;
        this.mLayoutId = layoutId;
    }


    /**
     * Binds events and data with views
     *
     * @param viewHolder This layout holder that you could using to get item layout views
     * @param position   Item position at list
     */
    abstract public void onBindVH(VH viewHolder, int position);

    /**
     * Bind click event with item layout
     *
     * @param container    Item layout
     * @param recyclerView RecyclerView that holds the item
     * @param viewHolder   Item holder
     */
    private void initListeners(View container, final RecyclerView recyclerView,
                               final VH viewHolder) {
        // Attached only if set before this holder was created. getAdapterPosition may be -1 when
        // the click arrives.
        if (IOnItemClickListener != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IOnItemClickListener != null) {
                        IOnItemClickListener.onItemClick(recyclerView, viewHolder.itemView,
                                viewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty data gives 0.
        return (mDataArray != null && mDataArray.size() > 0) ?
                mDataArray.size() : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Exceptions from onBindVH reach RecyclerView uncaught.
        onBindVH(holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any failure is logged and null returned, as in BaseRecyclerAdapter.
        try {
            View container = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            RecyclerView recyclerView = (RecyclerView) parent;
            VH holder = mHolderClass.getConstructor(View.class).newInstance(container);
            initListeners(container, recyclerView, holder);
            return holder;
        } catch (Exception e) {
            Logger.d("BaseRecyclerAdapterAl", e);
        }
        return null;
    }

    /**
     * Set items click listener of the current items
     *
     * @param listener {@link IOnItemClickListener}
     */
    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.IOnItemClickListener = listener;
    }
}
