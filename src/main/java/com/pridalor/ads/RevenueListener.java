/*
 * Reports a paid ad: type, unit or placement, micros value, currency, precision.
 */
package com.pridalor.ads;

public interface RevenueListener {
    void onAdPaid(String adType,
                  String adUnitIdOrPlacement,
                  long valueMicros,
                  String currency,
                  int precisionType);
}
