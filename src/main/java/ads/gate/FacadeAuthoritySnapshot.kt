/*
 * Pairs a slot state with its instance; hasInstance is true for any non-ABSENT state, even when
 * the instance is null.
 */
package ads.gate

internal data class FacadeAuthoritySnapshot(
    val state: SlotState,
    val instance: Any?,
) {
    val hasInstance: Boolean
        get() = state != SlotState.ABSENT
}
