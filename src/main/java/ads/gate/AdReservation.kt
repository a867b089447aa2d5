package ads.gate

/** A full-screen ad claimed for presentation purposes. */
internal class AdReservation(
    private val format: AdFormat,
) {
    /**
     * Goes from RESERVED to SHOWING or RELEASED. The shown code changes it only inside
     * FullScreenSlot's lock.
     */
    var state: ReservationState = ReservationState.RESERVED
}
