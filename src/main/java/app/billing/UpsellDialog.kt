package app.billing

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import app.monetization.R
import com.pridalor.ads.TermsConsent
import com.pridalor.billing.BillingConfig
import com.pridalor.billing.PridaLorBilling
import com.pridalor.billing.Plan
import com.pridalor.billing.provider.BillingProduct

/**
 * Upsell dialog listing the sellable plans with their prices, Terms / Privacy /
 * Restore footer links and, when a rewarded-ad placement is given and an ad is
 * ready, a "watch an ad" row. If no ad is ready yet, the row stays hidden and
 * appears once one loads.
 */
internal class UpsellDialog(
    private val billing: PridaLorBilling,
    private val cfg: BillingConfig,
    private val products: Map<Plan, BillingProduct>,
    private val events: BillingEventTracker,
) {
    fun show(activity: Activity, reason: String, placement: String?, onRewardEarned: Runnable?, isFirstTest: Boolean) {
        if (activity.isFinishing) return
        val resources = activity.resources

        // Plans that can be offered to this user right now.
        val visible = PlanFilter.getSellablePlans(
            cfg, placement, billing.isSubscribed(), billing.hasRemovedAds(),
            billing.canSellPurchases(), billing.canSell(Plan.REMOVE_ADS),
            billing::canSell,
        )

        val appName = cfg.appName?.ifEmpty { null }
            ?: runCatching {
                activity.applicationInfo.loadLabel(activity.packageManager).toString()
            }.getOrDefault("")

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_upsell)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.title_text).text =
            cfg.dialogTitle ?: resources.getString(R.string.billing_dialog_title)
        dialog.findViewById<TextView>(R.id.message_text).text = when {
            cfg.dialogMessage != null -> cfg.dialogMessage
            reason.isNotEmpty() -> reason
            else -> resources.getString(R.string.billing_dialog_message, appName)
        }

        val ctx = mapOf<String, Any>("reason" to reason)

        val purchaseReason = reason.ifEmpty { "upsell" }
        bindPlanRow(
            dialog, R.id.row_annual,
            Plan.ANNUAL in visible, R.id.plan_annual,
            formatPlanLabel(activity, Plan.ANNUAL),
        ) {
            events.logEvent("upsell_tap_annual", ctx)
            dialog.dismiss()
            billing.purchase(activity, Plan.ANNUAL, purchaseReason)
        }
        bindPlanRow(
            dialog, R.id.row_monthly,
            Plan.MONTHLY in visible, R.id.plan_monthly,
            formatPlanLabel(activity, Plan.MONTHLY),
        ) {
            events.logEvent("upsell_tap_monthly", ctx)
            dialog.dismiss()
            billing.purchase(activity, Plan.MONTHLY, purchaseReason)
        }
        bindPlanRow(
            dialog, R.id.row_remove_ads,
            Plan.REMOVE_ADS in visible, R.id.plan_remove_ads,
            BulletStripper.strip(
                resources.getString(
                    R.string.billing_upsell_remove_ads_label, priceFor(Plan.REMOVE_ADS),
                ),
            ),
        ) {
            events.logEvent("upsell_tap_remove_ads", ctx)
            dialog.dismiss()
            billing.purchase(activity, Plan.REMOVE_ADS, purchaseReason)
        }

        val hasWatch = placement != null && placement.isNotEmpty() && billing.rewardedAvailable()
        // Shows or hides the watch-an-ad row; the poll below calls it again once an ad is ready.
        val wireWatch: (Boolean) -> Unit = { ready ->
            bindPlanRow(
                dialog, R.id.row_watch, ready, R.id.plan_watch,
                resources.getString(R.string.billing_upsell_watch_ad),
            ) {
                events.logEvent("upsell_tap_watch_ad", ctx)
                dialog.dismiss()
                billing.unlockWithRewardedAd(activity, placement!!) { have ->
                    if (have) onRewardEarned?.run()
                }
            }
        }
        wireWatch(hasWatch)
        // Poll for the rewarded ad and reveal the watch row once it is ready;
        // at most 30 checks, 500 ms apart, while the dialog is showing.
        if (placement != null && placement.isNotEmpty() && !hasWatch) {
            val handler = Handler(Looper.getMainLooper())
            val start = SystemClock.elapsedRealtime()
            val poll = object : Runnable {
                private var ticks = 0
                override fun run() {
                    if (!dialog.isShowing) return
                    if (billing.rewardedAvailable()) {
                        wireWatch(true)
                        events.logEvent(
                            "upsell_watch_revealed",
                            mapOf<String, Any>(
                                "reason" to reason, "waited_ms" to SystemClock.elapsedRealtime() - start
                            ),
                        )
                        return
                    }
                    ticks++
                    if (ticks < 30) handler.postDelayed(this, 500)
                }
            }
            handler.postDelayed(poll, 500)
            dialog.setOnDismissListener { handler.removeCallbacks(poll) }
        }
        // Footer: Terms / Privacy / Restore links.
        val termsLink = dialog.findViewById<TextView>(R.id.terms_link)
        termsLink.paintFlags = termsLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        termsLink.setOnClickListener {
            events.logEvent("upsell_open_terms", ctx)
            TermsConsent.openTerms(activity)
        }
        val privacyLink = dialog.findViewById<TextView>(R.id.privacy_link)
        privacyLink.paintFlags = privacyLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        privacyLink.setOnClickListener {
            events.logEvent("upsell_open_privacy", ctx)
            TermsConsent.openPrivacyPolicy(activity)
        }
        val restoreLink = dialog.findViewById<TextView>(R.id.restore_link)
        restoreLink.paintFlags = restoreLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        restoreLink.setOnClickListener {
            events.logEvent("upsell_restore", ctx)
            // Re-check owned purchases and let the user know it is happening.
            billing.refresh()
            Toast.makeText(activity, R.string.billing_restore_checking, Toast.LENGTH_SHORT).show()
        }
        // Payment attribution for the connected store, if there is one.
        val payee = PriceFormatter.storeDisplayName(billing.billingStore())
        if (payee != null) {
            dialog.findViewById<TextView>(R.id.attribution_text).text =
                resources.getString(R.string.billing_payments_attribution, payee)
        }
        dialog.findViewById<View>(R.id.close_button).setOnClickListener {
            events.logEvent("upsell_dismiss", ctx)
            dialog.dismiss()
        }
        dialog.setCancelable(isFirstTest)

        val plans = listOf(Plan.ANNUAL, Plan.MONTHLY, Plan.REMOVE_ADS).filter { it in visible }
        events.logEvent(
            "upsell_shown",
            mapOf<String, Any>(
                "reason" to reason,
                "has_watch" to hasWatch,
                "price_shown" to plans.joinToString(",") { plan -> "${plan.name}:${priceFor(plan)}" },
            ),
        )
        dialog.show()
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
        )
    }

    /** Show+bind a plan row, or hide it when the plan is unavailable. */
    private fun bindPlanRow(
        dialog: Dialog, rowId: Int, available: Boolean,
        labelId: Int, label: String, onClick: () -> Unit,
    ) {
        val row = dialog.findViewById<View>(rowId)
        if (!available) {
            row.visibility = View.GONE
            return
        }
        row.visibility = View.VISIBLE
        dialog.findViewById<TextView>(labelId).text = label
        row.setOnClickListener { onClick() }
    }

    // Plan row label: the store's formatted price, else the configured default price,
    // else empty; the trial wording is used only when the product has a free trial.
    private fun formatPlanLabel(activity: Activity, plan: Plan): String {
        val res = activity.resources
        val product = products[plan]
        val price = product?.formattedPrice ?: cfg.defaultPriceFor(plan) ?: ""
        val trial = product != null && product.hasFreeTrial
        return when (plan) {
            Plan.ANNUAL -> res.getString(
                if (trial) R.string.billing_plan_try_then_year else R.string.billing_plan_year, price,
            )
            Plan.MONTHLY -> res.getString(
                if (trial) R.string.billing_plan_try_then_month else R.string.billing_plan_month, price,
            )
            Plan.REMOVE_ADS -> BulletStripper.strip(res.getString(R.string.billing_upsell_remove_ads_label, price))
        }
    }

    /** Formatted price for [plan], falling back to the configured default, then to "". */
    private fun priceFor(plan: Plan): String =
        products[plan]?.formattedPrice ?: cfg.defaultPriceFor(plan) ?: ""
}
