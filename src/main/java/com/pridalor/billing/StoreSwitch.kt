package com.pridalor.billing

/**
 * Per-store purchase switches.
 *
 * @param enabled Master switch; when false the store sells nothing.
 * @param oneTime Whether one-time (remove-ads) purchases are sold.
 * @param subscription Whether subscriptions (monthly/annual) are sold.
 */
data class StoreSwitch(val enabled: Boolean, val oneTime: Boolean, val subscription: Boolean) {
    /** True when this store has anything to sell (master on AND at least one product type). */
    fun getSellsAnything(): Boolean = enabled && (oneTime || subscription)

    /** True when this store sells the given plan type. */
    fun sells(plan: Plan): Boolean {
        // The master switch overrides both per-type flags.
        if (!enabled) return false
        // Every plan other than REMOVE_ADS counts as a subscription.
        return if (plan == Plan.REMOVE_ADS) oneTime else subscription
    }

    companion object {
        @JvmField val ON: StoreSwitch = StoreSwitch(true, true, true)
        @JvmField val OFF: StoreSwitch = StoreSwitch(false, false, false)
    }
}
