/*
 * Caches the name TextView of one row so a RecyclerView adapter can bind text to it.
 */
package com.pridalor.anypdf.ui.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;

public class RecantsVH<VH> extends RecyclerView.ViewHolder {
    public TextView mName;

    public RecantsVH(View view) {
        super(view);
        mName = (TextView) view.findViewById(R.id.select_name);
    }
}
