package draw.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * The crop view of the drawing screen: shows a bitmap inside a crop frame whose nearest edges
 * follow the finger, and getCroppedImage returns the part of the bitmap inside the frame.
 */
class CropView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    private var bitmap: Bitmap? = null
    private val frame = RectF()
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.RED
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        frame.setEmpty()
        super.setImageBitmap(bm)
    }

    /** The shown image in view coordinates; the frame starts as this whole rectangle. */
    private fun imageRect(): RectF {
        val b = bitmap ?: return RectF()
        val rect = RectF(0f, 0f, b.width.toFloat(), b.height.toFloat())
        imageMatrix.mapRect(rect)
        return rect
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null) return
        if (frame.isEmpty) frame.set(imageRect())
        canvas.drawRect(frame, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        val bounds = imageRect()
        if (frame.isEmpty) frame.set(bounds)
        val x = event.x
        val y = event.y
        // The edge nearer to the finger on each axis moves to it, kept inside the image.
        if (abs(x - frame.left) < abs(x - frame.right)) frame.left = x.coerceIn(bounds.left, frame.right - 1)
        else frame.right = x.coerceIn(frame.left + 1, bounds.right)
        if (abs(y - frame.top) < abs(y - frame.bottom)) frame.top = y.coerceIn(bounds.top, frame.bottom - 1)
        else frame.bottom = y.coerceIn(frame.top + 1, bounds.bottom)
        invalidate()
        return true
    }

    /** The bitmap inside the frame, in the bitmap's own pixels; all of it when the frame never moved. */
    fun getCroppedImage(): Bitmap {
        val b = bitmap!!
        val rect = RectF(if (frame.isEmpty) imageRect() else frame)
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        inverse.mapRect(rect)
        val left = rect.left.toInt().coerceIn(0, b.width - 1)
        val top = rect.top.toInt().coerceIn(0, b.height - 1)
        val right = rect.right.toInt().coerceIn(left + 1, b.width)
        val bottom = rect.bottom.toInt().coerceIn(top + 1, b.height)
        return Bitmap.createBitmap(b, left, top, right - left, bottom - top)
    }
}
