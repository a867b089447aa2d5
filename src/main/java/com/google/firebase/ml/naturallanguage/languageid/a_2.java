/*
 * Identifies the language of a string by calling the native LanguageIdentificationJni inside a
 * task given to the executor together with the loader wrapper c, and logs timing and outcome
 * events through the logger. The static factory c builds an instance, logs a creation event and
 * registers the wrapper with the model manager. close() later hands that same wrapper back. The
 * static flag g is shared by every instance: a() clears it, and the wrapper reads it when a load
 * fails, so both load and detection events carry a first-run marker. The nested factory a_3 turns
 * options into instances.
 */
package com.google.firebase.ml.naturallanguage.languageid;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_ml_naturallanguage.a7_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.b4_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.c2_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.d2_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.e0_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.i4_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.l4_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.n_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.p_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.s4_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.t4_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.u4_2;
import com.google.firebase.ml.naturallanguage.languageid.internal.LanguageIdentificationJni;

import errors.ModelException;
import tasks.AsyncResult;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class a_2 implements Closeable {
    /** Stays true until the first identification request has been made. */
    private static final AtomicBoolean g = new AtomicBoolean(true);
    /** Options this identifier was created with. */
    private final com.google.firebase.ml.naturallanguage.languageid.b_2 a;
    /** Runs identification tasks. */
    private final i4_2 d;
    /** Wraps {@code b} to log failed loads. */
    private final b_2 c;
    /** Logs usage events. */
    private final l4_2 f;
    /** Native language identification. */
    private final LanguageIdentificationJni b;
    /** Registers and releases {@code c}. */
    private final t4_2 e;

    /**
     * Stores the collaborators unchanged and wraps the same jni object in b_2, so model loads pass
     * through the failure logging while detection calls the jni directly. Nothing is logged or
     * registered here; c() does that after construction.
     */
    private a_2(
            com.google.firebase.ml.naturallanguage.languageid.b_2 options,
            LanguageIdentificationJni jni,
            l4_2 metricLogger,
            t4_2 modelManager,
            i4_2 executor) {
        this.a = options;
        this.b = jni;
        this.d = executor;
        this.e = modelManager;
        this.f = metricLogger;
        this.c = new b_2(jni);
    }

    /**
     * Creates an {@code a_2}, logs its creation and registers its loader.
     */
    static a_2 c(
            com.google.firebase.ml.naturallanguage.languageid.b_2 options,
            LanguageIdentificationJni jni,
            l4_2 metricLogger,
            t4_2 modelManager,
            i4_2 executor) {
        a_2 instance =
                new a_2(options, jni, metricLogger, modelManager, executor);

        // Logs a creation event whose config comes from the options' b(), so a null threshold and
        // a set threshold are recorded differently.
        instance.f.b(
                n_2.D().o(e0_2.C().p(instance.a.b())),
                d2_2.ON_DEVICE_LANGUAGE_IDENTIFICATION_CREATE);
        // Registers the wrapper rather than the raw jni, so a failing load reaches b_2.f.
        instance.e.b(instance.c);
        return instance;
    }

    public AsyncResult<String> a(final String text) {
        // The null check runs on the calling thread, so null text fails at once instead of inside
        // the scheduled task.
        Preconditions.checkNotNull(text, "Text can not be null");
        // getAndSet reads and clears the flag in one step, so across all instances and threads
        // only one call ever sees true. The value is fixed before the task is scheduled.
        final boolean isFirstRun = g.getAndSet(false);
        return d.b(
                c,
                () -> {
                    // A null threshold in the options falls back to 0.5 below.
                    Float threshold = a.a();
                    long beforeTime = SystemClock.elapsedRealtime();
                    try {
                        // Only the first 200 characters are identified. A 350-character string
                        // passes characters 0 to 199, while a 50-character one passes whole
                        // because min(50, 200) is 50.
                        String result =
                                b.b(
                                        text.substring(0, Math.min(text.length(), 200)),
                                        threshold != null ? threshold : 0.5f);
                        // Logs with no input config. A null result is recorded with the empty
                        // output config from x(); any other result is wrapped into the output
                        // config.
                        f(
                                beforeTime,
                                isFirstRun,
                                null,
                                result == null
                                        ? e0_2.c_2.x()
                                        : (e0_2.c_2) (a7_2) e0_2.c_2.w().o(e0_2.b_2.v().o(result)).X(),
                                c2_2.NO_ERROR);
                        return result;
                    } catch (RuntimeException e) {
                        // Only runtime exceptions are caught. They are logged as UNKNOWN_ERROR
                        // with an empty output and rethrown, so the task still fails with the
                        // original exception.
                        f(
                                beforeTime,
                                isFirstRun,
                                null,
                                e0_2.c_2.x(),
                                c2_2.UNKNOWN_ERROR);
                        throw e;
                    }
                });
    }

    private final void e(long startTimeMs, boolean firstRun) {
        // The elapsed time is taken here, outside the producer, so it measures up to this call
        // whenever the logger invokes the producer.
        long timeTaken = SystemClock.elapsedRealtime() - startTimeMs;

        // Load events always carry UNKNOWN_ERROR because e is only called from the wrapper after a
        // ModelException.
        s4_2 producer =
                () -> {
                    return n_2.D().o(e0_2.C()
                            .p(a.b())
                            .o(
                                    p_2.z()
                                            .p(timeTaken)
                                            .s(firstRun)
                                            .o(c2_2.UNKNOWN_ERROR)));
                };
        f.c(producer, d2_2.ON_DEVICE_LANGUAGE_IDENTIFICATION_LOAD);
    }

    private final void f(
            long startTimeMs,
            boolean firstRun,
            e0_2.d_2 inputConfig,
            e0_2.c_2 outputConfig,
            c2_2 error) {
        long timeTaken = SystemClock.elapsedRealtime() - startTimeMs;

        s4_2 producer =
                () -> {
                    e0_2.a_2 builder =
                            e0_2.C()
                                    .p(a.b())
                                    .o(
                                            p_2.z()
                                                    .p(timeTaken)
                                                    .s(firstRun)
                                                    .o(error));
                    // Null configs are left out of the event rather than set on the builder.
                    if (inputConfig != null) {
                        builder.t(inputConfig);
                    }
                    if (outputConfig != null) {
                        builder.s(outputConfig);
                    }
                    return n_2.D().o(builder);
                };
        f.c(producer, d2_2.ON_DEVICE_LANGUAGE_IDENTIFICATION_DETECT);
    }

    @Override
    public void close() {
        // Releases the wrapper registered in c(); the shared first-run flag is not reset.
        e.f(c);
    }

    /** Wraps the native model loader and logs failed loads. */
    final class b_2 implements u4_2 {
        final private u4_2 a;

        private b_2(u4_2 delegate) {
            this.a = delegate;
        }

        @Override
        public final void a() {
            a.a();
        }

        @Override
        public final void f() throws ModelException {
            // Reads the flag without clearing it, so a load failing before any a() call is logged
            // as a first run.
            final boolean isFirstRun = g.get();
            final long beforeTime = SystemClock.elapsedRealtime();
            // Successful loads are not logged; a ModelException is logged as a load event and
            // rethrown unchanged.
            try {
                a.f();
            } catch (ModelException exception) {
                a_2.this.e(beforeTime, isFirstRun);
                throw exception;
            }
        }
    }

    /**
     * Factory class to handle creating {@code a_2} instances. {@code c()} uses the default options.
     */
    public static final class a_3 extends b4_2 {
        private final Context b;
        private final l4_2 c;
        private final t4_2 d;
        private final i4_2 e;

        public a_3(Context context,
                   l4_2 metricLogger,
                   t4_2 modelManager,
                   i4_2 executor) {
            this.b = context;
            this.c = metricLogger;
            this.d = modelManager;
            this.e = executor;
        }

        @Override
        protected final Object a(Object options) {
            // Options of another type fail the cast. Each created instance gets its own
            // LanguageIdentificationJni built from the stored context.
            return a_2.c((com.google.firebase.ml.naturallanguage.languageid.b_2) options,
                    new LanguageIdentificationJni(b), c, d, e);
        }

        public final a_2 c() {
            // Passes the default options from b_2 to the inherited b and casts its result.
            return (a_2) b(com.google.firebase.ml.naturallanguage.languageid.b_2.b);
        }
    }
}
