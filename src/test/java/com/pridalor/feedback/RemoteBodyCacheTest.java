/*
 * Tests RemoteBodyCache with a clock the test controls, a fetcher that returns a fixed body, and a
 * validator that accepts text starting with "{". Each cache() call builds a new instance over the
 * same "cache_test" preferences, so reads see what an earlier instance stored.
 */
package com.pridalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteBodyCacheTest {

    /**
     * The test clock starts at 1,000 ms and is moved forward by hand.
     */
    private long now = 1_000L;

    private RemoteBodyCache cache(String body) {
        return new RemoteBodyCache(
                new RemoteBodyCache.PrefsBodyStore(RuntimeEnvironment.getApplication(), "cache_test"),
                () -> body, () -> now, text -> text.startsWith("{"));
    }

    @Test
    public void storesAValidBodyInPreferencesUntilItGoesStale() {
        assertEquals("{\"min\":5}", cache("{\"min\":5}").fetchAndStore());
        // Stored at 1,000, read at 60,999: the age of 59,999 ms is under the 60,000 limit, so the
        // body is still fresh.
        now += 59_999L;
        assertEquals("{\"min\":5}", cache("unused").readFresh(60_000L));
        // At 61,000 the age reaches exactly 60,000 ms and readFresh returns null, so an age equal
        // to the limit counts as stale.
        now += 1L;
        assertNull(cache("unused").readFresh(60_000L));
        // an invalid body leaves the last good one in place
        assertNull(cache("<html>").fetchAndStore());
        assertEquals("{\"min\":5}", cache("unused").readStored());
    }
}
