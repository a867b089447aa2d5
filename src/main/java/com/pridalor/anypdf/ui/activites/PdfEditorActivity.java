/*
 * Lets the user mark up the first page of a PDF and save a flattened copy of it. onCreate reads
 * the file path, loadPdf opens the file with both PdfRenderer and PDFBox, and renderPage draws
 * page 0 at twice its size into backgroundBitmap, which is shown in pageView under a DrawingView
 * overlay of the same size. Strokes, highlights, tapped-in text and picked images are each
 * appended both to the overlay's draw list and to the activity's annotations list, so undo can pop
 * one from each. The activity and the inner DrawingView both read and write currentColor,
 * strokeWidth and annotations. Saving runs on a worker thread: it paints the page bitmap and the
 * overlay into one bitmap and writes that as a single JPEG page into the Download folder.
 */
package com.pridalor.anypdf.ui.activites;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.pridalor.anypdf.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import androidx.appcompat.app.AlertDialog;

public class PdfEditorActivity extends AppCompatActivity {

    private static final String TAG = "PdfEditorActivity";

    /**
     * NONE is the starting tool; with it, neither the page nor the overlay consumes touches.
     */
    private enum Tool {
        NONE, TEXT, DRAW, IMAGE, HIGHLIGHT
    }

    /**
     * Records one user addition. Only the fields that match the tool are filled: text and position
     * for TEXT, image and centre for IMAGE, and points, width and colour for DRAW and HIGHLIGHT.
     */
    private static class Annotation {
        Tool tool;
        float x, y;
        String text;
        Bitmap image;
        List points;
        float strokeWidth;
        int color;
    }

    private File sourceFile;

    private PDDocument pdDocument;
    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor fileDescriptor;
    private Bitmap backgroundBitmap;
    private float pageWidth, pageHeight;
    private int pageIndex = 0;
    private int pageCount = 0;

    private Tool currentTool = Tool.NONE;
    private int currentColor = Color.BLACK;
    private float strokeWidth = 5f;
    /**
     * Kept in step with DrawingView.items, because every add path appends one entry to each list.
     * onUndoClicked depends on this to remove the matching pair.
     */
    private final List annotations = new ArrayList<>();

    private ImageView pageView;
    private FrameLayout canvasContainer;
    private DrawingView drawingView;

    private MaterialButton backButton;
    private MaterialButton saveButton;
    private MaterialButton textToolButton;
    private MaterialButton drawToolButton;
    private MaterialButton imageToolButton;
    private MaterialButton highlightToolButton;
    private MaterialButton undoButton;
    private MaterialButton toggleToolbarButton;
    private View toolbarView;
    private Slider sizeSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before the listeners are attached, because setupListeners calls
        // methods on the button fields directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_editor);
        bindViews();
        setupListeners();

