/*
 * Tests the "more apps" dialog against a catalogue JSON served by LoopbackJson. Before each test
 * the server starts, the PridaLorMoreApps.URL_PROPERTY system property is pointed at it, and the
 * install is marked as coming from Play. After each test the last dialog is dismissed, the
 * property is restored and the server stops. openMoreApps sets the served body, starts the main
 * screen and taps the drawer row. The static helpers tapDrawerRow and texts search views by their
 * text, and other tests in this package reuse them.
 */
package com.pridalor.feedback;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PridaLorMoreAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackJson catalogue;
    /**
     * Holds the property value from before the test, or null if it was unset, so stop() can put it
     * back or clear it.
     */
    private String previousUrl;

    @Before
    public void serve() throws Exception {
        catalogue = new LoopbackJson("/apps.json");
        // System.setProperty returns the previous value, which is saved here for the teardown.
        previousUrl = System.setProperty(PridaLorMoreApps.URL_PROPERTY, catalogue.url());
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
    }

    @After
    public void stop() {
        // Dismisses whatever dialog the test left open before the shared state is restored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
        if (previousUrl == null) System.clearProperty(PridaLorMoreApps.URL_PROPERTY);
        else System.setProperty(PridaLorMoreApps.URL_PROPERTY, previousUrl);
        catalogue.stop();
    }

    /** Taps the drawer row with this label. */
    static void tapDrawerRow(MainActivity activity, int label) {
        // Only rows that are currently attached as children are searched, so a row scrolled out of
        // view is not found and the method throws.
        RecyclerView bottom = activity.findViewById(R.id.bottom_recycler_view);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            View row = bottom.getChildAt(i);
            // A row matches when any TextView inside it holds exactly the label's text.
            if (texts(row).contains(activity.getString(label))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + activity.getString(label));
    }

    /**
     * Collects the text of the view and of all its descendants depth first, with a parent's text
     * before its children's.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private Dialog openMoreApps(String body) {
        // The body is set before the activity starts, so the catalogue request made after the tap
        // gets this body.
        catalogue.body = body;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawerRow(activity, R.string.more_apps);
        // Returns the most recently created dialog, taken to be the one the tap opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheCataloguesPlayAppsAndOpensTheirStorePage() throws Exception {
        // Three apps: a Play-only app with a plain title, an app on Play and Samsung with a
        // per-language title map, and a Samsung-only app; only the first two are expected in the
        // list.
        Dialog dialog = openMoreApps("{\"apps\": ["
                + "{\"package\": \"com.example.scanner\", \"title\": \"Scanner\", \"stores\": {\"play\": true}},"
                + "{\"package\": \"com.example.notes\", \"title\": {\"en\": \"Notes\"}, \"stores\": {\"play\": true, \"samsung\": true}},"
                + "{\"package\": \"com.example.galaxy\", \"title\": \"Galaxy only\", \"stores\": {\"samsung\": true}}]}");
        View content = dialog.getWindow().getDecorView();
        // The list fills in asynchronously, so the test waits until "Scanner" appears before
        // reading all the texts.
        waitFor(() -> texts(content).contains("Scanner"));
        List<String> shown = texts(content);
        assertTrue(shown.contains("Scanner"));
        assertTrue(shown.contains("Notes"));
        assertFalse(shown.contains("Galaxy only"));

        // The clickable row is taken to be two levels above the title TextView, which ties this
        // test to the item layout's nesting.
        View row = (View) findText(content, "Scanner").getParent().getParent();
        row.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.scanner", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void aBadCatalogueFallsBackToTheDeveloperPage() throws Exception {
        // A body that is not JSON should close the dialog and open the developer page in its
        // place.
        Dialog dialog = openMoreApps("<html>not a catalogue</html>");
        waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Returns the first TextView whose text equals the given string, searching depth first, or
     * null if there is none; contentEquals compares any CharSequence, including styled text.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
