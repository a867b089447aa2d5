package ads.gate

import java.util.IdentityHashMap

/**
 * Tracks reservations taken through [fullScreenSlot]. Close is checked atomically with the
 * presentation; cancel callbacks run outside the lock.
 */
internal class PendingShows(
    private val fullScreenSlot: FullScreenSlot,
) {
    private val lock = Any()
    /**
     * Keyed by identity to match the `===` checks in FullScreenSlot. Lock order is always this
     * lock, then the slot's.
     */
    private val pendingCallbacks = IdentityHashMap<AdReservation, () -> Unit>()

    /**
     * Volatile so isOpen can be read without taking the lock.
     */
    @Volatile
    private var open = true

    fun reserve(format: AdFormat, onCancelledBeforeShow: () -> Unit = {}): AdReservation? = synchronized(lock) {
        if (!open) return null
        fullScreenSlot.reserve(format)?.also { pendingCallbacks[it] = onCancelledBeforeShow }
    }

    /** Marks `reservation` showing under [lock] so close cannot slip between claim and presentation. */
    fun showReservation(reservation: AdReservation): Boolean = synchronized(lock) {
        // Checking open, the pending entry and the slot under one lock means close either wins
        // before this call or finds the reservation SHOWING.
        open &&
            pendingCallbacks.containsKey(reservation) &&
            fullScreenSlot.markShowing(reservation)
    }

    fun releaseReservation(reservation: AdReservation): Boolean = synchronized(lock) {
        if (pendingCallbacks.containsKey(reservation) && fullScreenSlot.release(reservation)) {
            pendingCallbacks.remove(reservation)
            true
        } else {
            false
        }
    }

    /** Releases `reservation` whatever its state, if it is still pending here. */
    fun forceReleaseReservation(reservation: AdReservation): Boolean = synchronized(lock) {
        if (pendingCallbacks.containsKey(reservation) && fullScreenSlot.forceRelease(reservation)) {
            pendingCallbacks.remove(reservation)
            true
        } else {
            false
        }
    }

    /** Runs [block] under [lock] only while open. */
    fun runIfOpen(block: () -> Unit): Boolean = synchronized(lock) {
        if (!open) return false
        block()
        true
    }

    /**
     * Delivers each item to [deliver] (under the lock) while open, otherwise to [rejected].
     */
    fun deliverAll(items: List<Any>, deliver: (Any) -> Unit, rejected: (Any) -> Unit) {
        for (item in items) {
            var delivered = false
            // The closed case returns false without running the block, so the item goes to
            // rejected. If deliver throws, the exception propagates and rejected is not called.
            val opened = runIfOpen {
                delivered = true
                deliver(item)
            }
            if (!opened || !delivered) rejected(item)
        }
    }

    /**
     * Reads the slot only, without this lock. It can also report a reservation that is already
     * SHOWING.
     */
    fun hasReservation(reservation: AdReservation): Boolean = fullScreenSlot.isCurrent(reservation)

    /** Releases still-reserved reservations under the lock, then runs their cancel callbacks
     *  outside it. */
    fun runCancelCallbacks() {
        val callbacks = synchronized(lock) { releasePending() }
        // runCatching keeps one throwing callback from skipping the rest.
        callbacks.forEach { runCatching { it() } }
    }

    val isOpen: Boolean get() = open

    /**
     * Closes the object and releases pending reservations under the lock. Returns whether this
     * call performed the close. Cancel callbacks of the released reservations run outside the lock.
     */
    fun close(): Boolean {
        // releasePending runs even when already closed, so a repeat close still releases whatever
        // is reserved. Only the first close returns true.
        val (wasOpen, fired) = synchronized(lock) {
            val w = open
            if (w) open = false
            w to releasePending()
        }
        fired.forEach { runCatching { it() } }
        return wasOpen
    }

    /** Must be called under [lock]; returns the callbacks of the reservations it released. */
    private fun releasePending(): List<() -> Unit> {
        val released = ArrayList<() -> Unit>()
        val iterator = pendingCallbacks.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // release succeeds only for RESERVED entries. SHOWING ones and their callbacks stay
            // pending until released or force-released.
            if (fullScreenSlot.release(entry.key)) {
                released.add(entry.value)
                iterator.remove()
            }
        }
        return released
    }
}
