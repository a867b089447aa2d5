package app.billing

/** Strips a leading bullet or dash, with the whitespace around it, from a label. */
internal object BulletStripper {
    private val LEADING_BULLET = Regex("^[\\s\\u00A0]*[·•|\\-–—][\\s\\u00A0]*")

    fun strip(text: String): String = text.replace(LEADING_BULLET, "")
}
