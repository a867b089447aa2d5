/*
 * Receives an ads event as a name plus a parameter map.
 */
package com.pridalor.ads;

import java.util.Map;

public interface AnalyticsListener {
    void onAdsEvent(String eventName, Map<String, Object> params);
}
