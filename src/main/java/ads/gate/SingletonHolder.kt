package ads.gate

internal class SingletonHolder {
    private val lock = Any()
    private var state = SlotState.ABSENT
    private var instance: Any? = null

    /** Runs [create] only when the slot is ABSENT. */
    fun runIfAbsent(create: () -> Unit): Boolean = synchronized(lock) {
        // create runs while the lock is held, and this method leaves the state ABSENT.
        if (state != SlotState.ABSENT) return false
        create()
        true
    }

    /**
     * Returns the ACTIVE instance when [canReuse] accepts it; otherwise replaces
     * it with the result of [create].
     */
    fun getOrCreate(canReuse: (Any) -> Boolean, create: (Any?) -> Any): Any = synchronized(lock) {
        val existing = instance
        // A reusable ACTIVE instance is returned without calling create.
        if (state == SlotState.ACTIVE && existing != null && canReuse(existing)) {
            return existing
        }
        // If create throws, the holder is left REPLACING_OR_UNKNOWN with no instance, and the
        // error propagates.
        state = SlotState.REPLACING_OR_UNKNOWN
        instance = null
        val created = try {
            // create receives the previous instance, which may be null or one that was not ACTIVE.
            create(existing)
        } catch (error: Throwable) {
            state = SlotState.REPLACING_OR_UNKNOWN
            throw error
        }
        instance = created
        state = SlotState.ACTIVE
        return created
    }

    /** Reads state and instance together under the lock. */
    fun snapshot(): FacadeAuthoritySnapshot = synchronized(lock) {
        FacadeAuthoritySnapshot(state = state, instance = instance)
    }
}
