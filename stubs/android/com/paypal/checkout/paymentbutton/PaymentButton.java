// Stand-in for com.paypal.checkout.paymentbutton.PaymentButton (PayPal Checkout Android SDK, com.paypal.checkout:android-sdk: no served version has the members
// CheckoutActivity calls, and its dependencies are not all served), with only the members the app calls.
package com.paypal.checkout.paymentbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.cancel.OnCancel;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.error.OnError;

/** No PayPal checkout runs here: a tap on the button answers as a checkout the buyer cancelled. */
public class PaymentButton extends Button {

    public PaymentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(CreateOrder createOrder, OnApprove onApprove, OnCancel onCancel, OnError onError) {
        setOnClickListener(v -> onCancel.onCancel());
    }
}
