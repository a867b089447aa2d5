/*
 * Lists the three purchasable plans and exposes them as a Kotlin EnumEntries list built from
 * values().
 */
package com.pridalor.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Pro plan types.
 */
public enum Plan {
    MONTHLY,
    ANNUAL,
    REMOVE_ADS;

    private static final EnumEntries<Plan> $ENTRIES = EnumEntriesKt.enumEntries(Plan.values());

    public static EnumEntries<Plan> getEntries() {
        return $ENTRIES;
    }
}
