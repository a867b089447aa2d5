package com.pridalor.billing;

/**
 * Listener for entitlement status changes.
 */
public interface EntitlementListener {
    /**
     * Called when the entitlement status changes.
     */
    void onEntitlementChanged();
}
