package com.pridalor.anypdf.services.interfaces;

import android.graphics.Bitmap;

/**
 * Callback when an async bitmap task is done
 *
 */

public interface IOnAsyncDoneListener
{
    /**
     * Single abstract method, so a lambda can implement it.
     */
    void onTaskDone(Bitmap b);
}
