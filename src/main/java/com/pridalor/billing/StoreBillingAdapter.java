package com.pridalor.billing;

import android.content.Context;

import com.pridalor.billing.provider.BillingProvider;
import com.pridalor.billing.provider.ProductRef;
import com.pridalor.billing.provider.ProviderListener;

import java.util.Map;

/**
 * Creates the BillingProvider for one store.
 */
public interface StoreBillingAdapter {
    /** Whether this adapter's store is configured. */
    boolean isConfigured(Context context);

    /**
     * Builds the BillingProvider for this adapter's store.
     */
    BillingProvider create(Context context, Map<Plan, ProductRef> products, ProviderListener listener, boolean verify, boolean autoAudit);
}
