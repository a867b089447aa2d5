/*
 * Lets the user draw freehand strokes over an image shown in a zoomable photo view, keeping each
 * finished stroke with the options it was drawn with. Touch events drive startPath, continuePath
 * and finishPath, and onDraw replays every stored stroke and then the one in progress through one
 * shared Paint that is reconfigured per stroke. Undo moves the newest stroke into a redo map, redo
 * moves it back, and each new touch-down empties the redo map. clearPaths keeps a snapshot that a
 * single undo restores. Images are loaded on a background thread and handed to the view on the
 * main thread.
 */
package draw.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent

import com.google.firebase.crashlytics.FirebaseCrashlytics

import drawing.Path
import drawing.PathOptions

import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher
import uk.co.senab.photoview.DoubleTapScaleListener

import androidx.core.graphics.ColorUtils

class DrawView(context: Context, attributeSet: AttributeSet) : PhotoView(context, attributeSet) {
    private var downX = 0f
    private var downY = 0f
    private var eraserOn = false
    private var invalidateOnChange = false
    private var lastX = 0f
    private var lastY = 0f
    /**
     * LinkedHashMap keeps insertion order, so the last key is always the newest finished stroke.
     */
    private var paths: LinkedHashMap<Path, PathOptions> = LinkedHashMap()
    /**
     * Snapshot taken by clearPaths; undo restores it only when paths is empty.
     */
    private var savedPaths: LinkedHashMap<Path, PathOptions> = LinkedHashMap()
    /**
     * Strokes removed by undo, newest last; redo takes from the end.
     */
    private var undonePaths: LinkedHashMap<Path, PathOptions> = LinkedHashMap()
    private val paint: Paint = Paint()
    private var path: Path = Path()
    /**
     * Options for the stroke in progress; finishPath stores this object with the stroke and
     * replaces it with a copy, so later setter calls do not alter finished strokes.
     */
    var mPaintOptions = PathOptions()
    lateinit var mybitmap : Bitmap
    lateinit var mutableBitmap : Bitmap
    /**
     * Read from getScale once at construction; afterwards only getSacale and setSacale read or
     * change it.
     */
    private var scale:Float
    // Records the last double tap (point and target scale) for createRotatedBitmap.
    private val tapListener = DoubleTapScaleListener(iPhotoViewImplementation as PhotoViewAttacher)

    init {
        setOnDoubleTapListener(tapListener)
        paint.color = this.mPaintOptions.color
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = this.mPaintOptions.strokeWidth
        paint.isAntiAlias = true

        scale  = getScale()
    }

    private fun startPath(x: Float, y: Float) {
        path.reset()
        path.moveTo(x, y)
        lastX = x
        lastY = y
    }

    private fun continuePath(x: Float, y: Float) {
        // The curve ends at the midpoint of the previous and new points with the previous point as
        // control, smoothing the line: from (0,0) to (10,4) it ends at (5,2).
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
        lastX = x
        lastY = y
    }

    private fun finishPath() {
        // The last quad stopped at a midpoint, so this line reaches the actual final touch point.
        path.lineTo(lastX, lastY)
        // A touch without movement still leaves a small visible mark.
        if (downX == lastX && downY == lastY) {
            path.lineTo(lastX, lastY + 2f)
            path.lineTo(lastX + 1f, lastY + 2f)
            path.lineTo(lastX + 1f, lastY)
        }
        paths.put(path, mPaintOptions)
        // A fresh Path and a copied PathOptions keep the pair just stored in paths from being
        // changed by the next stroke.
        path = Path()
        mPaintOptions = PathOptions(
            mPaintOptions.color,
            mPaintOptions.strokeWidth,
            mPaintOptions.alpha,
            mPaintOptions.isEraserOn
        )
    }

    private fun applyOptions(options: PathOptions) {
        // The eraser paints white over the image rather than clearing pixels; alpha comes through
        // the color built by setColor.
        paint.color = if (options.isEraserOn) Color.WHITE else options.color
        paint.strokeWidth = options.strokeWidth
    }

