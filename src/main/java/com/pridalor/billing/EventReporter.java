package com.pridalor.billing;

import java.util.Map;

/**
 * Event reporter interface for billing events.
 */
public interface EventReporter {
    /**
     * Called when a billing event occurs.
     *
     * @param eventName Name of the event
     * @param params Parameters of the event
     */
    void onBillingEvent(String eventName, Map<String, Object> params);
}
