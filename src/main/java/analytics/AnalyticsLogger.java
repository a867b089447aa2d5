/*
 * Thin wrapper that sends event logging, listener registration and user-property calls straight to
 * the zzff instance given at construction, adding no state or checks of its own.
 */
package analytics;

import measurement.MeasurementListener;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzff;

public class AnalyticsLogger {

    private final zzff appMeasurement;

    public AnalyticsLogger(zzff measurement) {
        this.appMeasurement = measurement;
    }

    public void logEvent(String origin, String name, Bundle params) {
        appMeasurement.zzz(origin, name, params);
    }

    public void registerListener(EventListener listener) {
        appMeasurement.zzC(listener);
    }

    public void setUserProperty(String name, String value, Object data) {
        // The trailing argument is always passed as true, so callers cannot choose it.
        appMeasurement.zzP(name, value, data, true);
    }

    public interface EventListener extends MeasurementListener {
    }
}
