package app.docs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Small view helpers shared by the viewers and dialogs.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Reports a touch on the view to its activity as user interaction.
     */
    public static void notifyTouch(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).onUserInteraction();
        }
    }

    public static void applyElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }

    public static void playClickFeedback(View view) {
        view.playSoundEffect(SoundEffectConstants.CLICK);
    }
}
