package drawing

/**
 * One freehand stroke of the drawing screen (draw.widget.DrawView), kept as a key of its
 * stroke map together with the stroke's PathOptions.
 */
class Path : android.graphics.Path()
