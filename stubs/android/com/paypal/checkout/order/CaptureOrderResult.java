// Stand-in for com.paypal.checkout.order.CaptureOrderResult (PayPal Checkout Android SDK, com.paypal.checkout:android-sdk: no served version has the members
// CheckoutActivity calls, and its dependencies are not all served), with only the members the app calls.
package com.paypal.checkout.order;

public final class CaptureOrderResult {
}
