/*
 * Hosts an editor where the user draws over either one page of a PDF shown by PdfRendererFragment
 * or an image file given as the "path" extra, then saves the result into the Download folder and
 * returns its path. onCreate wires every button and seek bar to handlers that change drawView,
 * cropView, the tool panel and the two preview circles. A mode number read from AppController
 * decides which source is loaded and what the save button does. drawView and cropView share the
 * screen: swapCanvasVisibility trades their visibilities, and isDrawViewVisible tells the save,
 * crop and done handlers which of the two states is active. Saving shows a progress dialog and
 * waits two seconds on the main looper; a worker thread then writes either a rebuilt PDF or a PNG,
 * sets RESULT_OK with "path" and "mimType" extras, and finishes.
 */
package draw.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatImageView
import com.pridalor.anypdf.R
import com.pridalor.anypdf.constants.AppConst
import com.pridalor.anypdf.ui.activites.BaseActivity
import com.pridalor.anypdf.ui.global.AppController
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import databinding.ActivityDrawingBinding
import app.explorer.PdfRendererFragment
import java.io.File
import java.io.FileOutputStream
import prefs.PrefsHelper
import app.reporting.EventReporter
import app.docs.DocsUtil
import androidx.core.content.res.ResourcesCompat

@SuppressLint("NewApi")
class DrawingActivity : BaseActivity() {
    /**
     * Assigned in onCreate; every handler reaches its views through it, so none of them may run
     * before onCreate.
     */
    private lateinit var binding: ActivityDrawingBinding
    /**
     * Records whether the tool panel was last slid down; animateDrawTools reads and flips it, so
     * each pen, highlighter, eraser or draw-tools click toggles the panel rather than moving it to
     * a fixed position.
     */
    private var drawToolsHidden = false
    /**
     * True while cropView is showing after the crop button; onDoneClick uses it to discard the
     * crop through resetCanvas instead of applying it.
     */
    private var cropMode = false
    /**
     * Accumulated degrees copied from drawView.rotation by rotateCanvas; exportPdfAsync passes it
     * to createRotatedBitmap for the edited page.
     */
    private var rotation = 0f
    /**
     * Together with canvasHeight, refreshed from drawView's size by the global layout listener
     * registered in onCreate.
     */
    private var canvasWidth = 0
    private var canvasHeight = 0

