/*
 * Binds plain strings from an ArrayList to TextVH rows, one string per position.
 */
package com.pridalor.anypdf.ui.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.ui.adapters.viewHolders.TextVH;

import java.util.ArrayList;

import logging.Logger;

public class TextAdapter extends BaseRecyclerAdapterAl {

    private ArrayList<String> mRecentFile;

    public TextAdapter(Context context, ArrayList content, Class adapterItemClass, int resID) {
        super(context, content, adapterItemClass, resID);
        this.mRecentFile = content;
    }

    @Override
    public void onBindVH(RecyclerView.ViewHolder holder, int position) {
        try {
            TextVH recantsVH = (TextVH) holder;
            recantsVH.mName.setText(mRecentFile.get(position));
        } catch (Exception err) {

            // Any exception while binding is only logged, and the row keeps its previous text.
            Logger.logError("TextAdapter", err);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        TextVH textVH = (TextVH) holder;
        // Each time a row is attached, recycled ones included, its text view is switched off and
        // back on, so it always ends up enabled.
        textVH.mName.setEnabled(false);
        textVH.mName.setEnabled(true);


    }
}
