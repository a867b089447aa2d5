/*
 * Lists the store a build may target, with AUTO as a third option beside the two named kinds,
 * exposed as Kotlin EnumEntries.
 */
package com.pridalor.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Which store the build targets.
 */
public enum StoreKind {
    GOOGLE_PLAY,
    ALT_STORE,
    AUTO;

    private static final EnumEntries<StoreKind> $ENTRIES = EnumEntriesKt.enumEntries(StoreKind.values());

    public static EnumEntries<StoreKind> getEntries() {
        return $ENTRIES;
    }
}
