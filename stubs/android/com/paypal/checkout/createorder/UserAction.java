// Stand-in for com.paypal.checkout.createorder.UserAction (PayPal Checkout Android SDK, com.paypal.checkout:android-sdk: no served version has the members
// CheckoutActivity calls, and its dependencies are not all served), with only the members the app calls.
package com.paypal.checkout.createorder;

public enum UserAction {
    PAY_NOW
}
