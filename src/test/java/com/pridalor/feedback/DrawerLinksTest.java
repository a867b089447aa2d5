/*
 * Robolectric tests that start MainActivity, click one drawer entry, and then read the intent that
 * the shadow application recorded. The header credit should open a VIEW intent for the site. The
 * share row should wrap an ACTION_SEND in a chooser whose text holds the Play store link, once the
 * install is marked as coming from Play.
 */
package com.pridalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theHeaderCreditOpensTheStudioSite() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_credit).performClick();
        // getNextStartedActivity takes the first recorded intent off the queue, so a second call
        // would return the next one.
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://studio.example", site.getDataString());
    }

    @Test
    public void theShareRowSharesTheStoreLink() {
        // Both installer packages are set to the Play store package; the test expects the shared
        // text to carry the Play link in that case.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer row is found by its visible label through the shared helper in
        // PridaLorMoreAppsTest.
        PridaLorMoreAppsTest.tapDrawerRow(activity, R.string.menu_share_app);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, so the SEND action and the
        // text are checked there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.pridalor.anypdf"));
    }
}