    /**
     * Converts dp to pixels using the system display density rather than the activity's resources;
     * for example, at density 3.0, 56 dp becomes 168 px.
     */
    private fun toDp(dp: Int): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }

    override fun setupViews() {
    }

    /**
     * Any layout set here is replaced once onCreate calls setContentView with binding.root, so the
     * handlers only ever act on the bound view instances.
     */
    override fun setupContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_drawing)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize ViewBinding
        binding = ActivityDrawingBinding.inflate(layoutInflater)
        // The content view has to be binding.root; otherwise the listeners set below would be
        // attached to views that are not on screen.
        setContentView(binding.root)

        // Initialize PhotoView
        val photoView = binding.drawView
        // Lets parent views take over a drag once the zoomed image reaches its edge.
        photoView.setAllowParentInterceptOnEdge(true)
        // Measure canvas dimensions
        binding.drawView.viewTreeObserver.addOnGlobalLayoutListener {
            // The listener is never removed, so these values are updated on every layout pass, not
            // only the first.
            canvasWidth = binding.drawView.width
            canvasHeight = binding.drawView.height
        }

        // Handle result code
        val resultCode = AppController.getInstance().adCounter
        // The mode comes from AppController's adCounter: 1 loads the snapped PDF page, 5 opens the
        // image at the "path" extra, and Activity.RESULT_OK (-1) only sets RESULT_CANCELED. Any
        // other value leaves drawView empty and the save button without a listener.
        handleResultCode(resultCode)

        // Setup tool buttons
        setupToolButtons()

        // Setup color buttons
        setupColorButtons()

        // Setup alpha seek bar
        setupAlphaSeekBar()

        // Setup stroke seek bar
        setupStrokeSeekBar()

        // Confirm button
        binding.confirmButton.setOnClickListener { v -> onDoneClick(this@DrawingActivity, v) }
        // bringToFront raises the button to the top of its parent's drawing order so the canvas
        // views cannot cover it; the rotate button below is raised the same way.
        binding.confirmButton.bringToFront()

        // Rotate button
        binding.rotateButton.setOnClickListener { v -> rotateCanvas(this@DrawingActivity, v) }
        binding.rotateButton.bringToFront()

        // Reset zoom
        Handler(Looper.getMainLooper()).post { resetZoom(this@DrawingActivity) }
    }

    /**
     * Each tool click is routed to a handler that switches which seek bar, preview circle and
     * palette are visible and, for eraser, pen, highlighter and draw tools, slides the tool panel.
     */
    private fun setupToolButtons() {
        // Zoom Lock
        binding.zoomLockButton.setOnClickListener { v -> toggleZoomLock(this@DrawingActivity, v) }

        // Crop
        binding.cropButton.setOnClickListener { v -> onCropClick(this@DrawingActivity, v) }

        // Brush Circle
        binding.brushCircle.setCircleRadius(100f)

        // Eraser
        binding.eraserButton.setOnClickListener { v -> onEraserClick(this@DrawingActivity, v) }

        // Pen
        binding.penButton.setOnClickListener { v -> onPenClick(this@DrawingActivity, v) }

        // Highlighter
        binding.highlighterButton.setOnClickListener { v -> onHighlighterClick(this@DrawingActivity, v) }

        // Draw Tools
        binding.drawToolsButton.setOnClickListener { v -> showDrawTools(this@DrawingActivity, v) }

        // Undo
        binding.undoButton.setOnClickListener { v -> onUndoClick(this@DrawingActivity, v) }

        // Redo
        binding.redoButton.setOnClickListener { v -> onRedoClick(this@DrawingActivity, v) }
    }

    /**
     * Each swatch applies its colour to drawView and both preview circles, and enlarges that
     * swatch through highlightColorView.
     */
    private fun setupColorButtons() {
        binding.colorPalette.imageColorBlack.setOnClickListener { v -> applyBlackColor(this@DrawingActivity, v) }
        binding.colorPalette.imageColorRed.setOnClickListener { v -> applyRedColor(this@DrawingActivity, v) }
        binding.colorPalette.imageColorYellow.setOnClickListener { v -> applyYellowColor(this@DrawingActivity, v) }
        binding.colorPalette.imageColorGreen.setOnClickListener { v -> applyGreenColor(this@DrawingActivity, v) }
        binding.colorPalette.imageColorBlue.setOnClickListener { v -> applyBlueColor(this@DrawingActivity, v) }
        binding.colorPalette.imageColorPink.setOnClickListener { v -> applyPinkColor(this@DrawingActivity, v) }
        binding.colorPalette.imageColorBrown.setOnClickListener { v -> applyBrownColor(this@DrawingActivity, v) }
    }

    private fun setupAlphaSeekBar() {
        binding.alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The raw progress value is passed to drawView and to brushCircle, so both use the
                // same alpha number; its range is whatever the seek bar's max allows.
                binding.drawView.setAlpha(progress)
                binding.brushCircle.setAlpha(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun setupStrokeSeekBar() {
        binding.strokeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The same progress number serves as drawView's stroke width and as strokeCircle's
                // radius; for example, progress 20 gives width 20 and radius 20.
                binding.drawView.setStrokeWidth(progress.toFloat())
                binding.strokeCircle.setCircleRadius(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun handleResultCode(resultCode: Int) {
        when (resultCode) {
            1 -> loadPdfPreview()
            5 -> setupImageEditor()
            Activity.RESULT_OK -> setResult(Activity.RESULT_CANCELED)
        }
    }

    private fun loadPdfPreview() {
        // Precondition: AppController's currentFragment must be a PdfRendererFragment, or this
        // cast throws ClassCastException before anything is shown.
        val fragment = AppController.getInstance().currentFragment as PdfRendererFragment
        EventReporter.getInstance().logItemEvent("EDIT_PDF", "")
        if (fragment.recyclerView != null) {
            val snapView = if (fragment.snapHelper != null) {
                fragment.snapHelper?.findSnapView(fragment.layoutManager)
            } else {
                null
            }
            // The page index falls back to 0 when the fragment has no snap helper or nothing is
            // snapped. That index is also the page exportPdfAsync replaces with the edited
            // drawing.
            val page = if (snapView != null) {
                fragment.recyclerView?.getChildAdapterPosition(snapView) ?: 0
            } else {
                0
            }
            // findViewByPosition returns null when that position is not laid out. In that case, as
            // with a drawable that is not a BitmapDrawable, no bitmap is set and drawView keeps
            // what it had.
            val itemView = fragment.recyclerView?.layoutManager?.findViewByPosition(page)
            val imageView = itemView?.findViewById<AppCompatImageView>(R.id.pdf)
            val drawable = imageView?.drawable
            val bitmap = (drawable as? BitmapDrawable)?.bitmap
            bitmap?.let {
                binding.drawView.setbmp(it)
            }

            // When drawView is showing, save exports the whole PDF. When cropView is showing, save
            // applies the crop to drawView and swaps back instead.
            binding.saveButton.setOnClickListener { view ->
                if (isDrawViewVisible()) {
                    showProgressDialog(this@DrawingActivity)
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            exportPdfAsync(page)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 2000)
                } else {
                    val croppedBitmap = binding.cropView.getCroppedImage()
                    binding.drawView.setbmp(croppedBitmap)
                    swapCanvasVisibility()
                    binding.cropView.setImageBitmap(null)
                }
            }
        }
    }

    /**
     * Rebuilds the whole document from the fragment's PdfRenderer. Each page is rendered to a
     * screen-sized bitmap and written as a JPEG image on a page of the same pixel size. Only
     * clickedPage is replaced by drawView's edited bitmap.
     */
    private fun exportPdfAsync(clickedPage: Int) {
        Thread {
            val height = AppController.getInstance().screenHeight
            val width = AppController.getInstance().screenWidth
            val matrix = Matrix()
            matrix.preRotate(rotation)
            val document = PDDocument()
            val fragment = AppController.getInstance().currentFragment as PdfRendererFragment
            val pdfRenderer = fragment.renderer
            // A null renderer gives zero pages, so an empty document is still saved and returned.
            val pageCount = pdfRenderer?.pageCount ?: 0

            for (i in 0 until pageCount) {
                // pageCount is positive only when pdfRenderer is non-null, so the !! here cannot
                // fail.
                val page = pdfRenderer!!.openPage(i)
                // Each page is scaled by the smaller of screenWidth / page.width and screenHeight
                // / page.height, as the viewer shows it, so neither bound is exceeded. For example,
                // with a 1000 × 2000 screen and a 500 × 800 page the ratios are 2.0 and 2.5, so the
                // page becomes a 1000 × 1600 bitmap.
                val maxScaleX = width.toFloat() / page.width.toFloat()
                val maxScaleY = height.toFloat() / page.height.toFloat()
                val scaleFactor = minOf(maxScaleX, maxScaleY)
                val bitmap = Bitmap.createBitmap(
                    (page.width * scaleFactor).toInt(),
                    (page.height * scaleFactor).toInt(),
                    Bitmap.Config.ARGB_8888
                )
                // The bitmap is filled with white first because rendering leaves unpainted areas
                // transparent, and the page is later stored as JPEG, which has no alpha channel.
                bitmap.eraseColor(ContextCompat.getColor(this@DrawingActivity, R.color.colorWhite))
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)

                // Width and height are swapped only for the edited page, and only when drawView's
                // rotation is exactly 90, which rotateCanvas reaches after four presses. For
                // example, a 1000 × 1600 bitmap then gives a 1600 × 1000 page.
                val pageSize = if (binding.drawView.rotation == 90f && i == clickedPage) {
                    PDRectangle(0f, 0f, bitmap.height.toFloat(), bitmap.width.toFloat())
                } else {
                    PDRectangle(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                }

                // Page size is given in PDF points equal to bitmap pixels, so each pixel maps to
                // one point.
                val pdfPage = PDPage(pageSize)
                document.addPage(pdfPage)
                val contentStream = PDPageContentStream(document, pdfPage)

                if (i == clickedPage) {
                    // For the edited page, the freshly rendered bitmap is used only for its size.
                    // Its content is replaced by drawView's bitmap, rotated by the accumulated
                    // degrees and sized to the scaled page.
                    val editedBitmap = binding.drawView.createRotatedBitmap(
                        (page.width * scaleFactor).toInt(),
                        (page.height * scaleFactor).toInt(),
                        rotation,
                        binding.drawView.getBitmap()
                    )
                    val pdImage = JPEGFactory.createFromImage(document, editedBitmap)
                    // The image is stretched from the origin to fill the whole page rectangle,
                    // including the swapped one.
                    contentStream.drawImage(pdImage, 0f, 0f, pageSize.width, pageSize.height)
                } else {
                    // Unedited pages are re-encoded at JPEG quality 75 through DocsUtil's stream
                    // helper.
                    val pdImage = JPEGFactory.createFromStream(
                        document,
                        DocsUtil.bitmapToJpegStreamWithQuality(bitmap, 75)
                    )
                    contentStream.drawImage(pdImage, 0f, 0f, pageSize.width, pageSize.height)
                }

                contentStream.close()
                // PdfRenderer allows only one open page at a time, so each page must be closed
                // before the next openPage call.
                page.close()
            }

            val storageDir = Environment.getExternalStorageDirectory()
            val outputDir = File("$storageDir/Download/")
            // mkdir creates only the last directory level. On failure, a toast showing the app
            // name is posted to the UI thread, and the save is still attempted.
            if (!outputDir.exists() && !outputDir.mkdir()) {
                runOnUiThread { Toast.makeText(this@DrawingActivity, getString(R.string.app_name), Toast.LENGTH_LONG).show() }
            }
            val outputFile = File("${outputDir.absolutePath}${File.separator}${DocsUtil.createTimestampedName("pdf")}")
            document.save(outputFile.absolutePath)
            document.close()

            // mimType repeats the mode number that chose this path: 1 here for PDF, and 5 in
            // startPngSave for the image.
            val returnIntent = Intent().apply {
                putExtra("path", outputFile.absolutePath)
                putExtra("mimType", 1)
            }
            setResult(Activity.RESULT_OK, returnIntent)

            if (!AppController.getInstance().isPremium) {
                // For non-premium users, each export increases the stored SP_IN_APP_EDIT count by
                // one through a read-modify-write.
                PrefsHelper.putInt(
                    AppController.getInstance(),
                    AppConst.SP_IN_APP_EDIT,
                    PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP_EDIT) + 1
                )
            }

            dismissProgressDialog(this@DrawingActivity)
            finish()
        }.start()
    }

    private fun setupImageEditor() {
        EventReporter.getInstance().logItemEvent("EDIT_IMAGE", "")
        // A missing extra becomes the text "null" through toString, and that text is handed to
        // setbmp as the path.
        val filePath = intent.getStringExtra("path").toString()
        binding.drawView.setbmp(filePath)
        // Save first clears cropMode. It then either starts the PNG save after a two-second delay
        // or, in the crop state, applies the crop and swaps back.
        binding.saveButton.setOnClickListener { v ->
            cropMode = false
            if (isDrawViewVisible()) {
                showProgressDialog(this@DrawingActivity)
                Handler(Looper.getMainLooper()).postDelayed({
                    startPngSave()
                }, 2000)
            } else {
                val croppedBitmap = binding.cropView.getCroppedImage()
                binding.drawView.setbmp(croppedBitmap)
                swapCanvasVisibility()
                binding.cropView.setImageBitmap(null)
            }
        }
    }

    /**
     * Writes drawView's current bitmap as a PNG into the Download folder on a worker thread, then
     * returns its path with mimType 5. PNG is lossless, so the quality argument of 100 has no
     * effect on the output.
     */
    private fun startPngSave() {
        Thread {
            val bitmap = binding.drawView.getBitmap()
            val data = Intent()
            val storageDir = Environment.getExternalStorageDirectory()
            val outputDir = File("$storageDir/Download/")
            if (!outputDir.exists() && !outputDir.mkdir()) {
                runOnUiThread { Toast.makeText(this@DrawingActivity, getString(R.string.app_name), Toast.LENGTH_LONG).show() }
            }
            val outputFile = File("${outputDir.absolutePath}${File.separator}${DocsUtil.createTimestampedName("png")}")
            val out = FileOutputStream(outputFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            data.putExtra("path", outputFile.absolutePath)
            data.putExtra("mimType", 5)
            setResult(Activity.RESULT_OK, data)
            // The progress dialog is dismissed here only for non-premium users; finish runs in
            // either case.
            if (!AppController.getInstance().isPremium) {
                dismissProgressDialog(this@DrawingActivity)
            }
            finish()
        }.start()
    }

    /**
     * Leaves crop mode without applying it: the crop image is cleared, drawView is reset to its
     * own bitmap, and the two views trade visibility again.
     */
    fun resetCanvas() {
        binding.cropView.setImageBitmap(null)
        binding.drawView.setImageBitmap(binding.drawView.getBitmap())
        swapCanvasVisibility()
        cropMode = false
    }

    private fun showDrawTools(activity: DrawingActivity, view: View) {
        animateDrawTools(activity.binding.drawTools, activity.drawToolsHidden)
        activity.binding.drawView.setEraserOn(false)
        // Both the view's eraser switch and its paint options flag are cleared, so the next stroke
        // draws with colour.
        activity.binding.drawView.mPaintOptions.isEraserOn = false
        activity.binding.strokeCircle.visibility = View.INVISIBLE
        activity.binding.brushCircle.visibility = View.GONE
        activity.binding.strokeSeekBar.visibility = View.INVISIBLE
        activity.binding.alphaSeekBar.visibility = View.GONE
        activity.binding.colorPalette.root.visibility = View.VISIBLE
    }

    private fun onUndoClick(activity: DrawingActivity, view: View) {
        activity.binding.drawView.undo()
    }

    private fun onRedoClick(activity: DrawingActivity, view: View) {
        activity.binding.drawView.redo()
    }

    /**
     * The button colour is chosen from the current value of canZoom() before the posted update flips it.
     * That way the colour reflects the state that takes effect once the update runs.
     */
    private fun toggleZoomLock(activity: DrawingActivity, view: View) {
        // When canZoom is false, the button turns holo red and the posted update enables zoom.
        // When canZoom is true, it returns to colorButtonBack and zoom is disabled.
        if (!activity.binding.drawView.canZoom()) {
            activity.binding.zoomLockButton.setBackgroundColor(
                ContextCompat.getColor(
                    activity.binding.zoomLockButton.context,
                    android.R.color.holo_red_light
                )
            )
        } else {
            activity.binding.zoomLockButton.setBackgroundColor(
                ContextCompat.getColor(
                    activity.binding.zoomLockButton.context,
                    R.color.colorButtonBack
                )
            )
        }
        Handler(Looper.getMainLooper()).post { updateZoomLock(activity) }
    }

    private fun updateZoomLock(activity: DrawingActivity) {
        // Inverts the current zoom state; it is posted so that it runs after toggleZoomLock has
        // picked the colour from the old state.
        activity.binding.drawView.setZoomable(!activity.binding.drawView.canZoom())
    }

    private fun onCropClick(activity: DrawingActivity, view: View) {
        // From the draw state, crop mode starts by showing cropView loaded with drawView's bitmap.
        // From the crop state, the crop is discarded through resetCanvas.
        if (isDrawViewVisible()) {
            cropMode = true
            swapCanvasVisibility()
            binding.cropView.setImageBitmap(binding.drawView.getBitmap())
        } else {
            cropMode = false
            resetCanvas()
        }
    }

    private fun onEraserClick(activity: DrawingActivity, view: View) {
        activity.binding.colorPalette.root.visibility = View.INVISIBLE
        activity.binding.alphaSeekBar.visibility = View.INVISIBLE
        activity.binding.strokeSeekBar.visibility = View.VISIBLE
        // The selected state of the eraser button is read after toggling, so the button always
        // shows the eraser's new on/off state.
        activity.binding.drawView.toggleEraser()
        activity.binding.eraserButton.setSelected(activity.binding.drawView.isEraserOn())
        animateDrawTools(activity.binding.drawTools, activity.drawToolsHidden)
    }

    /**
     * Pen shows the stroke seek bar and stroke preview and hides alpha, palette and brush preview.
     * Highlighter shows both previews and the alpha bar.
     */
    private fun onPenClick(activity: DrawingActivity, view: View) {
        animateDrawTools(activity.binding.drawTools, activity.drawToolsHidden)
        activity.binding.strokeCircle.visibility = View.VISIBLE
        activity.binding.brushCircle.visibility = View.GONE
        activity.binding.strokeSeekBar.visibility = View.VISIBLE
        activity.binding.alphaSeekBar.visibility = View.GONE
        activity.binding.colorPalette.root.visibility = View.GONE
    }

    private fun onHighlighterClick(activity: DrawingActivity, view: View) {
        animateDrawTools(activity.binding.drawTools, activity.drawToolsHidden)
        activity.binding.brushCircle.visibility = View.VISIBLE
        activity.binding.strokeCircle.visibility = View.VISIBLE
        activity.binding.strokeSeekBar.visibility = View.INVISIBLE
        activity.binding.alphaSeekBar.visibility = View.VISIBLE
        activity.binding.colorPalette.root.visibility = View.GONE
    }

    /**
     * In crop mode, done discards the crop. From the draw state, it closes without setting a
     * result. From any other crop state, it applies the crop.
     */
    private fun onDoneClick(activity: DrawingActivity, view: View) {
        if (activity.cropMode) {
            activity.resetCanvas()
        } else {
            if (activity.isDrawViewVisible()) {
                activity.dismissProgressDialog(activity)
                activity.finish()
            } else {
                activity.swapCanvasVisibility()
                // The views are swapped before cropping. If getCroppedImage returns null, drawView
                // is already showing again with its old image and cropView keeps its bitmap.
                val croppedBitmap = activity.binding.cropView.getCroppedImage()
                croppedBitmap?.let {
                    activity.binding.drawView.setbmp(it)
                    activity.binding.cropView.setImageBitmap(null)
                }
            }
        }
    }

    fun isDrawViewVisible(): Boolean {
        return binding.drawView.visibility == View.VISIBLE
    }

    /**
     * The two views exchange visibility values; if both held the same value, nothing changes.
     */
    private fun swapCanvasVisibility() {
        val cropVisibility = binding.cropView.visibility
        val drawVisibility = binding.drawView.visibility
        binding.cropView.visibility = drawVisibility
        binding.drawView.visibility = cropVisibility
    }

    /**
     * Slides the panel to 0 dp when hidden is true and to 56 dp otherwise, and stores the opposite
     * flag. Callers pass drawToolsHidden itself, so each call toggles the panel.
     */
    private fun animateDrawTools(drawTools: View, hidden: Boolean) {
        if (hidden) {
            drawToolsHidden = false
            drawTools.animate().translationY(toDp(0).toFloat())
        } else {
            drawToolsHidden = true
            drawTools.animate().translationY(toDp(56).toFloat())
        }
    }

    private fun rotateCanvas(activity: DrawingActivity, view: View) {
        // Rotation starts from the view's current angle and adds 22.5 degrees with no wrap at 360:
        // 0, 22.5, 45, 67.5, 90, and so on past 360.
        rotation = activity.binding.drawView.rotation
        rotation += 22.5f
        activity.binding.drawView.rotation = rotation
    }

    private fun resetZoom(activity: DrawingActivity) {
        // Posted from onCreate, so it runs after onCreate returns; the editor therefore starts
        // with zoom locked, and the first zoom-lock press turns it on.
        activity.binding.drawView.setZoomable(false)
    }

    /**
     * Each colour handler follows the same steps: resolve the colour resource, apply it to
     * drawView and both preview circles, then enlarge the matching swatch.
     */
    private fun applyPinkColor(activity: DrawingActivity, view: View) {
        val pinkColor = ResourcesCompat.getColor(activity.resources, R.color.colorPink, null)
        activity.binding.drawView.setColor(pinkColor)
        activity.binding.brushCircle.setColor(pinkColor)
        activity.binding.strokeCircle.setColor(pinkColor)
        activity.highlightColorView(activity.binding.colorPalette.imageColorPink)
    }

    private fun applyBrownColor(activity: DrawingActivity, view: View) {
        val brownColor = ResourcesCompat.getColor(activity.resources, R.color.colorBrown, null)
        activity.binding.drawView.setColor(brownColor)
        activity.binding.brushCircle.setColor(brownColor)
        activity.binding.strokeCircle.setColor(brownColor)
        activity.highlightColorView(activity.binding.colorPalette.imageColorBrown)
    }

    private fun applyBlackColor(activity: DrawingActivity, view: View) {
        val blackColor = ResourcesCompat.getColor(activity.resources, R.color.colorBlack, null)
        activity.binding.drawView.setColor(blackColor)
        activity.binding.brushCircle.setColor(blackColor)
        activity.binding.strokeCircle.setColor(blackColor)
        activity.highlightColorView(activity.binding.colorPalette.imageColorBlack)
    }

    private fun applyRedColor(activity: DrawingActivity, view: View) {
        val redColor = ResourcesCompat.getColor(activity.resources, R.color.colorRed, null)
        activity.binding.drawView.setColor(redColor)
        activity.binding.brushCircle.setColor(redColor)
        activity.binding.strokeCircle.setColor(redColor)
        activity.highlightColorView(activity.binding.colorPalette.imageColorRed)
    }

    private fun applyYellowColor(activity: DrawingActivity, view: View) {
        val yellowColor = ResourcesCompat.getColor(activity.resources, R.color.colorYellow, null)
        activity.binding.drawView.setColor(yellowColor)
        activity.binding.brushCircle.setColor(yellowColor)
        activity.binding.strokeCircle.setColor(yellowColor)
        activity.highlightColorView(activity.binding.colorPalette.imageColorYellow)
    }

    private fun applyGreenColor(activity: DrawingActivity, view: View) {
        val greenColor = ResourcesCompat.getColor(activity.resources, R.color.colorGreen, null)
        activity.binding.drawView.setColor(greenColor)
        activity.binding.brushCircle.setColor(greenColor)
        activity.binding.strokeCircle.setColor(greenColor)
        activity.highlightColorView(activity.binding.colorPalette.imageColorGreen)
    }

    private fun applyBlueColor(activity: DrawingActivity, view: View) {
        val blueColor = ResourcesCompat.getColor(activity.resources, R.color.colorBlue, null)
        activity.binding.drawView.setColor(blueColor)
        activity.binding.brushCircle.setColor(blueColor)
        activity.binding.strokeCircle.setColor(blueColor)
        activity.highlightColorView(activity.binding.colorPalette.imageColorBlue)
    }

    /**
     * Every swatch is reset to scale 1 before the chosen one is set to 1.5, so only one swatch
     * appears enlarged at a time.
     */
    private fun highlightColorView(view: View) {
        binding.colorPalette.imageColorBlack.scaleX = 1f
        binding.colorPalette.imageColorBlack.scaleY = 1f
        binding.colorPalette.imageColorRed.scaleX = 1f
        binding.colorPalette.imageColorRed.scaleY = 1f
        binding.colorPalette.imageColorYellow.scaleX = 1f
        binding.colorPalette.imageColorYellow.scaleY = 1f
        binding.colorPalette.imageColorGreen.scaleX = 1f
        binding.colorPalette.imageColorGreen.scaleY = 1f
        binding.colorPalette.imageColorBlue.scaleX = 1f
        binding.colorPalette.imageColorBlue.scaleY = 1f
        binding.colorPalette.imageColorPink.scaleX = 1f
        binding.colorPalette.imageColorPink.scaleY = 1f
        binding.colorPalette.imageColorBrown.scaleX = 1f
        binding.colorPalette.imageColorBrown.scaleY = 1f
        view.scaleX = 1.5f
        view.scaleY = 1.5f
    }
}
