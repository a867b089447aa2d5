/*
 * Lists the backends that can run a purchase, each with a lowercase label and an app-store flag.
 * The flag is true for PLAY, AMAZON, SAMSUNG and HUAWEI and false for PAYPAL and NONE.
 */
package com.pridalor.billing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Which store backend performs the purchase + entitlement.
 */
public enum BillingBackend {
    PLAY("play", true),
    AMAZON("amazon", true),
    SAMSUNG("samsung", true),
    HUAWEI("huawei", true),
    PAYPAL("paypal", false),
    NONE("none", false);

    static {
        // This runs after all constants are constructed, so values() holds all six.
        $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    private final String label;
    private final boolean appStore;
    private static final EnumEntries<BillingBackend> $ENTRIES;

    BillingBackend(String label, boolean appStore) {
        this.label = label;
        this.appStore = appStore;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean getAppStore() {
        return this.appStore;
    }

    public static EnumEntries<BillingBackend> getEntries() {
        return $ENTRIES;
    }
}
