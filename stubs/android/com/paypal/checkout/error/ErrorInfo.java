// Stand-in for com.paypal.checkout.error.ErrorInfo (PayPal Checkout Android SDK, com.paypal.checkout:android-sdk: no served version has the members
// CheckoutActivity calls, and its dependencies are not all served), with only the members the app calls.
package com.paypal.checkout.error;

public final class ErrorInfo {
}
