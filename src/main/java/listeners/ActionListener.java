package listeners;

import android.app.Dialog;

/**
 * Answer of a dialog that offers an action: onResult with the user's choice and the dialog, or
 * onCancel when it was closed without a choice.
 */
public interface ActionListener {
    void onResult(boolean state, Dialog dialog);

    void onCancel();
}
