package utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** True when the activity shows at least one added, visible fragment. */
    public static boolean hasActiveFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity)) return false;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && fragment.isVisible()) return true;
        }
        return false;
    }

    /** True when the intent is not addressed to a component or package of this app. */
    public static boolean isExternalIntent(Intent intent, String packageName) {
        if (intent.getComponent() != null) {
            return !packageName.equals(intent.getComponent().getPackageName());
        }
        return !packageName.equals(intent.getPackage());
    }
}
