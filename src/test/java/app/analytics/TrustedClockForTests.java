package app.analytics;

import com.google.android.gms.time.TrustedTimeClient;

import java.lang.reflect.Field;

/** Test support: the trusted clock answers a fixed instant, so no test asks a time server. */
public final class TrustedClockForTests {

    private TrustedClockForTests() {
    }

    /** Makes NetworkTimeClock.now() answer millis; null forgets the fixed instant. */
    public static void set(Long millis) {
        try {
            Field source = NetworkTimeClock.class.getDeclaredField("timeSource");
            source.setAccessible(true);
            source.set(null, millis == null ? null : (TrustedTimeClient) () -> millis);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
