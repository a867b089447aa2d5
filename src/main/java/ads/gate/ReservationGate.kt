package ads.gate

internal class ReservationGate(
    private val generation: PendingShows,
    private val processSlot: ProcessSlot,
) {

    /** Acquire the process slot through the current generation; null if it is taken. */
    fun acquire(): Reservation? {
        // Stays null unless the block runs and the slot is free.
        var reservation: Reservation? = null
        generation.runIfOpen {
            reservation = processSlot.acquire()
        }
        return reservation
    }

    /** Runs [block] if [reservation] is still the slot's current one. */
    fun runWhileReserved(reservation: Reservation, block: () -> Unit): Boolean {
        var current = false
        // The slot check and the block both run inside runIfOpen.
        val open = generation.runIfOpen {
            if (processSlot.isCurrent(reservation)) {
                current = true
                block()
            }
        }
        // True only if the generation was open and the reservation was still current.
        return open && current
    }

    /** Marks [reservation] started and runs [block] if it was current and still reserved. */
    fun runWhileStarted(reservation: Reservation, block: () -> Unit): Boolean {
        var current = false
        val open = generation.runIfOpen {
            // markStarted moves RESERVED to STARTED under the slot lock, so through this path the
            // block runs at most once per reservation.
            if (processSlot.markStarted(reservation)) {
                current = true
                block()
            }
        }
        return open && current
    }

    /** Release only if this reservation is still the process owner. */
    fun releaseIfCurrent(reservation: Reservation): Boolean =
        processSlot.releaseIfCurrent(reservation)

    /** Release only a current reservation that has not been started. */
    fun releaseIfReserved(reservation: Reservation): Boolean =
        processSlot.releaseIfReserved(reservation)
}
