/*
 * Starts RESERVED; ProcessSlot moves it to STARTED or RELEASED under its lock and matches
 * reservations by identity.
 */
package ads.gate

internal class Reservation {
    var state: ReservationState = ReservationState.RESERVED
}
