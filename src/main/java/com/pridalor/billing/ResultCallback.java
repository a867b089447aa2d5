/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.pridalor.billing;

public interface ResultCallback {
    void onResult(boolean success);
}
