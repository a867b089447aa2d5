package ads.gate

/**
 * Single-flight slot for full-screen presentations: at most one reservation is held at a time.
 */
internal class FullScreenSlot {

    private val lock = Any()
    private var current: AdReservation? = null

    /** Successful only when no reservation is held. */
    fun reserve(format: AdFormat): AdReservation? = synchronized(lock) {
        // Single flight: a second reserve fails until the holder is released.
        if (current != null) return null
        AdReservation(format).also { current = it }
    }

    fun markShowing(reservation: AdReservation): Boolean = synchronized(lock) {
        // Matched by identity. Only a RESERVED reservation can move to SHOWING, so a second
        // markShowing returns false.
        if (current !== reservation || reservation.state != ReservationState.RESERVED) return false
        reservation.state = ReservationState.SHOWING
        true
    }

    fun release(reservation: AdReservation): Boolean = synchronized(lock) {
        // A SHOWING reservation cannot be released here. It stays current until forceRelease.
        if (current !== reservation || reservation.state != ReservationState.RESERVED) return false
        reservation.state = ReservationState.RELEASED
        current = null
        true
    }

    /**
     * Releases [reservation] if it is the current one, whatever its state.
     */
    fun forceRelease(reservation: AdReservation): Boolean = synchronized(lock) {
        if (current !== reservation) return false
        reservation.state = ReservationState.RELEASED
        current = null
        true
    }

    fun isCurrent(reservation: AdReservation): Boolean = synchronized(lock) { current === reservation }
}
