package com.pridalor.anypdf.annotations.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import g4.InkPath

/**
 * A view that allows the user to draw a signature with their finger.
 * Collects strokes and provides them as a bitmap or vector path.
 */
class SignatureView : View {
    
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    private val strokePaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 5f
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private var currentPath = InkPath()
    private val completedPaths = mutableListOf<InkPath>()

    // Cleared whenever a new stroke starts
    private val pathHistory = mutableListOf<Any>()
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var downX: Float = 0f
    private var downY: Float = 0f

    /** Callback invoked when the user starts drawing. */
    var onDrawingStartedListener: (() -> Unit)? = null

    /** Callback invoked when the drawing content changes (a stroke finished). */
    var onDrawingChangedListener: (() -> Unit)? = null

    /** Whether the signature is empty (no strokes). */
    val isEmpty: Boolean
        get() = completedPaths.isEmpty() && currentPath.isEmpty()

    /**
     * Returns the finished strokes as a bitmap cropped to their bounds, or null when there is nothing to draw.
     */
    fun getSignatureBitmap(): Bitmap? {
        if (isEmpty) return null

        // Calculate bounds of all strokes
        val bounds = RectF()
        // The first stroke's bounds are copied rather than unioned into the blank RectF, so the
        // box starts from real stroke coordinates.
        var first = true
        for (path in completedPaths) {
            val pathBounds = RectF()
            path.computeBounds(pathBounds, true)
            if (first) {
                bounds.set(pathBounds)
                first = false
            } else {
                bounds.union(pathBounds)
            }
        }

        // Also returns null when no stroke has finished yet. A stroke in progress makes isEmpty
        // false but does not feed these bounds.
        if (bounds.isEmpty) return null

        // Add padding
        val padding = strokePaint.strokeWidth * 2
        // Bounds cover only the path geometry, not the stroke width. With width 5 the padding is
        // 10 per side, so 100x40 bounds become 120x60.
        bounds.inset(-padding, -padding)

        // Create bitmap cropped to content
        val bitmap = Bitmap.createBitmap(
            bounds.width().toInt().coerceAtLeast(1),
            bounds.height().toInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        // Width and height above are truncated to whole pixels and kept at least 1, because a
        // bitmap cannot have a zero dimension.
        val canvas = Canvas(bitmap)

        // Translate to crop region
        canvas.translate(-bounds.left, -bounds.top)

        // Strokes keep view coordinates. The translate above maps bounds.left/top to pixel 0,0.
        for (path in completedPaths) {
            canvas.drawPath(path, strokePaint)
        }

        // Only strokes are drawn on the fresh ARGB_8888 bitmap, so the background stays
        // transparent.
        return bitmap
    }

    /**
     * Returns all finished strokes merged into one InkPath.
     */
    fun getSignaturePath(): InkPath {
        // Only finished strokes are included, in view coordinates and not cropped. With no strokes
        // this returns an empty InkPath.
        val result = InkPath()
        for (path in completedPaths) {
            for (segment in path.segments()) {
                segment.appendTo(result)
            }
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (path in completedPaths) {
            canvas.drawPath(path, strokePaint)
        }
        // Drawn last so the stroke in progress shows live. After ACTION_UP this is a fresh, empty
        // path.
        canvas.drawPath(currentPath, strokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
                // Drops any stroke that never received ACTION_UP.
                currentPath.reset()
                currentPath.moveTo(x, y)
                lastX = x
                lastY = y
                pathHistory.clear()
                onDrawingStartedListener?.invoke()
            }

            MotionEvent.ACTION_MOVE -> {
                // Use quadratic bezier for smooth curves
                val midX = (x + lastX) / 2
                val midY = (y + lastY) / 2
                // The previous touch point becomes the control point and the curve ends halfway to
                // the new point, so consecutive curves join smoothly. Example: last (10,10), now
                // (20,30) gives quadTo(10,10, 15,20).
                currentPath.quadTo(lastX, lastY, midX, midY)
                lastX = x
                lastY = y
            }

            MotionEvent.ACTION_UP -> {
                // Closes the gap from the last midpoint to the last touch point. The UP event's
                // own x/y are never added to the stroke.
                currentPath.lineTo(lastX, lastY)
                // If just a dot (no movement), draw a tiny line
                if (downX == lastX && downY == lastY) {
                    currentPath.lineTo(lastX + 1, lastY + 1)
                }
                // A new InkPath is created rather than resetting this one, so the stored stroke is
                // not cleared by the reset() on the next ACTION_DOWN.
                completedPaths.add(currentPath)
                currentPath = InkPath()
                onDrawingChangedListener?.invoke()
            }
        }

        invalidate()
        // Returning true keeps MOVE and UP events coming to this view for the gesture.
        return true
    }
}
