/*
 * Declares one yes-or-no check for whether ads should be shown.
 */
package com.pridalor.ads;

public interface AdsGate {
    boolean shouldShowAds();
}
