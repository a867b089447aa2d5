/*
 * Holds one optional threshold that a_2 reads when identifying text, with equality and hashing
 * based on that value alone. Instances come only through the nested builder, since the constructor
 * is private.
 */
package com.google.firebase.ml.naturallanguage.languageid;

import com.google.android.gms.internal.firebase_ml_naturallanguage.a7_2;
import com.google.android.gms.internal.firebase_ml_naturallanguage.s_2;

import util.EqualityUtils;

@Deprecated
public class b_2 {
    /**
     * Default options.
     */
    static final b_2 b = new a_2().a();

    /** Threshold handed to the identifier; null means the default is used. */
    private final Float a;

    private b_2(Float threshold) {
        this.a = threshold;
    }

    public Float a() {
        return a;
    }

    /**
     * A null threshold yields the empty config from x(); otherwise the threshold is set on a fresh
     * builder and built.
     */
    final s_2 b() {
        if (a == null) {
            return s_2.x();
        } else {
            return (s_2) (a7_2) s_2.w().o(a).X();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof b_2)) {
            return false;
        }

        b_2 that = (b_2) other;
        // Two options are equal when their thresholds are equal, matching hashCode below, which
        // hashes the same single field.
        return EqualityUtils.equal(that.a, a);
    }

    @Override
    public int hashCode() {
        return EqualityUtils.hash(a);
    }

    /**
     * Builder class to help create instances of {@code b_2}.
     */
    public static class a_2 {
        private Float a;

        public a_2() {
        }

        public b_2 a() {
            return new b_2(a);
        }

    }
}
