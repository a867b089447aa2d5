package listeners;

import android.app.Dialog;

/**
 * Answer of a message dialog: onResult with confirm (true) or close (false), onDismiss when it
 * went away.
 */
public interface DialogCallback {
    void onResult(boolean isConfirm, Dialog dialog);

    void onDismiss();
}
