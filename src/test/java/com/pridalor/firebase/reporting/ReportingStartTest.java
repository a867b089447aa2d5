/*
 * Robolectric tests that run the real Firebase libraries from MainActivity's startup, with a
 * German SIM country so that the consent dialog appears. startAndAnswer opens the activity, checks
 * that the latest dialog is the consent dialog and presses one of its buttons. Pressing yes must
 * leave PridaLorReporting, the default FirebaseApp and Crashlytics all available; pressing no must
 * leave none of them.
 */
package com.pridalor.firebase.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The real Firebase libraries (no shadows), started from the app's settings with the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class ReportingStartTest {

    @Before
    public void setUp() {
        // a new process: nothing initialized or installed yet
        FirebaseApp.clearInstancesForTest();
        // The no test checks that get() returns null, so whatever an earlier test installed has to
        // be cleared here.
        PridaLorReporting.install(null, null);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // This country code is what puts the device in the EEA; the assertion in startAndAnswer
        // depends on the dialog being shown.
        shadowOf(telephony).setSimCountryIso("de");
    }

    private static void startAndAnswer(int button) {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the activity posted during setup, so the dialog has been shown before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        // in the EEA, with no answer stored, the dialog asks
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title check makes sure the button is pressed on the consent dialog and not on some
        // other dialog the activity opened.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.consent_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Runs whatever the click posted, so reporting has either started or not before the
        // assertions run.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aYesStartsReportingWithTheProjectSettings() {
        startAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(PridaLorReporting.get());
        // FirebaseApp.getInstance throws an IllegalStateException when no default app exists, so
        // reaching the next line already shows that initialization happened.
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(FirebaseCrashlytics.getInstance());
    }

    @Test
    public void aNoStartsNothing() {
        startAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(PridaLorReporting.get());
        // An empty list means no FirebaseApp was initialized at all, not just the default one.
        assertTrue(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
