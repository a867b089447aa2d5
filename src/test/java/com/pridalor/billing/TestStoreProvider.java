/*
 * A fake BillingProvider for tests that answers every call at once by calling back the listener
 * that PridaLorBilling.get() returns. connect() reports the connection first, then an empty
 * product list, then the purchases built from the ids given to the constructor. launchPurchase
 * either cancels or adds the plan's id to the owned list and confirms it, so a later
 * queryOwnedPurchases also returns the new purchase.
 */
package com.pridalor.billing;

import android.app.Activity;

import com.pridalor.billing.provider.BillingProduct;
import com.pridalor.billing.provider.BillingProvider;
import com.pridalor.billing.provider.OwnedPurchase;
import com.pridalor.billing.provider.ProviderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test support: a store that lives only in the tests. It owns the given products, and a purchase
 * is paid when {@code pays} is true, else cancelled. It reports to the installed PridaLorBilling.
 */
public class TestStoreProvider implements BillingProvider {

    /**
     * Decides the outcome of every launchPurchase call: true confirms the purchase, false cancels
     * it.
     */
    private final boolean pays;
    private final List<String> owned = new ArrayList<>();

    public TestStoreProvider(boolean pays, String... owned) {
        this.pays = pays;
        Collections.addAll(this.owned, owned);
    }

    /**
     * Fetched on every call rather than kept in a field, so each report goes to whatever
     * PridaLorBilling.get() returns at that moment.
     */
    private static ProviderListener listener() {
        return PridaLorBilling.get();
    }

    @Override
    public void connect() {
        listener().onConnected();
        queryProducts();
        queryOwnedPurchases();
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void queryProducts() {
        listener().onProductsFetched(Collections.<BillingProduct>emptyList());
    }

    @Override
    public void queryOwnedPurchases() {
        List<OwnedPurchase> purchases = new ArrayList<>();
        // Every id except "remove_ads" gets true as the second argument, which matches the plan !=
        // REMOVE_ADS rule in launchPurchase; the token is "token-" plus the id.
        for (String id : owned) purchases.add(new OwnedPurchase(id, !id.equals("remove_ads"), true, "token-" + id, ""));
        listener().onOwnedPurchases(purchases);
    }

    @Override
    public void launchPurchase(Activity activity, Plan plan) {
        if (!pays) {
            listener().onPurchaseCancelled();
            return;
        }
        // REMOVE_ADS maps to "remove_ads", MONTHLY to "sub_10", and any other plan to "sub_12".
        String id = plan == Plan.REMOVE_ADS ? "remove_ads" : plan == Plan.MONTHLY ? "sub_10" : "sub_12";
        // Added before the confirmation, so a query made during or after it includes this id;
        // buying the same plan twice adds the id twice.
        owned.add(id);
        listener().onPurchaseConfirmed(new OwnedPurchase(id, plan != Plan.REMOVE_ADS, true, "token-" + id, ""));
    }
}
