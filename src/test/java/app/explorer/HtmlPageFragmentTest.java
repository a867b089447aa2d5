/*
 * Writes a two-line text file to external storage and opens it in HtmlPageFragment in
 * MainActivity's container through FragmentNavigator. It then polls until the page's WebView has
 * loaded HTML in which the newline became a break. Find and Find Next are clicked with no search
 * text, the activity is recreated, and the same poll runs again, so the test passes only if those
 * clicks and the recreation do not crash and the new fragment loads the text again.
 */
package app.explorer;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import app.helpers.FragmentNavigator;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The paged text view, on a text file, placed in MainActivity's container as a viewer is. */
@RunWith(RobolectricTestRunner.class)
public class HtmlPageFragmentTest {

    /**
     * Looks the fragment up in the container on every call, because after a recreation it is a new
     * instance. Returns false while the fragment, its WebView or a loaded document is still
     * missing, which lets waitFor poll it.
     */
    private static boolean showsTheText(MainActivity activity) {
        HtmlPageFragment page = (HtmlPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView webView = page == null ? null : page.getWebView();
        return webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("first line<br />second line");
    }

    @Test
    public void showsTheFileFindsBeforeTypingAndShowsItAgainAfterARecreation() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "lines.txt");
        text.getParentFile().mkdirs();
        // The single "\n" here is what must come out as "first line<br />second line" in the
        // loaded data.
        Files.write(text.toPath(), "first line\nsecond line".getBytes(StandardCharsets.UTF_8));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle bundle = new Bundle();
        bundle.putString("html_file", text.getPath());
        new FragmentNavigator(controller.get().getSupportFragmentManager())
                .replaceFragmentOfClass(HtmlPageFragment.class, bundle, R.id.container, true);
        waitFor(() -> showsTheText(controller.get()));

        // Find and Find Next before any search text
        controller.get().getBottomMenuView().findViewById(R.id.btnFind).performClick();
        controller.get().getBottomMenuView().findViewById(R.id.btnFindNext).performClick();

        // controller.get() gives the new activity after this call, which is why the poll goes
        // through the controller and not a saved reference.
        controller.recreate();
        waitFor(() -> showsTheText(controller.get()));
    }
}
