package com.pridalor.anypdf.services.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to handle long clicks on RecyclerView Item
 */

public interface IOnItemLongClickListener
{
    /**
     * Same signature as IOnItemClickListener; a class implementing both has one method.
     */
    void onItemClick(RecyclerView parent, View view, int position);
}
