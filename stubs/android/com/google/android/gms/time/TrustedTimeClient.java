// Stand-in for com.google.android.gms.time.TrustedTimeClient (play-services-time, not served by
// the registry). Only the member the app calls; TrustedTime.createClient never yields one here.
package com.google.android.gms.time;

public interface TrustedTimeClient {
    /** Current Unix epoch time in milliseconds, or null when no trusted time is known. */
    Long computeCurrentUnixEpochMillis();
}
