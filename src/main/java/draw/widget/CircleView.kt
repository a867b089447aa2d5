/*
 * Draws a filled circle centred in the view with one shared Paint, black by default; each setter
 * changes the paint or radius and calls invalidate so the next onDraw uses the new value.
 */
package draw.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CircleView : View {
    private val paint: Paint
    var radius: Float = 0.toFloat()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.paint = Paint()
        this.radius = 8.0f
        this.paint.color = Color.BLACK
        this.paint.style = Paint.Style.FILL
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = canvas.width.toFloat() / 2.0f
        val centerY = canvas.height.toFloat() / 2.0f
        // The stored radius is halved before drawing, so the default 8 gives a circle of radius 4
        // pixels.
        canvas.drawCircle(centerX, centerY, this.radius / 2.0f, this.paint)
    }

    fun setAlpha(alpha: Int) {
        // Takes a percentage: 50 gives 50 * 255 / 100 = 127 after integer division.
        this.paint.alpha = alpha * 255 / 100
        invalidate()
    }

    fun setCircleRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    fun setColor(color: Int) {
        this.paint.color = color
        invalidate()
    }
}
