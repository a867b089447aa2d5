/*
 * Receives an ad error as a message and its throwable.
 */
package com.pridalor.ads;

public interface ErrorListener {
    void onAdError(String message, Throwable throwable);
}
