package com.pridalor.billing;

/**
 * Hook for gating billing.
 */
public interface BillingGate {
    /**
     * @return true if billing is allowed
     */
    boolean shouldAllowBilling();
}
