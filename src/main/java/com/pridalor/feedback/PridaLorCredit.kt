package com.pridalor.feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import app.feedback.Analytics
import common.R
import app.feedback.StoreLinks

/**
 * Credit link that opens the makers' website in the system browser.
 *
 * Can also be attached stand-alone: call [attach] with any ViewGroup.
 */
public object PridaLorCredit {
    const val WEBSITE = "https://studio.example"

    /**
     * Creates the credit link as a [TextView], adds it to `container` and
     * returns it so the caller can position it.
     */
    @JvmStatic
    public fun attach(container: ViewGroup): TextView {
        val context = container.context
        val view = createView(context)
        // The view is added last, so it takes the container's default layout params. The caller
        // repositions it through the returned view.
        container.addView(view)
        return view
    }

    private fun handleClick(v: View) {
        openWebsite(v.context)
    }

    /**
     * Wires the click and accessibility click action onto an existing credit view
     * (inflated from `mu_fb_view_credit`). Safe to call with `null`
     * - it becomes a no-op.
     */
    @JvmStatic
    public fun bind(view: View?) {
        view ?: return
        view.isClickable = true
        view.isFocusable = true
        view.setOnClickListener { handleClick(it) }
        // An accessibility service must also be able to "click" it.
        val label = view.context.getString(R.string.mu_fb_open_website)
        // This replaces any delegate already on the view. The click action carries the localized
        // "open website" label so services can announce it.
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(
                    AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_CLICK,
                        label
                    )
                )
            }
        }
    }

    /**
     * Inflates the credit view (`mu_fb_view_credit`) and wires the
     * click. The returned view is NOT added to any parent.
     */
    @JvmStatic
    public fun createView(context: Context): TextView {
        // There is no parent, so the XML root's layout params are dropped. The cast assumes the
        // layout's root is a TextView.
        val view = LayoutInflater.from(context).inflate(R.layout.mu_fb_view_credit, null, false) as TextView
        bind(view)
        return view
    }

    @JvmStatic
    public fun openWebsite(context: Context?) {
        // A null context returns before anything is logged.
        context ?: return
        Analytics.logEvent("pridalor_credit_open")
        // This is false when no link could be opened. That case is only logged, and the user sees
        // nothing.
        val opened = StoreLinks.openFirstAvailable(context, listOf(WEBSITE))
        if (!opened) Analytics.logEvent("pridalor_credit_no_browser")
    }

    /** Localized credit text. */
    @JvmStatic
    public fun text(context: Context): String = context.getString(R.string.mu_fb_make_by)
}
