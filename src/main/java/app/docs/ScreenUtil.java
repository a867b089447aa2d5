package app.docs;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density, read from the display metrics of the given context.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int screenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The logical density: 1.0 at 160 dpi, 3.0 at 480 dpi.
     */
    public static double getDensityScale(Context context) {
        return metrics(context).density;
    }

    // Without a context (a view outside any activity) the system metrics are used.
    private static DisplayMetrics metrics(Context context) {
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }
}
