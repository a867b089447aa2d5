/*
 * Static helpers that hide or toggle the soft keyboard through the system InputMethodManager.
 */
package app.helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.anypdf.ui.global.AppController;

public class KeyboardUtils {

    /**
     * With a null view, the application context only supplies the manager and nothing is hidden.
     * Otherwise the keyboard is hidden only while it is accepting text.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) (view != null ? view.getContext() : AppController.getInstance().getBaseContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            if (imm.isAcceptingText()) {
                hideSoftInput(view.getContext(), view);
            }
        }
    }

    /**
     * Shows the keyboard when it is hidden and hides it when it is shown.
     */
    public static void toggleSoftInput2(AppCompatActivity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideSoftInput(Context con, View view) {
        if (con != null && view != null) {
            InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
