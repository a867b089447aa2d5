package com.pridalor.billing;

/**
 * Error reporter interface for reporting billing errors.
 */
public interface ErrorReporter {
    /**
     * Receives a source label and the throwable for one billing failure.
     */
    void onBillingError(String source, Throwable t);
}
