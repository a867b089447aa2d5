package com.pridalor.anypdf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test support: the one wait of the tests, for work that the app's threads post back to the main looper. */
public final class MainLooperWait {

    private MainLooperWait() {
    }

    /**
     * Runs the main looper, its clock moving on as the real time does, until the condition holds,
     * for up to a minute; fails when it never does.
     */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 3000; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }
}
