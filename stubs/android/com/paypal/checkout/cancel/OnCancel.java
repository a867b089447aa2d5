// Stand-in for com.paypal.checkout.cancel.OnCancel (PayPal Checkout Android SDK, com.paypal.checkout:android-sdk: no served version has the members
// CheckoutActivity calls, and its dependencies are not all served), with only the members the app calls.
package com.paypal.checkout.cancel;

public interface OnCancel {
    void onCancel();
}
