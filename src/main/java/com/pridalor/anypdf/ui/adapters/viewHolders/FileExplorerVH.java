/*
 * Holds the views of one file-explorer row, looked up once in the constructor so the adapter can
 * bind date, count, name, icon and edit checkbox without repeated findViewById calls.
 */
package com.pridalor.anypdf.ui.adapters.viewHolders;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.customViews.TextViewPlus;

public class FileExplorerVH<VH> extends RecyclerView.ViewHolder {
    public TextViewPlus mDate;
    public TextViewPlus mCount;
    public TextViewPlus mName;
    public AppCompatImageView mIcon;
    public CheckBox mEditCheckBox;


    /**
     * Any id missing from the row layout leaves its field null.
     */
    public FileExplorerVH(View view) {
        super(view);
        mDate = view.findViewById(R.id.exEtDate);
        mCount = view.findViewById(R.id.exEtCount);
        mName = view.findViewById(R.id.exEtName);
        mIcon = view.findViewById(R.id.exImageView);
        mEditCheckBox = view.findViewById(R.id.exCheckBox);
    }
}