        // A missing "path" extra ends the activity before any file is opened, so loadPdf never
        // sees a null sourceFile.
        String path = getIntent().getStringExtra("path");
        if (path == null) {
            Toast.makeText(this, getString(R.string.editor_error_missing_path), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        sourceFile = new File(path);
        loadPdf();
    }

    @Override
    protected void onDestroy() {
        // The renderer is closed before the descriptor it reads from. A single try block guards
        // all four releases, and any failure is only logged.
        super.onDestroy();
        try {
            if (pdfRenderer != null) pdfRenderer.close();
            if (fileDescriptor != null) fileDescriptor.close();
            if (pdDocument != null) pdDocument.close();
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error closing resources", e);
        }
    }

    private void bindViews() {
        pageView = findViewById(R.id.pageImageView);
        canvasContainer = findViewById(R.id.canvasContainer);
        // The overlay is created in code and added as the last child, so in the FrameLayout it
        // sits above whatever the layout already holds.
        drawingView = new DrawingView(this);
        canvasContainer.addView(drawingView);

        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        textToolButton = findViewById(R.id.btnTextTool);
        drawToolButton = findViewById(R.id.btnDrawTool);
        imageToolButton = findViewById(R.id.btnImageTool);
        highlightToolButton = findViewById(R.id.btnHighlightTool);
        undoButton = findViewById(R.id.btnUndo);
        toggleToolbarButton = findViewById(R.id.btnToggleToolbar);
        toolbarView = findViewById(R.id.toolbar);
        sizeSlider = findViewById(R.id.sizeSlider);

        // The slider is optional in the layout. When it is present, it starts at the 5f default
        // that the overlay paint also uses.
        if (sizeSlider != null) {
            sizeSlider.setValue(strokeWidth);
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
        textToolButton.setOnClickListener(this::onTextToolClicked);
        drawToolButton.setOnClickListener(this::onDrawToolClicked);
        imageToolButton.setOnClickListener(this::onImageToolClicked);
        highlightToolButton.setOnClickListener(this::onHighlightToolClicked);
        undoButton.setOnClickListener(this::onUndoClicked);
        toggleToolbarButton.setOnClickListener(this::onToggleToolbarClicked);

        bindColorButton(R.id.colorBlack, Color.BLACK);
        // The colours are ARGB literals whose leading FF alpha makes them fully opaque.
        bindColorButton(R.id.colorRed, 0xFFE53935);
        bindColorButton(R.id.colorBlue, 0xFF1E88E5);
        bindColorButton(R.id.colorGreen, 0xFF43A047);

        if (sizeSlider != null) {
            sizeSlider.addOnChangeListener(this::onSliderValueChanged);
        }

        // Text placement listens on pageView, while strokes are handled by
        // DrawingView.onTouchEvent.
        pageView.setOnTouchListener(this::onCanvasTouch);
    }

    private void bindColorButton(int id, int color) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> onColorSelected(color, v));
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSaveClicked(View view) {
        startSave();
    }

    private void onTextToolClicked(View view) {
        selectTool(Tool.TEXT);
        showTextToolHint();
    }

    private void onDrawToolClicked(View view) {
        selectTool(Tool.DRAW);
        // selectTool turns draw mode off again via setHighlightMode(false)
        drawingView.setDrawMode(true);
    }

    private void onImageToolClicked(View view) {
        selectTool(Tool.IMAGE);
        pickImage();
    }

    private void onHighlightToolClicked(View view) {
        // The activity colour is forced to yellow so that the stroke recorded on ACTION_UP is
        // yellow. Choosing a colour afterwards replaces it, and setColor keeps the translucent
        // alpha while highlighting.
        selectTool(Tool.HIGHLIGHT);
        currentColor = Color.YELLOW;
        drawingView.setHighlightMode(true);
    }

    private void onUndoClicked(View view) {
        // Both lists grow together, so removing the last entry of each undoes the same addition.
        // An empty list leaves both untouched.
        if (!annotations.isEmpty()) {
            annotations.remove(annotations.size() - 1);
            drawingView.undo();
        }
    }

    private void onToggleToolbarClicked(View view) {
        if (toolbarView != null) {
            // Any state other than VISIBLE, including INVISIBLE, flips to VISIBLE.
            toolbarView.setVisibility(
                    toolbarView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private void onColorSelected(int color, View view) {
        currentColor = color;
        drawingView.setColor(color);
        if (toolbarView != null) {
            // Choosing a colour also closes the toolbar.
            toolbarView.setVisibility(View.GONE);
        }
    }

    private void onSliderValueChanged(Slider slider, float value, boolean fromUser) {
        strokeWidth = value;
        drawingView.setStrokeWidth(value);
    }

    private boolean onCanvasTouch(View view, MotionEvent motionEvent) {
        // Text goes in on ACTION_UP, at the touch point in this view's coordinates. ACTION_DOWN is
        // consumed for the text tool so the ACTION_UP arrives. Every other case returns false, so
        // the event is not consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && currentTool == Tool.TEXT) {
            return true;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && currentTool == Tool.TEXT) {
            showTextInputDialog(motionEvent.getX(), motionEvent.getY());
            return true;
        }
        return false;
    }

    private void loadPdf() {
        try {
            // PdfRenderer needs a seekable descriptor, so the file is opened read-only here.
            // PDFBox loads the same file separately. Any failure shows the message and closes the
            // activity.
            fileDescriptor = ParcelFileDescriptor.open(sourceFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            pageCount = pdfRenderer.getPageCount();
            pdDocument = PDDocument.load(sourceFile);
            renderPage();
        } catch (Exception e) {
            Log.e(TAG, "Error loading PDF", e);
            Toast.makeText(this, getString(R.string.editor_error_loading, e.getMessage()), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void renderPage() {
        // Returns without drawing when nothing is loaded or the document has no pages, since
        // pageIndex stays 0 and 0 >= 0 holds.
        if (pdfRenderer == null || pageIndex >= pageCount) {
            return;
        }

        try {
            PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);
            pageWidth = page.getWidth();
            // PdfRenderer reports page sizes in points. A 612 x 792 page therefore gives a 1224 x
            // 1584 ARGB_8888 bitmap, about 7.7 MB at 4 bytes per pixel.
            pageHeight = page.getHeight();

            // Render at twice the page size for a sharper display
            int width = (int) (pageWidth * 2);
            int height = (int) (pageHeight * 2);

            backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The renderer draws onto whatever the bitmap already holds and does not fill in page
            // transparency, so the bitmap is cleared to white first.
            backgroundBitmap.eraseColor(Color.WHITE);
            page.render(backgroundBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();

            pageView.setImageBitmap(backgroundBitmap);
            // The overlay is sized to the rendered bitmap so that overlay pixels line up one to
            // one with page pixels when both are combined at save time.
            drawingView.setViewSize(width, height);
        } catch (Exception e) {
            Log.e(TAG, "Error rendering page", e);
        }
    }

    private void startSave() {
        // drawingView is assigned in bindViews, so after onCreate this check only guards calls
        // made before the views are bound.
        if (drawingView == null) {
            Toast.makeText(this, getString(R.string.editor_error_canvas_not_ready), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, getString(R.string.editor_message_saving), Toast.LENGTH_SHORT).show();
        // Flattening, encoding and writing run off the UI thread, except the overlay draw, which
        // is posted to it. Every result is reported back through runOnUiThread.
        new Thread(this::savePdf).start();
    }

    private void savePdf() {
        PDDocument document = null;
        try {
            // A null result means the combined bitmap could not be built or the wait was
            // interrupted. The error is reported on the UI thread.
            Bitmap combinedBitmap = createCombinedBitmap();
            if (combinedBitmap == null) {
                runOnUiThread(this::showBitmapError);
                return;
            }

            document = new PDDocument();

            // The page box uses the bitmap's pixel size as its size in points, so a 1224 x 1584
            // bitmap makes a 1224 x 1584 point page. The output holds only this one raster page.
            float width = combinedBitmap.getWidth();
            float height = combinedBitmap.getHeight();
            PDRectangle mediaBox = new PDRectangle(width, height);

            PDPage page = new PDPage(mediaBox);
            document.addPage(page);

            // The bitmap is re-encoded as JPEG at quality 0.9, so the overlay and the page text
            // become pixels.
            PDImageXObject image = JPEGFactory.createFromImage(document, combinedBitmap, 0.9f);

            PDPageContentStream contentStream = new PDPageContentStream(document, page);
            contentStream.drawImage(image, 0, 0, width, height);
            contentStream.close();

            // For example, report.pdf is saved as edited_report.pdf in the Download folder under
            // external storage, and an existing file with that name is written over.
            String outName = "edited_" + sourceFile.getName();
            String downloadDir = Environment.getExternalStorageDirectory() + "/Download";
            File outputFile = new File(downloadDir, outName);

            document.save(outputFile);
            document.close();

            combinedBitmap.recycle();

            runOnUiThread(() -> showSavedDialog(outputFile, outName));
        } catch (Exception e) {
            Log.e(TAG, "Error saving PDF", e);
            // The document is closed again here because an exception may have been thrown before
            // the close on the success path.
            if (document != null) {
                try {
                    document.close();
                } catch (Exception ignored) {
                }
            }
            runOnUiThread(() -> showSaveError(e));
        }
    }

    private Bitmap createCombinedBitmap() {
        try {
            int width = drawingView.getWidth();
            int height = drawingView.getHeight();

            // Fall back to the page size if the overlay has not been laid out yet
            if (width <= 0 || height <= 0) {
                width = (int) pageWidth;
                height = (int) pageHeight;
            }

            Bitmap combinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combinedBitmap);
            canvas.drawColor(Color.WHITE);
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            }
            // View drawing must happen on the UI thread, so the overlay draw is posted there and
            // this thread blocks until the latch is released. The finally block releases it even
            // if the draw throws. An interrupted wait ends up in the catch block and returns null.
            CountDownLatch latch = new CountDownLatch(1);
            runOnUiThread(() -> {
                try {
                    drawingView.draw(canvas);
                } finally {
                    latch.countDown();
                }
            });
            latch.await();

            return combinedBitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating combined bitmap", e);
            return null;
        }
    }

    private void showBitmapError() {
        Toast.makeText(this, getString(R.string.editor_error_preparing_save), Toast.LENGTH_SHORT).show();
    }

    private void showSavedDialog(File outputFile, String outName) {
        showSaveDialog(outputFile, outName);
    }

    private void showSaveError(Exception e) {
        Toast.makeText(this, getString(R.string.editor_error_saving, e.getMessage()), Toast.LENGTH_SHORT).show();
    }

    private class DrawingView extends View {
        /**
         * Only one of path, text or bitmap is set per item. onDraw tests each one separately.
         */
        private static class DrawItem {
            Path path;
            int color;
            float width;
            boolean highlight;
            String text;
            float textX, textY;
            Bitmap bitmap;
            float bitmapX, bitmapY;
        }

        private List<DrawItem> items = new ArrayList<>();
        private Paint strokePaint;
        private Paint textPaint;
        /**
         * This holds the stroke being drawn right now. It is copied into a DrawItem on ACTION_UP
         * and then replaced with an empty path.
         */
        private Path currentPath;
        private int viewWidth, viewHeight;
        private boolean drawMode = false;
        private boolean highlightMode = false;
        /**
         * The raw points of the current stroke, copied into the Annotation on ACTION_UP because
         * the next ACTION_DOWN clears this list.
         */
        private List currentPoints = new ArrayList<>();

        public DrawingView(Context context) {
            super(context);
            initPaints();
        }

        private void initPaints() {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStrokeWidth(5f);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(24f);
            textPaint.setColor(Color.BLACK);

            currentPath = new Path();
        }

        public void addBitmap(Bitmap bitmap, float x, float y) {
            DrawItem item = new DrawItem();
            item.bitmap = bitmap;
            item.bitmapX = x;
            item.bitmapY = y;
            items.add(item);
            invalidate();
        }

        public void addText(float x, float y, String text, int color) {
            DrawItem item = new DrawItem();
            item.text = text;
            item.textX = x;
            item.textY = y;
            item.color = color;
            items.add(item);
            invalidate();
        }

        public void setColor(int color) {
            // This writes the activity's currentColor, which onDraw and onTouchEvent read for the
            // live stroke and the stored stroke.
            currentColor = color;
            strokePaint.setColor(color);
            // An alpha of 100 out of 255, roughly 39 percent, keeps highlighter strokes
            // see-through while highlight mode is on.
            strokePaint.setAlpha(highlightMode ? 100 : 255);
            textPaint.setColor(color);
        }

        public void setDrawMode(boolean drawMode) {
            this.drawMode = drawMode;
            // Draw and highlight modes exclude each other: setting either one clears the other.
            this.highlightMode = false;
        }

        public void setHighlightMode(boolean highlightMode) {
            this.highlightMode = highlightMode;
            this.drawMode = false;
            if (highlightMode) {
                strokePaint.setColor(Color.YELLOW);
                strokePaint.setAlpha(100);
                // Highlight strokes always use width 20, whatever the slider says. onDraw applies
                // the same 20f to stored highlight items.
                strokePaint.setStrokeWidth(20f);
            }
        }

        public void setViewSize(int w, int h) {
            viewWidth = w;
            viewHeight = h;
            // requestLayout makes onMeasure run again so that it can report the new fixed size.
            requestLayout();
        }

        public void setStrokeWidth(float width) {
            // This updates the activity's strokeWidth, which is the value saved into each new
            // stroke's DrawItem and Annotation.
            strokeWidth = width;
            strokePaint.setStrokeWidth(width);
        }

        public void undo() {
            if (!items.isEmpty()) {
                items.remove(items.size() - 1);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Items are drawn in the order they were added, so later additions cover earlier ones.
            // The shared paints are reset from each item's own colour and width before each draw.
            for (DrawItem item : items) {
                if (item.path != null) {
                    strokePaint.setColor(item.color);
                    strokePaint.setAlpha(item.highlight ? 100 : 255);
                    strokePaint.setStrokeWidth(item.highlight ? 20f : item.width);
                    canvas.drawPath(item.path, strokePaint);
                }
                if (item.text != null) {
                    textPaint.setColor(item.color);
                    canvas.drawText(item.text, item.textX, item.textY, textPaint);
                }
                if (item.bitmap != null) {
                    // Bitmaps are centred on their stored point. For example, a 300 x 200 image at
                    // (612, 792) has its top left corner at (462, 692).
                    canvas.drawBitmap(item.bitmap,
                            item.bitmapX - item.bitmap.getWidth() / 2f,
                            item.bitmapY - item.bitmap.getHeight() / 2f,
                            null);
                }
            }

            // The stroke still in progress is drawn last, in the current colour. Its width is
            // whatever the paint was last set to.
            if (!currentPath.isEmpty()) {
                strokePaint.setColor(currentColor);
                strokePaint.setAlpha(highlightMode ? 100 : 255);
                canvas.drawPath(currentPath, strokePaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Once setViewSize has run, the overlay ignores its parent's constraints and takes the
            // rendered page size. Before that it measures normally.
            if (viewWidth > 0 && viewHeight > 0) {
                setMeasuredDimension(viewWidth, viewHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false outside draw and highlight modes leaves the touch unconsumed.
            if (!drawMode && !highlightMode) return false;

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP
                // events that follow. Other actions, such as extra pointers, fall through and
                // return false.
                case MotionEvent.ACTION_DOWN:
                    currentPath = new Path();
                    currentPath.moveTo(x, y);
                    currentPoints.clear();
                    currentPoints.add(new PointF(x, y));
                    return true;

                case MotionEvent.ACTION_MOVE:
                    currentPath.lineTo(x, y);
                    currentPoints.add(new PointF(x, y));
                    invalidate();
                    return true;

                case MotionEvent.ACTION_UP:
                    DrawItem item = new DrawItem();
                    // The path is copied because currentPath is replaced with a new one just
                    // below.
                    item.path = new Path(currentPath);
                    item.color = currentColor;
                    item.width = strokeWidth;
                    item.highlight = highlightMode;
                    items.add(item);

                    Annotation annotation = new Annotation();
                    // The tool recorded comes from highlightMode, so a stroke made in highlight
                    // mode is stored as HIGHLIGHT and any other stroke as DRAW.
                    annotation.tool = highlightMode ? Tool.HIGHLIGHT : Tool.DRAW;
                    annotation.color = currentColor;
                    annotation.strokeWidth = strokeWidth;
                    annotation.points = new ArrayList<>(currentPoints);
                    annotations.add(annotation);

                    currentPath = new Path();
                    invalidate();
                    return true;
            }
            return false;
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code 1001 is the value that onActivityResult checks for.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null && requestCode == 1001) {
            Uri uri = data.getData();
            if (uri != null) {
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    // decodeStream returns null for data it cannot decode, and in that case
                    // nothing is added. The stream is closed in the finally block whether decoding
                    // worked or not.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        addImageAnnotation(bitmap);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading image", e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    private void addImageAnnotation(Bitmap bitmap) {
        int maxSize = 300;
        // Images are shrunk to fit within 300 x 300 while keeping their aspect ratio. For example,
        // 1200 x 800 gives a ratio of min(0.25, 0.375) = 0.25, so the result is 300 x 200. Smaller
        // images are kept as they are.
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            float ratio = Math.min(
                    (float) maxSize / bitmap.getWidth(),
                    (float) maxSize / bitmap.getHeight()
            );
            int newWidth = (int) (bitmap.getWidth() * ratio);
            int newHeight = (int) (bitmap.getHeight() * ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        Annotation annotation = new Annotation();
        annotation.tool = Tool.IMAGE;
        annotation.image = bitmap;
        // The overlay is twice the page size in points, so its centre is at the page size.
        annotation.x = pageWidth;
        annotation.y = pageHeight;
        annotations.add(annotation);

        drawingView.addBitmap(bitmap, annotation.x, annotation.y);
    }

    private void addTextAnnotation(float x, float y, String text) {
        Annotation annotation = new Annotation();
        annotation.tool = Tool.TEXT;
        annotation.x = x;
        annotation.y = y;
        annotation.text = text;
        annotation.color = currentColor;
        annotations.add(annotation);

        drawingView.addText(x, y, text, currentColor);
    }

    /**
     * setHighlightMode runs second, so it sets drawMode back to false. This is why the draw button
     * turns draw mode on again after calling here.
     */
    private void selectTool(Tool tool) {
        currentTool = tool;
        drawingView.setDrawMode(tool == Tool.DRAW);
        drawingView.setHighlightMode(tool == Tool.HIGHLIGHT);
        updateToolButtons();
    }

    private void updateToolButtons() {
        textToolButton.setChecked(currentTool == Tool.TEXT);
        drawToolButton.setChecked(currentTool == Tool.DRAW);
        imageToolButton.setChecked(currentTool == Tool.IMAGE);
        highlightToolButton.setChecked(currentTool == Tool.HIGHLIGHT);
    }

    private void showTextInputDialog(float x, float y) {
        EditText editText = new EditText(this);
        editText.setHint(getString(R.string.editor_text_input_hint));

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.editor_text_dialog_title))
                .setView(editText)
                .setPositiveButton(getString(R.string.editor_text_dialog_add), (dialog, which) -> {
                    // Input is trimmed, and text that is empty or only spaces adds nothing. The
                    // touch y becomes the text baseline, so the text sits just above the point
                    // tapped.
                    String text = editText.getText().toString().trim();
                    if (!text.isEmpty()) {
                        addTextAnnotation(x, y, text);
                    }
                })
                .setNegativeButton(getString(R.string.editor_dialog_cancel), null)
                .show();
    }

    private void showTextToolHint() {
        Toast.makeText(this, getString(R.string.editor_tap_for_text_message), Toast.LENGTH_SHORT).show();
    }

    private void showSaveDialog(File outputFile, String outName) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.editor_success_title))
                .setMessage(getString(R.string.editor_success_message, outName))
                .setPositiveButton(getString(R.string.main_button_open), (dialog, which) -> {
                    // Open returns to MainActivity with the saved file's absolute path and the
                    // type extra 1. FLAG_ACTIVITY_CLEAR_TOP removes the activities above it from
                    // the stack.
                    Intent intent = new Intent(PdfEditorActivity.this, MainActivity.class);
                    intent.putExtra("open_file_path", outputFile.getAbsolutePath());
                    intent.putExtra("open_file_type", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                })
                .setNegativeButton(getString(R.string.editor_dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(false)
                .show();
    }
}
