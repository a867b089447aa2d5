/*
 * Robolectric shadows that let FirebaseApp, FirebaseAnalytics and FirebaseCrashlytics run without
 * the SDK's own code, once a test lists them in its shadows config. The two getInstance shadows
 * return objects built by bare, and calls on those objects land in the instance shadows below.
 * Events, recorded exceptions, log lines and report deletions go into static fields that every
 * instance shares. The other setters do nothing. The fields outlive a single test, so a test calls
 * reset before it checks them.
 */
package com.pridalor.firebase.reporting;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Firebase for tests, offline: no project, no network. The app's calls into Analytics and
 * Crashlytics are kept here for the tests to read.
 */
public class FirebaseShadows {
    /**
     * Holds only event names, in call order; the Bundle of parameters passed to logEvent is
     * dropped.
     */
    public static final List<String> events = new ArrayList<>();
    public static final List<Throwable> crashes = new ArrayList<>();
    public static final List<String> crashLogs = new ArrayList<>();
    /**
     * Counts deleteUnsentReports calls; it starts at zero and only reset sets it back.
     */
    public static int unsentReportsDeleted;

    /**
     * Clears all four recordings; without it, counts from an earlier test in the same JVM would
     * carry into the next one.
     */
    public static void reset() {
        events.clear();
        crashes.clear();
        crashLogs.clear();
        unsentReportsDeleted = 0;
    }

    /** An instance with no SDK behind it: every method the app calls is answered below. */
    private static <T> T bare(Class<T> type) {
        try {
            // Reads the JVM's Unsafe singleton by reflection so that allocateInstance can create
            // an object without running any of its constructors.
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            // The cast only checks the type; the fields of the allocated object keep their default
            // values.
            T instance = type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
            // what Robolectric's instrumented constructor does first: attach the shadow
            Method init = type.getDeclaredMethod("$$robo$init");
            init.setAccessible(true);
            init.invoke(instance);
            return instance;
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an AssertionError, so the test fails at the
            // getInstance call that triggered it.
            throw new AssertionError(e);
        }
    }

    /** The default app counts as configured. */
    @Implements(FirebaseApp.class)
    public static class App {
        @Implementation
        protected static FirebaseApp getInstance() {
            return null;
        }
    }

    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        @Implementation
        protected static FirebaseAnalytics getInstance(Context context) {
            // Each call builds a new instance, but that does not matter because logEvent writes to
            // the shared static list whichever instance receives it.
            return bare(FirebaseAnalytics.class);
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(name);
        }

        /**
         * This and the empty methods after it absorb the calls so they never reach SDK code on a
         * bare instance; nothing about them is recorded.
         */
        @Implementation
        protected void setUserProperty(String name, String value) {
        }

        @Implementation
        protected void setUserId(String id) {
        }

        @Implementation
        protected void setAnalyticsCollectionEnabled(boolean enabled) {
        }

        @Implementation
        protected void setConsent(java.util.Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent) {
        }

        @Implementation
        protected void resetAnalyticsData() {
        }
    }

    @Implements(FirebaseCrashlytics.class)
    public static class Crashlytics {
        @Implementation
        protected static FirebaseCrashlytics getInstance() {
            return bare(FirebaseCrashlytics.class);
        }

        @Implementation
        protected void recordException(Throwable throwable) {
            // Keeps the Throwable object itself, so a test can check its type or message.
            crashes.add(throwable);
        }

        @Implementation
        protected void log(String message) {
            crashLogs.add(message);
        }

        @Implementation
        protected void deleteUnsentReports() {
            unsentReportsDeleted++;
        }

        @Implementation
        protected void setCrashlyticsCollectionEnabled(boolean enabled) {
        }

        @Implementation
        protected void setCustomKey(String key, String value) {
        }

        @Implementation
        protected void setCustomKey(String key, boolean value) {
        }

        @Implementation
        protected void setCustomKey(String key, int value) {
        }

        @Implementation
        protected void setCustomKey(String key, long value) {
        }

        @Implementation
        protected void setCustomKey(String key, double value) {
        }

        @Implementation
        protected void setUserId(String id) {
        }
    }
}
