/*
 * Tests the analytics and crash-reporting consent flow against Firebase shadows that record
 * events, crashes, crash logs and deletions of unsent reports. Each test resets those records,
 * sets the SIM country, starts the main screen, and drains the main looper so any consent dialog
 * is showing. A country inside the EEA gets a dialog whose answer controls whether events and
 * crashes reach Firebase. A country outside it is granted consent without a dialog. Teardown
 * dismisses any open dialog and calls PridaLorReporting.install(null, null).
 */
package com.pridalor.firebase.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.explorer.WebViewFragment;
import app.reporting.EventReporter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FirebaseShadows.App.class, FirebaseShadows.Analytics.class, FirebaseShadows.Crashlytics.class})
public class AnalyticsConsentTest {

    @Before
    public void setUp() {
        // Clears what the shadows recorded, so one test's events and crashes never count in the
        // next.
        FirebaseShadows.reset();
    }

    @After
    public void tearDown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
        PridaLorReporting.install(null, null);
    }

    // Sets the SIM country that the shadow telephony manager reports; "de" is used for a country
    // inside the EEA and "us" for one outside it.
    private static void simCountry(String iso) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(iso);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work posted during startup, such as showing the consent dialog.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AlertDialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or is no longer showing.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void answer(int button) {
        // Throws a NullPointerException if no consent dialog is showing, which fails the test.
        consentDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean eventReachesAnalytics() {
        // Logs through the app's reporter, then checks whether the Analytics shadow received the
        // event.
        EventReporter.getInstance().logItemEvent("CLICK_MENU_ID_SHARE", "");
        return FirebaseShadows.events.contains("CLICK_MENU_ID_SHARE");
    }

    @Test
    public void denyKeepsEventsAndCrashesOut() {
        simCountry("de");
        start();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppController.getInstance().isConsentGiven());
        assertFalse(eventReachesAnalytics());
        // A denied user's exception must not reach the crash shadow.
        PridaLorReporting.get().report(new IllegalStateException("no consent"));
        assertTrue(FirebaseShadows.crashes.isEmpty());
    }

    @Test
    public void grantLetsEventsAndCrashesThrough() {
        simCountry("de");
        start();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppController.getInstance().isConsentGiven());
        assertTrue(eventReachesAnalytics());
        PridaLorReporting.get().report(new IllegalStateException("with consent"));
        assertEquals(1, FirebaseShadows.crashes.size());
    }

    @Test
    public void outsideTheEeaConsentIsGrantedWithoutADialog() {
        simCountry("us");
        start();
        assertEquals(null, consentDialog());
        assertTrue(eventReachesAnalytics());
    }

    @Test
    public void aStoredAnswerIsNotAskedAgain() {
        simCountry("de");
        start();
        // The second start must not ask again, so only one dialog is ever shown across both
        // starts.
        answer(DialogInterface.BUTTON_POSITIVE);
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(eventReachesAnalytics());
    }

    @Test
    public void revokingDeletesUnsentCrashReports() {
        simCountry("us");
        start();
        assertEquals(0, FirebaseShadows.unsentReportsDeleted);
        // Consent was granted automatically outside the EEA; withdrawing it should delete unsent
        // reports once and stop events.
        AppController.getInstance().applyConsent(false);
        assertEquals(1, FirebaseShadows.unsentReportsDeleted);
        assertFalse(eventReachesAnalytics());
    }

    @Test
    public void aWebViewLoadErrorIsReported() {
        simCountry("us");
        MainActivity activity = start();
        // Sets the page content before the fragment is added, so the fragment has something to
        // load.
        AppController.getInstance().setHtmlContent("a page");
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        WebView webView = fragment.getWebView();
        // Calls the fragment's WebViewClient directly with error code -2; the first crash log must
        // start with the error text and code.
        shadowOf(webView).getWebViewClient()
                .onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.invalid/");
        assertTrue(FirebaseShadows.crashLogs.get(0).startsWith("webview[web_view] load error -2"));
    }
}
