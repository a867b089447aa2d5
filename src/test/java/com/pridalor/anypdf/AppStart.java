/*
 * Starts the real app under Robolectric with native graphics on a fixed phone-sized screen, opens
 * the drawer and records the result twice: as an indented text tree of the visible views, and as a
 * PNG rendering of the window's decor view. The test passes when the drawer reports open and the
 * PNG is not empty.
 */
package com.pridalor.anypdf;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pridalor.anypdf.ui.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command (README): Robolectric hosts the real AppController and MainActivity,
 * opens the drawer, prints the view tree and saves the screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view is laid out with a real size;
        // Bitmap.createBitmap throws on zero width or height.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is already open when the looper is idled, and
        // the snapshot shows it fully open.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory; FileOutputStream fails with
        // FileNotFoundException if target does not exist there.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START) && png.length() > 0);
    }

    private static void print(View view, String indent) {
        // Views without an ID print no #name, and only TextViews and their subclasses print their
        // text.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        if (view.getVisibility() == View.VISIBLE) System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // A hidden view is neither printed nor descended into, so nothing under a GONE or
        // INVISIBLE container appears, even children that are visible themselves.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
