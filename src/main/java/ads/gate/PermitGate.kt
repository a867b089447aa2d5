package ads.gate

/**
 * One-shot token permit. [issue] arms a fresh token and resets the state to
 * UNKNOWN. [resolve] applies a completion only for the pending token, setting
 * ALLOWED or DENIED. [matches] is true iff the permit's token equals the
 * current counter and the state is ALLOWED, so a permit issued under an
 * earlier token can never authorize.
 */
internal class PermitGate {
    /**
     * Volatile because matches and isAllowed read without taking the monitor.
     */
    @Volatile
    private var counter = 0L

    /**
     * Only issue and resolve touch this, and both hold the monitor.
     */
    private var pendingToken: Long? = null

    @Volatile
    var state: ConsentDecisionFactory = ConsentDecisionFactory.UNKNOWN
        private set

    fun isAllowed(): Boolean = state == ConsentDecisionFactory.ALLOWED

    /** Arm a fresh request token and reset state to UNKNOWN. Synchronized vs [resolve]. */
    @Synchronized
    fun issue(): Long {
        // Incrementing first gives each issue a token no earlier permit holds.
        counter += 1L
        state = ConsentDecisionFactory.UNKNOWN
        pendingToken = counter
        return counter
    }

    /**
     * Apply a completion for [token]. Only the pending token is accepted; the
     * state becomes ALLOWED when [granted], else DENIED.
     */
    @Synchronized
    fun resolve(token: Long, granted: Boolean): Boolean {
        // With no pending token, because none was issued or it was already resolved, every
        // completion is ignored.
        val pending = pendingToken ?: return false
        if (pending != token) return false
        // Consumed: a duplicate or late completion applies nothing.
        pendingToken = null
        state = if (granted) ConsentDecisionFactory.ALLOWED else ConsentDecisionFactory.DENIED
        return true
    }

    /**
     * A permit taken before a later issue carries an older counter, so it fails here even after
     * the new token resolves ALLOWED.
     */
    fun matches(permit: Permit): Boolean =
        state == ConsentDecisionFactory.ALLOWED && counter == permit.token

    /** A live [Permit] iff currently ALLOWED, else null. */
    @Synchronized
    fun snapshot(): Permit? = if (state == ConsentDecisionFactory.ALLOWED) Permit(counter) else null
}
