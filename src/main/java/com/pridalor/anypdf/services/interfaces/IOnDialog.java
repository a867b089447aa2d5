package com.pridalor.anypdf.services.interfaces;

import android.app.Dialog;

/**
 * Callback for a dialog
 */
public interface IOnDialog
{
    /**
     * Two abstract methods, so this cannot be implemented by a lambda.
     */
    void onClick(boolean b, Dialog dialog);

    void onDismiss();
}
