package ads.gate

/**
 * Policy guard: the [isAllowed] verdict is evaluated and the block runs inside one
 * close-protected section of [generation].
 */
internal class GuardedRunner(
    private val generation: PendingShows,
    private val isAllowed: () -> Boolean,
) {
    /** Runs [block] unless closed or not allowed; true only when it ran. */
    fun tryRun(block: () -> Unit): Boolean {
        var ran = false
        val openFlagObserved = generation.runIfOpen {
            // Returning here still makes runIfOpen report true, hence the separate ran flag. The
            // verdict is taken under the same lock as the block, so close cannot fall between
            // them.
            if (!isAllowed()) return@runIfOpen
            block()
            ran = true
        }
        return openFlagObserved && ran
    }
}
