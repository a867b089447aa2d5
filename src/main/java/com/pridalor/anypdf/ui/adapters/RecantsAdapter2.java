/*
 * Binds RecentFile entries from an ArrayList to RecantsVH rows, showing the display name
 * DisplayNameResolver derives from each file's name and path.
 */
package com.pridalor.anypdf.ui.adapters;

import app.docs.DisplayNameResolver;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.ui.adapters.viewHolders.RecantsVH;

import java.util.ArrayList;

import logging.Logger;
import app.model.RecentFile;

public class RecantsAdapter2 extends BaseRecyclerAdapterAl {

    private ArrayList<RecentFile> mRecentFile;

    public RecantsAdapter2(Context context, ArrayList content, Class adapterItemClass, int resID) {
        super(context, content, adapterItemClass, resID);
        this.mRecentFile = content;
    }

    @Override
    public void onBindVH(RecyclerView.ViewHolder holder, int position) {
        try {
            RecantsVH recantsVH = (RecantsVH) holder;
            RecentFile RecentFile = mRecentFile.get(position);

            recantsVH.mName.setText(DisplayNameResolver.resolveDisplayName(RecentFile.getName(), RecentFile.getPath()));
        } catch (Exception err) {

            // An out-of-range index or a null entry throws above; the error is only logged and the
            // row keeps its previous text.
            Logger.logError("RecantsAdapter2", err);

        }
    }

}
