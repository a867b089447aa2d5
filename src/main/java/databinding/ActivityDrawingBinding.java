/*
 * Collects the views of the drawing screen's layout by id, once, into final fields. inflate builds
 * the layout with no parent and hands its root to the private constructor, which looks up each
 * tool button, slider and canvas view under it. The nested ColorPalette repeats this for the seven
 * colour swatches under the color_palette view. Instances come only from inflate, so every field
 * is set before a caller sees it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.pridalor.anypdf.R;

import draw.widget.CircleView;
import draw.widget.CropView;
import draw.widget.DrawView;

/**
 * The views of layout activity_drawing, as view binding would generate them (no generator runs in
 * this build); colorPalette holds the included palette's swatches.
 */
public final class ActivityDrawingBinding {
    public final View root;
    public final DrawView drawView;
    public final CropView cropView;
    public final CircleView brushCircle, strokeCircle;
    public final SeekBar alphaSeekBar, strokeSeekBar;
    public final View drawTools, confirmButton, rotateButton, zoomLockButton, cropButton, eraserButton,
            penButton, highlighterButton, drawToolsButton, undoButton, redoButton, saveButton;
    public final ColorPalette colorPalette;

    /**
     * Swatch lookups start at the palette's own root, so the seven ids are searched only inside
     * the palette view and not across the whole screen.
     */
    public static final class ColorPalette {
        public final View root, imageColorBlack, imageColorRed, imageColorYellow, imageColorGreen,
                imageColorBlue, imageColorPink, imageColorBrown;

        ColorPalette(View root) {
            this.root = root;
            imageColorBlack = root.findViewById(R.id.image_color_black);
            imageColorRed = root.findViewById(R.id.image_color_red);
            imageColorYellow = root.findViewById(R.id.image_color_yellow);
            imageColorGreen = root.findViewById(R.id.image_color_green);
            imageColorBlue = root.findViewById(R.id.image_color_blue);
            imageColorPink = root.findViewById(R.id.image_color_pink);
            imageColorBrown = root.findViewById(R.id.image_color_brown);
        }
    }

    private ActivityDrawingBinding(View root) {
        this.root = root;
        // findViewById's generic result is cast to the field's type here, so a view of another
        // class under that id throws ClassCastException; an id missing from the layout leaves the
        // field null.
        drawView = root.findViewById(R.id.draw_view);
        cropView = root.findViewById(R.id.crop_view);
        brushCircle = root.findViewById(R.id.brush_circle);
        strokeCircle = root.findViewById(R.id.stroke_circle);
        alphaSeekBar = root.findViewById(R.id.alpha_seek_bar);
        strokeSeekBar = root.findViewById(R.id.stroke_seek_bar);
        drawTools = root.findViewById(R.id.draw_tools);
        confirmButton = root.findViewById(R.id.confirm_button);
        rotateButton = root.findViewById(R.id.rotate_button);
        zoomLockButton = root.findViewById(R.id.zoom_lock_button);
        cropButton = root.findViewById(R.id.crop_button);
        eraserButton = root.findViewById(R.id.eraser_button);
        penButton = root.findViewById(R.id.pen_button);
        highlighterButton = root.findViewById(R.id.highlighter_button);
        drawToolsButton = root.findViewById(R.id.draw_tools_button);
        undoButton = root.findViewById(R.id.undo_button);
        redoButton = root.findViewById(R.id.redo_button);
        saveButton = root.findViewById(R.id.save_button);
        // The layout must contain color_palette, because a null root here makes the palette
        // constructor's first lookup throw NullPointerException.
        colorPalette = new ColorPalette(root.findViewById(R.id.color_palette));
    }

    public static ActivityDrawingBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes get no LayoutParams, and the view stays
        // unattached until the caller adds it, for example as the content view.
        return new ActivityDrawingBinding(inflater.inflate(R.layout.activity_drawing, null, false));
    }
}
