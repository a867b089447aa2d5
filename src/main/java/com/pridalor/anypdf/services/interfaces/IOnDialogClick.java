package com.pridalor.anypdf.services.interfaces;

import android.app.Dialog;

/**
 * Callback for a dialog
 */
public interface IOnDialogClick
{
    /**
     * Two abstract methods, so a lambda cannot implement this interface.
     */
    void onDialogClick(boolean b, Dialog dialog);

    void onDestroy();
}
