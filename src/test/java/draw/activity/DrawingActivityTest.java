/*
 * Robolectric tests for DrawingActivity in its two modes. In image mode the test opens a PNG from
 * MainActivity, draws a stroke, undoes and redoes it, saves, and hands the result back to
 * MainActivity. In PDF mode it shows a two-page PDF in PdfRendererFragment, draws over it and
 * saves. Each test checks the result intent, the saved file under Download and its contents.
 * waitFor stands in for the asynchronous loading and saving, and ShadowLooper advances the main
 * clock for posted work.
 */
package draw.activity;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.docs.DocsUtil;
import app.explorer.PdfRendererFragment;
import app.helpers.FragmentNavigator;
import com.pridalor.anypdf.constants.AppConst;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import prefs.PrefsHelper;
import draw.widget.DrawView;
import app.explorer.ShadowPdfProcessor;

@RunWith(RobolectricTestRunner.class)
public class DrawingActivityTest {

    /**
     * Down time and event time are both 0 and meta state is 0; only the action and coordinates
     * vary between the calls.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * NATIVE graphics makes Robolectric draw real pixels, which the getPixel comparisons below
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageModeDrawsAStrokeAndSavesAPngThatMainActivityOpens() throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
        png.getParentFile().mkdirs();
        // A 200 by 100 white bitmap, written as a PNG so that the width check later can tell the
        // original apart from the rendered view.
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Picasso's own provider (library manifests are not merged here) would set this up.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        // setup() runs create, start and resume, so MainActivity is live before the image is
        // opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the image as the explorer does selects the image mode.
        main.createMappingManager(null, DocsUtil.detectFileType(png.getPath(), "explorer"), main,
                R.id.fragment_container, png.getPath(), png.getName());
        // Blocks until the counter reads 5, so opening the image has finished before the editor is
        // launched.
        waitFor(() -> AppController.getInstance().getAdCounter() == 5);

        // Robolectric only records this start; the next two lines take the recorded intent, with
        // its path extra, and build DrawingActivity from it by hand.
        main.startActivityForResult(new Intent(main, DrawingActivity.class).putExtra("path", png.getPath()), 7);
        Intent started = shadowOf(main).getNextStartedActivity();
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, started).setup().get();
        DrawView drawView = drawing.findViewById(R.id.draw_view);
        // The image loads asynchronously, so the drawable can still be null right after setup.
        waitFor(() -> drawView.getDrawable() != null);
        // A width of 200 shows that the drawable is the PNG written above.
        assertEquals(200, drawView.getDrawable().getIntrinsicWidth());

        // The point (35, 25) lies on the first segment of the stroke: from (10, 10) to (60, 40)
        // the slope is 30/50, so at x = 35 the line is at y = 10 + 0.6 × 25 = 25.
        int before = drawView.getBitmap().getPixel(35, 25);
        touch(drawView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drawView, MotionEvent.ACTION_MOVE, 60, 40);
        touch(drawView, MotionEvent.ACTION_UP, 120, 40);
        // The view's rendering holds the stroke; undo takes it away and redo brings it back.
        assertTrue(drawView.getBitmap().getPixel(35, 25) != before);
        drawing.findViewById(R.id.undo_button).performClick();
        assertEquals(before, drawView.getBitmap().getPixel(35, 25));
        drawing.findViewById(R.id.redo_button).performClick();
        assertTrue(drawView.getBitmap().getPixel(35, 25) != before);
        drawing.findViewById(R.id.save_button).performClick();
        // Moves the main looper clock forward two seconds so that delayed work from the save runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(drawing::isFinishing);

        Intent result = shadowOf(drawing).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        // The test expects 5 for an image result, while the PDF test expects 1.
        assertEquals(5, result.getIntExtra("mimType", 0));
        File saved = new File(result.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download"), saved.getParentFile());
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The PNG is the rendered view (image and strokes), not the 200 x 100 original.
        assertEquals(drawView.getWidth(), out.getWidth());
        assertEquals(drawView.getHeight(), out.getHeight());
        assertTrue(out.getPixel(35, 25) != before);

        // Feeds the result back through MainActivity's onActivityResult with the recorded intent's
        // request code, 7; the wait that follows shows that MainActivity then opens the saved
        // file.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> saved.getPath().equals(AppController.getInstance().getCurrentPath()));
    }

    @Test
    @Config(shadows = ShadowPdfProcessor.class)
    public void pdfModeSavesANewPdfWithEveryPageAndCountsTheEdit() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "two.pdf");
        pdf.getParentFile().mkdirs();
        // Builds a real two-page A4 PDF with PdfBox, so the page count can be checked after the
        // save.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            document.addPage(new PDPage(PDRectangle.A4));
            document.save(pdf);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The PDF viewer that the editor draws on, with the file it reads.
        Bundle file = new Bundle();
        file.putString("file", pdf.getPath());
        new FragmentNavigator(main.getSupportFragmentManager()).replaceFragmentOfClass(
                PdfRendererFragment.class, file, R.id.container, true);
        // Waits until the fragment is current and both its renderer and its RecyclerView exist,
        // because the editor draws over that view.
        waitFor(() -> AppController.getInstance().getCurrentFragment() instanceof PdfRendererFragment
                && ((PdfRendererFragment) AppController.getInstance().getCurrentFragment()).getRenderer() != null
                && ((PdfRendererFragment) AppController.getInstance().getCurrentFragment()).recyclerView != null);
        // Set before the editor starts, so the test begins from a known counter value.
        AppController.getInstance().setAdCounter(1);

        // Built without an intent, so there is no path extra; the document comes from the
        // PdfRendererFragment opened above.
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        DrawView drawView = drawing.findViewById(R.id.draw_view);
        touch(drawView, MotionEvent.ACTION_DOWN, 10, 10);
        // A down at (10, 10) and an up at (60, 40) are enough to give the save something to write.
        touch(drawView, MotionEvent.ACTION_UP, 60, 40);
        drawing.findViewById(R.id.save_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(drawing::isFinishing);

        Intent result = shadowOf(drawing).getResultIntent();
        assertEquals(1, result.getIntExtra("mimType", 0));
        File saved = new File(result.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download"), saved.getParentFile());
        try (PDDocument document = PDDocument.load(saved)) {
            // The saved file keeps both pages, not just the one on screen.
            assertEquals(2, document.getNumberOfPages());
        }
        // A single save is expected to add exactly one to the in-app edit count stored in
        // preferences.
        assertEquals(1, PrefsHelper.getInt(main, AppConst.SP_IN_APP_EDIT));
    }
}
