package ads.gate

/**
 * At most one reservation is current, and ownership is decided by identity, not equality.
 */
internal class ProcessSlot {
    private val lock = Any()
    private var current: Reservation? = null

    /** A new current reservation, or null while the slot is already reserved. */
    fun acquire(): Reservation? = synchronized(lock) {
        // A STARTED reservation still holds the slot; only a release frees it.
        if (current != null) return null
        Reservation().also { current = it }
    }

    /** Release only a current reservation that is still RESERVED. */
    fun releaseIfReserved(reservation: Reservation): Boolean = synchronized(lock) {
        // A STARTED reservation can't be released here; releaseIfCurrent handles that case.
        if (current !== reservation || reservation.state != ReservationState.RESERVED) return false
        reservation.state = ReservationState.RELEASED
        current = null
        true
    }

    fun isCurrent(reservation: Reservation): Boolean = synchronized(lock) {
        current === reservation
    }

    /** Mark a current reservation started while the slot lock is held. */
    fun markStarted(reservation: Reservation): Boolean = synchronized(lock) {
        if (current !== reservation || reservation.state != ReservationState.RESERVED) return false
        // current is kept, so the slot stays taken after starting.
        reservation.state = ReservationState.STARTED
        true
    }

    /**
     * Release the reservation if it is current, whatever its state.
     */
    fun releaseIfCurrent(reservation: Reservation): Boolean = synchronized(lock) {
        // A stale reservation returns false and leaves the new owner in place.
        if (current !== reservation) return false
        reservation.state = ReservationState.RELEASED
        current = null
        true
    }
}
