// Stand-in for com.paypal.checkout.createorder.CreateOrderActions (PayPal Checkout Android SDK, com.paypal.checkout:android-sdk: no served version has the members
// CheckoutActivity calls, and its dependencies are not all served), with only the members the app calls.
package com.paypal.checkout.createorder;

import com.paypal.checkout.order.Order;

public interface CreateOrderActions {

    void create(Order order, OnOrderCreated onOrderCreated);

    interface OnOrderCreated {
    }
}
