package ads.gate

internal class RewardedSlot(
    private val slot: FullScreenSlot,
) {
    /**
     * Reserves the slot for a rewarded ad and marks it showing; releases the
     * reservation and returns null if marking fails.
     */
    fun acquireRewarded(): AdReservation? {
        val reservation = slot.reserve(AdFormat.REWARDED) ?: return null
        // Releasing here keeps a reservation that never reached showing from holding the slot.
        if (!slot.markShowing(reservation)) {
            slot.release(reservation)
            return null
        }
        return reservation
    }

    fun isCurrent(reservation: AdReservation): Boolean = slot.isCurrent(reservation)
}
