/*
 * Checks that the in-app review prompt depends on how long the app has been installed. The helper
 * marks the install as coming from Play, sets firstInstallTime back by the given amount, starts
 * the main screen, and reads "prompt_count" from the "mua_rating" preferences. One day after
 * install no prompt is counted, and after three days exactly one is.
 */
package com.pridalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PridaLorRatingTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Resumes the main screen of a Play install this old; returns how often the review was asked for. */
    private int promptsAfterResumeWhenInstalled(long millisAgo) {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        // For 3 * DAY the install time becomes 259,200,000 ms before now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - millisAgo;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Returns 0 when the counter was never written.
        return app.getSharedPreferences("mua_rating", Context.MODE_PRIVATE).getInt("prompt_count", 0);
    }

    @Test
    public void tooSoonAfterInstallNoReviewIsAskedFor() {
        assertEquals(0, promptsAfterResumeWhenInstalled(DAY));
    }

    @Test
    public void afterTheInstalledDaysTheReviewIsAskedForOnce() {
        assertEquals(1, promptsAfterResumeWhenInstalled(3 * DAY));
    }
}
