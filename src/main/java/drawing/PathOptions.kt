package drawing

import android.graphics.Color

/**
 * How one stroke of draw.widget.DrawView is painted: colour (alpha included), width in pixels,
 * alpha 0..255 and whether it is an eraser stroke.
 */
class PathOptions(
    var color: Int = Color.BLACK,
    var strokeWidth: Float = 8f,
    var alpha: Int = 255,
    var isEraserOn: Boolean = false
)
