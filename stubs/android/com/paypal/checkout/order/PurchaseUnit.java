// Stand-in for com.paypal.checkout.order.PurchaseUnit (PayPal Checkout Android SDK, com.paypal.checkout:android-sdk: no served version has the members
// CheckoutActivity calls, and its dependencies are not all served), with only the members the app calls.
package com.paypal.checkout.order;

public final class PurchaseUnit {

    private final Amount amount;

    private PurchaseUnit(Amount amount) {
        this.amount = amount;
    }

    public static final class Builder {
        private Amount amount;

        public Builder amount(Amount amount) {
            this.amount = amount;
            return this;
        }

        public PurchaseUnit build() {
            return new PurchaseUnit(amount);
        }
    }
}