    /**
     * Runs on the thread started by setbmp; the decoded bitmap is copied to a mutable ARGB_8888
     * one, and setImageBitmap is posted to the main looper because the view must be updated on the
     * UI thread. Exceptions are printed and recorded with Crashlytics.
     */
    private fun loadBitmapAsync(filePath: String, view: DrawView) {
        try {
            view.mybitmap = BitmapFactory.decodeFile(filePath)
            if (view.mybitmap != null) {
                view.mutableBitmap = view.mybitmap.copy(Bitmap.Config.ARGB_8888, true)
                Handler(Looper.getMainLooper()).post {
                   view.setImageBitmap(view.mutableBitmap)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun copyBitmapAsync(view: DrawView, bmp: Bitmap) {
        view.mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true)
        Handler(Looper.getMainLooper()).post {
            view.setImageBitmap(view.mutableBitmap)
        }
    }
    /**
     * Renders the whole view, image and strokes, into a new bitmap the size of the view.
     */
    fun getBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        draw(Canvas(bitmap))
        return bitmap
    }
    /**
     * Draws the view onto the displayed bitmap itself, so strokes end up in that same bitmap
     * object; Canvas needs it to be mutable, as the copies made by setbmp are.
     */
    fun getb(): Bitmap {
        val bitmap = (drawable as BitmapDrawable).bitmap
        draw(Canvas(bitmap))
        return bitmap
    }
    fun getSacale(): Float {
        return scale
    }
    fun setSacale(float: Float) {
        scale = float
    }
    fun addPath(path2: Path, pathOptions: PathOptions) {
        paths.put(path2, pathOptions)
    }

    fun clearPaths() {
        // The snapshot lets undo bring back every cleared stroke at once.
        savedPaths = paths.clone() as LinkedHashMap<Path, PathOptions>
        path.reset()
        paths.clear()
        invalidate()
    }

    /**
     * Rotates a blank bitmap of the given size by angle, draws the view onto it with the canvas
     * scaled back from the last double-tap scale around the tap point, clears the strokes (keeping
     * them for undo) and returns a copy with the same rotation matrix applied again.
     */
    fun createRotatedBitmap(
        bitmapWidth: Int,
        bitmapHeight: Int,
        angle: Float,
        bitmap: Bitmap,
    ): Bitmap {
        val matrix = Matrix()
        matrix.preRotate(angle)
        val rotatedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        val secondBitmap = Bitmap.createBitmap(
            rotatedBitmap,
            0,
            0,
            rotatedBitmap.width,
            rotatedBitmap.height,
            matrix,
            true
        )
        val canvas = Canvas(secondBitmap)
        val tranX = tapListener.tapX
        val tranY = tapListener.tapY
        val scale = tapListener.targetScale
        // The canvas wraps secondBitmap, so both sizes match and these offsets come out as 0.
        val width = (canvas.width - secondBitmap.width) / 2
        val height = (canvas.height - secondBitmap.height) / 2

        // The tap's target scale is compared with the attacher's scale levels; for example, with
        // mediumScale 2 the canvas is scaled by 0.5 around the tap point. Every branch resets
        // targetScale to minimumScale, so a later call without a new double tap takes the last
        // branch.
        if (scale == mediumScale) {
            tapListener.targetScale = minimumScale
            canvas.scale(1/mediumScale, 1/mediumScale, tranX, tranY)
        }else if (scale == maximumScale){
            tapListener.targetScale = minimumScale
            canvas.scale(0.577f/mediumScale, 0.566f/mediumScale, tranX, tranY)
        }else {
            tapListener.targetScale = minimumScale
            canvas.scale(1/minimumScale, 1/minimumScale, tranX, tranY)
        }
        // Drawing happens before clearPaths, so the strokes are included in the result.
        draw(canvas)
        clearPaths()
        return Bitmap.createBitmap(
            secondBitmap,
            width,
            height,
            secondBitmap.width,
            secondBitmap.height,
            matrix,
            true
        )
    }

    fun isEraserOn(): Boolean {
        return eraserOn
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each stored stroke reconfigures the shared paint before it is drawn, and the stroke in
        // progress is drawn last, on top.
        for (entry in paths.entries) {
            val path2 = entry.key
            applyOptions(entry.value)
            canvas.drawPath(path2, paint)
        }
        applyOptions(mPaintOptions)
        canvas.drawPath(path, paint)
    }

    /**
     * Returns true without calling super, so this view consumes every touch itself; each event
     * triggers a redraw.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
                startPath(x, y)
                // A new stroke discards the redo history.
                undonePaths.clear()
            }
            MotionEvent.ACTION_MOVE -> continuePath(x, y)
            MotionEvent.ACTION_UP -> finishPath()
        }
        invalidate()
        return true
    }

    fun redo() {
        if (undonePaths.keys.isEmpty()) return
        val lastPath = undonePaths.keys.last()
        val lastOptions = undonePaths.values.last()
        addPath(lastPath, lastOptions)
        undonePaths.remove(lastPath)
        invalidate()
    }

    override fun setAlpha(alpha: Int) {
        // Percent to 0..255, for example 40 gives 102; setColor then applies it to the current
        // color.
        mPaintOptions.alpha = alpha * 255 / 100
        setColor(this.mPaintOptions.color)
    }

    fun setColor(color: Int) {
        // Replaces the color's own alpha with the stored one, so the alpha set earlier carries
        // over to new colors.
        mPaintOptions.color = ColorUtils.setAlphaComponent(color, mPaintOptions.alpha)
        if (invalidateOnChange) invalidate()
    }

    /**
     * Unlike toggleEraser, this does not redraw.
     */
    fun setEraserOn(eraserOn: Boolean) {
        this.eraserOn = eraserOn
        mPaintOptions.isEraserOn = eraserOn
    }

    fun setStrokeWidth(width: Float) {
        mPaintOptions.strokeWidth = width
        if (invalidateOnChange) invalidate()
    }

    fun setbmp(str: String) {
        // Each call starts its own thread.
        Thread { loadBitmapAsync(str, this) }.start()
    }
    fun setbmp(bmp: Bitmap) {
        Thread { copyBitmapAsync(this, bmp) }.start()
    }
    fun toggleEraser() {
        eraserOn = !eraserOn
        mPaintOptions.isEraserOn = eraserOn
        invalidate()
    }

    fun undo() {
        // After clearPaths, an undo on an empty canvas restores the whole snapshot; this restore
        // is not recorded for redo.
        if (paths.isEmpty() && !savedPaths.isEmpty()) {
            paths = savedPaths.clone() as LinkedHashMap<Path, PathOptions>
            savedPaths.clear()
            invalidate()
        } else if (!paths.isEmpty()) {
            val lastOptions: PathOptions? = paths.values.lastOrNull()
            val lastPath: Path? = paths.keys.lastOrNull()
            // The removed stroke moves to undonePaths so redo can add it back at the end.
            paths.remove(lastPath)
            if (lastOptions != null && lastPath != null) {
                undonePaths.put(lastPath, lastOptions)
            }
            invalidate()
        }
    }
}
