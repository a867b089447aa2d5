package com.pridalor.anypdf.services.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to handler clicks on RecyclerView Item
 */
public interface IOnItemClickListener
{
    /**
     * The position comes with both the item view and its RecyclerView.
     */
    void onItemClick(RecyclerView parent, View view, int position);
}
