/*
 * Shows menu entries from a SparseArray, looked up by row position, as side-menu rows with an icon
 * and a title, and forwards row clicks to an IOnItemClickListener. The row layout depends on the
 * id of the RecyclerView it is created for. Each holder remembers its layout height, so rows
 * without an entry can collapse to zero and be restored when the holder is reused. The more_apps
 * entry is styled orange and bold italic; the others are reset to white and normal.
 */
package com.pridalor.anypdf.ui.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.IOnItemClickListener;
import com.pridalor.anypdf.ui.customViews.TextViewPlus;

import logging.Logger;
import app.model.MenuItem;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuAdapter.ViewHolder> {
    private IOnItemClickListener IOnItemClickListener;
    private SparseArray<MenuItem> mMenuItemArray;

    public SideMenuAdapter(SparseArray<MenuItem> menuItemArray) {
        this.mMenuItemArray = menuItemArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The parent must be a RecyclerView; the item_menu_list list gets its own row layout, any
        // other list gets item_menu.
        if(((RecyclerView) parent).getId() == R.id.item_menu_list){
             view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_list, parent, false);
        } else
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Positions are used as SparseArray keys, so a position with no entry gets a
            // zero-height row instead.
            if (mMenuItemArray != null && mMenuItemArray.get(position) != null) {

                // Restores the height saved at creation, since this holder may have been collapsed
                // to zero for an empty position before.
                holder.itemView.getLayoutParams().height = holder.mHeight;
                holder.mImage.setImageResource(mMenuItemArray.get(position).getIcon());
                // getTitle returns a string resource id, which the more_apps check below compares
                // against.
                holder.mText.setText(mMenuItemArray.get(position).getTitle());
                // colors
                if (mMenuItemArray.get(position).getTitle() == R.string.more_apps) {

                    DrawableCompat.setTint(holder.mImage.getDrawable(), ContextCompat.getColor(holder.itemView.getContext(), R.color.orange_menu));
                    holder.mText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.orange_menu));
                    holder.mText.setTypeface(holder.mText.getTypeface(), Typeface.BOLD_ITALIC);

                    holder.mText.setResponsiveTextSize(9);

                } else {
                    Drawable drawable = holder.mImage.getDrawable();
                    if (drawable instanceof VectorDrawable || drawable instanceof VectorDrawableCompat) {
                        // Only vector icons are tinted white; mutate keeps the tint from reaching
                        // other drawables loaded from the same resource.
                        DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
                    }
                    // Typeface and colour are reset because a recycled holder may still carry the
                    // more_apps styling.
                    holder.mText.setTypeface(Typeface.create(holder.mText.getTypeface(), Typeface.NORMAL));
                    holder.mText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));

                }

            } else
                holder.itemView.getLayoutParams().height = 0;
        } catch (Exception err) {

            Logger.logError("SideMenuAdapter", err);

        }
    }

    @Override
    public int getItemCount() {
        return mMenuItemArray.size();
    }


    public void setOnItemClickListener(IOnItemClickListener IOnItemClickListener) {
        this.IOnItemClickListener = IOnItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextViewPlus mText;
        AppCompatImageView mImage;
        int mHeight;

        ViewHolder(final View itemView) {
            super(itemView);
            // Height from the inflated layout params, used by onBindViewHolder to undo a collapse.
            mHeight = itemView.getLayoutParams().height;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so it can be set after holders exist;
                    // the parent RecyclerView, the row and its adapter position are passed on.
                    if (IOnItemClickListener != null) {
                        IOnItemClickListener.onItemClick(((RecyclerView) itemView.getParent()), (itemView), getAdapterPosition());
                    }
                }
            });
            mText = (TextViewPlus) itemView.findViewById(R.id.item_menu_text);
            mImage = (AppCompatImageView) itemView.findViewById(R.id.item_menu_image);

        }


    }
}
