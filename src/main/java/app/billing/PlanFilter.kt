package app.billing

import com.pridalor.billing.BillingConfig
import com.pridalor.billing.Plan

/** Which plans the upsell may offer this user now. */
internal object PlanFilter {

    /**
     * Subscriptions are offered to users without one; remove-ads only in the general upsell (no
     * feature [placement]), since it unlocks no feature, and only to users who have neither it nor
     * a subscription.
     */
    fun getSellablePlans(
        cfg: BillingConfig,
        placement: String?,
        isSubscribed: Boolean,
        hasRemovedAds: Boolean,
        canSellPurchases: Boolean,
        canSellRemoveAds: Boolean,
        canSell: (Plan) -> Boolean,
    ): Collection<Plan> {
        val plans = LinkedHashSet<Plan>()
        if (!canSellPurchases || isSubscribed) return plans
        if (cfg.hasAnnual() && canSell(Plan.ANNUAL)) plans.add(Plan.ANNUAL)
        if (cfg.hasMonthly() && canSell(Plan.MONTHLY)) plans.add(Plan.MONTHLY)
        if (placement.isNullOrEmpty() && !hasRemovedAds && cfg.hasRemoveAds() && canSellRemoveAds) {
            plans.add(Plan.REMOVE_ADS)
        }
        return plans
    }
}
