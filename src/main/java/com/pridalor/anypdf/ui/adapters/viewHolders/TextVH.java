/*
 * Caches one row's TextView and makes its text selectable and focusable, so a user can long-press
 * to select and copy the bound text.
 */
package com.pridalor.anypdf.ui.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;

public class TextVH<VH> extends RecyclerView.ViewHolder {
    public TextView mName;

    public TextVH(View view) {
        super(view);
        mName = (TextView) view.findViewById(R.id.text_item);
        mName.setTextIsSelectable(true);
        mName.setFocusable(true);
        mName.setFocusableInTouchMode(true);
    }
}
