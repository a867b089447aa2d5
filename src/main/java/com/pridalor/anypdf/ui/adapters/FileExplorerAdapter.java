/*
 * Adapter for file-explorer rows built from Item objects. It keeps the full list in mSource and
 * the list on screen in mRecentFile. Its Filter builds a new array of name matches, keyed from 0,
 * and swaps it into mRecentFile. getItemCount and binding both read mRecentFile, not the base
 * class's array. Each row shows the name, the date, a byte size or item count, an icon looked up
 * by drawable name, and the edit checkbox.
 */
package com.pridalor.anypdf.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.dao.objects.Item;
import com.pridalor.anypdf.ui.adapters.viewHolders.FileExplorerVH;
import com.pridalor.firebase.reporting.PridaLorReporting;

import java.text.DecimalFormat;

public class FileExplorerAdapter extends BaseRecyclerAdapter {

    private boolean mIsEdit;
    /**
     * Both start as the same array as the one passed to the base class. setRecentFile replaces
     * only mRecentFile, so the next filter still searches mSource.
     */
    private SparseArray<Item> mRecentFile, mSource;


    public FileExplorerAdapter(Context context, SparseArray items, Class holderClazz, int layoutId) {
        super(context, items, holderClazz, layoutId);

        this.mSource = items;
        mRecentFile = mSource;
    }

    /**
     * Looks up a drawable named by the item's icon. It returns 0 when no such drawable exists.
     */
    private int getImage(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence keyword) {

                // performFiltering runs on the Filter's worker thread and publishResults on the UI
                // thread. Matching is trimmed and case-insensitive. An empty query restores the
                // whole source.
                String query = keyword.toString();
                SparseArray<Item> filtered;
                if (query.isEmpty()) {
                    filtered = mSource;
                } else {

                    SparseArray<Item> matches = new SparseArray<>();

                    int index = 0;
                    // Reads the source by key i for i from 0 to size-1, so it relies on the source
                    // keys being exactly 0..size-1. Matches are renumbered from 0 so row positions
                    // stay contiguous. Example: names "Report", "Photo" with the query " rep" give
                    // {0: Report}.
                    for (int i = 0; i < mSource.size(); i++) {
                        if (mSource.get(i).getName().trim().toLowerCase().contains(query.trim().toLowerCase())) {
                            matches.append(index, mSource.get(i));
                            index++;
                        }
                    }

                    filtered = matches;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The result replaces the shown array, and the full list is redrawn.
                mRecentFile = (SparseArray<Item>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public int getItemCount() {
        return mRecentFile != null ? mRecentFile.size(): 0;
    }

    public String getReadableSize(long i) {
        // The unit index is floor(log base 1024 of i). Example: 1536 gives 1, so 1536/1024 = 1.5
        // prints "1.5 KB". 500 gives "500 B", and zero or negative sizes give "0".
        if (i <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(i) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(i / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public SparseArray<Item> getRecentFile() {
        return mRecentFile;
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    @Override
    public void onBindVH(RecyclerView.ViewHolder viewHolder, int position) {
        FileExplorerVH holder = (FileExplorerVH) viewHolder;

        if (mRecentFile != null) {
            Item item = mRecentFile.get(position);

            if (item != null) {

                try {
                    holder.mName.setText(item.getName());
                    holder.mDate.setText(item.getDate());
                    String icon = item.getIcon();

                    // For icons starting "file_", getSize is shown as a byte size. Other items
                    // with a path show it as an item count.
                    if (icon != null && icon.startsWith("file_")) {
                        long size = item.getSize();
                        holder.mCount.setText(getReadableSize(size));

                    } else {
                        if (item.getPath() != null) {
                            // The count comes from the item at the holder's current adapter
                            // position, falling back to the bound item when that position is
                            // NO_POSITION or has no entry.
                            int holderPosition = viewHolder.getAdapterPosition();
                            Item positionItem = holderPosition != RecyclerView.NO_POSITION ?
                                    mRecentFile.get(holderPosition) : item;
                            long count = (positionItem != null ? positionItem : item).getSize();
                            holder.mCount.setText(count + " Items");
                        }
                    }

                    // getImage returns 0 when no drawable has the icon's name.
                    holder.mIcon.setImageResource(getImage(holder.mIcon.getContext(), icon));

                    if (mIsEdit) {
                        holder.mEditCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the checkbox's space, so row layout does not shift
                        // between edit and normal mode. The checked state is still set below in
                        // both modes.
                        holder.mEditCheckBox.setVisibility(View.INVISIBLE);
                    }

                    holder.mEditCheckBox.setChecked(item.isSelected());

                } catch (Exception e) {

                    try {
                        // Failures in binding are reported. Any error thrown while reporting is
                        // ignored, so binding never throws from here.
                        PridaLorReporting pridaLorReporting = PridaLorReporting.get();
                        if (pridaLorReporting != null)
                            pridaLorReporting.report(e);
                    } catch (Throwable ignored) {
                    }
                }

            }
        }
    }

    /**
     * Does not notify, so rows already on screen keep the old checkbox visibility until the caller
     * refreshes them.
     */
    public void setEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
    }

    public void setRecentFile(SparseArray<Item> recentFile) {
        // Redraws with the new array but leaves mSource, the list that filtering searches,
        // unchanged.
        this.mRecentFile = recentFile;
        notifyDataSetChanged();
    }

}
