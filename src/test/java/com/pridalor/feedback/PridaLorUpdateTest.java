/*
 * Tests the forced-update check against a min_version.json body served on loopback. Each call to
 * startWithMinimum publishes a minimum for this package with English and Hebrew messages, starts
 * the main screen as a Play install, and waits until the fetched body is cached in the
 * "pridalor_min_version" preferences. It then pauses and drains the main looper before taking the
 * latest dialog. The app is at version 1350, so a minimum of 1351 must show a blocking dialog that
 * opens the store, and a minimum of 1350 must show nothing.
 */
package com.pridalor.feedback;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PridaLorUpdateTest {

    /**
     * Static because the class-level setup and teardown create and stop it once for all tests.
     */
    private static LoopbackJson server;
    private static String previousUrl;
    private final Application app = RuntimeEnvironment.getApplication();

    /** AppController reads the URL when it installs PridaLorUpdate, before any test runs. */
    @BeforeClass
    public static void serve() throws Exception {
        server = new LoopbackJson("/min_version.json");
        previousUrl = System.setProperty(PridaLorUpdate.URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stop() {
        if (previousUrl == null) System.clearProperty(PridaLorUpdate.URL_PROPERTY);
        else System.setProperty(PridaLorUpdate.URL_PROPERTY, previousUrl);
        server.stop();
    }

    /** Starts the main screen (version 1350, from the manifest) from Play, with this minimum published; returns the dialog, if any. */
    private AlertDialog startWithMinimum(int minVersionCode) throws InterruptedException {
        // The body is keyed by package name, and the message is a map from language code to text.
        server.body = "{\"com.pridalor.anypdf\": {\"minVersionCode\": " + minVersionCode + ","
                + " \"message\": {\"en\": \"Please update\", \"he\": \"נא לעדכן את האפליקציה\"}}}";
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences cache = app.getSharedPreferences("pridalor_min_version", Context.MODE_PRIVATE);
        // Waits until the fetched body is stored, which shows that the request has completed.
        waitFor(() -> cache.contains("body"));
        // A fixed 1.5 s pause after caching, and then a drain of the queued main-thread work, lets
        // any dialog that is posted after the fetch appear before it is read.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        // Null when no dialog was shown; otherwise the latest dialog is cast to AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "iw")
    public void belowTheMinimumABlockingDialogLeadsToTheStore() throws Exception {
        AlertDialog dialog = startWithMinimum(1351);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.mu_fb_update_title), shadowOf(dialog).getTitle().toString());
        assertEquals("נא לעדכן את האפליקציה", shadowOf(dialog).getMessage().toString());
        // The dialog must not be cancelable, so back or an outside tap cannot close it.
        assertTrue(!shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.pridalor.anypdf", store.getDataString());
        // The dialog stays up after sending the user to the store, so the app stays blocked.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void atTheMinimumNothingIsShown() throws Exception {
        // A version equal to the minimum passes, so no dialog is created.
        assertNull(startWithMinimum(1350));
    }
}
