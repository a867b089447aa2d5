/*
 * Shows a PayPal payment button that charges a fixed 2.50 USD order and captures the funds once
 * the buyer approves. onCreate inflates the layout, finds the button and registers four callbacks:
 * one builds the order, one captures it after approval, and two log cancellation or errors. The
 * SDK runs these callbacks later, as the buyer uses the button; capture results and errors are
 * only logged.
 */
package com.pridalor.anypdf.ui.activites;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.anypdf.R;
import com.paypal.checkout.approve.Approval;
import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.cancel.OnCancel;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.createorder.CurrencyCode;
import com.paypal.checkout.createorder.OrderIntent;
import com.paypal.checkout.createorder.UserAction;
import com.paypal.checkout.error.ErrorInfo;
import com.paypal.checkout.error.OnError;
import com.paypal.checkout.order.Amount;
import com.paypal.checkout.order.AppContext;
import com.paypal.checkout.order.CaptureOrderResult;
import com.paypal.checkout.order.OnCaptureComplete;
import com.paypal.checkout.order.Order;
import com.paypal.checkout.order.PurchaseUnit;
import com.paypal.checkout.paymentbutton.PaymentButton;

import java.util.ArrayList;

public class CheckoutActivity extends AppCompatActivity {

    /**
     * Set in onCreate; stays null until then.
     */
    PaymentButton paymentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, or findViewById below would find no button and setup
        // would throw.
        setContentView(R.layout.activity_paypal);
        paymentButton =
                (PaymentButton) findViewById(R.id.payPalButton);
        // setup stores the four callbacks; the SDK calls create when the buyer taps the button,
        // then either onApprove, onCancel or onError.
        paymentButton.setup(
                new CreateOrder() {
                    @Override
                    public void create(CreateOrderActions createOrderActions) {
                        // A single purchase unit carries the whole charge.
                        ArrayList<PurchaseUnit> purchaseUnits = new ArrayList<>();
                        purchaseUnits.add(
                                new PurchaseUnit.Builder()
                                        .amount(
                                                new Amount.Builder()
                                                        .currencyCode(CurrencyCode.USD)
                                                        .value("2.50")
                                                        .build()
                                        )
                                        .build()
                        );
                        // CAPTURE intent means funds are taken by the capture call in onApprove,
                        // and PAY_NOW asks the buyer to pay right away.
                        Order order = new Order(
                                OrderIntent.CAPTURE,
                                new AppContext.Builder()
                                        .userAction(UserAction.PAY_NOW)
                                        .build(),
                                purchaseUnits
                        );
                        // No order-created listener is passed, so nothing runs here once the order
                        // exists.
                        createOrderActions.create(order, (CreateOrderActions.OnOrderCreated) null);
                    }
                },
                new OnApprove() {
                    @Override
                    public void onApprove(Approval approval) {
                        // Capturing completes the CAPTURE order; the result is only logged and no
                        // app state changes.
                        approval.getOrderActions().capture(new OnCaptureComplete() {
                            @Override
                            public void onCaptureComplete(CaptureOrderResult result) {
                                Log.i("CaptureOrder", String.format("CaptureOrderResult: %s", result));
                            }
                        });
                    }
                },
                new OnCancel() {
                    @Override
                    public void onCancel() {
                        // Cancellation is only logged, and the buyer is not charged.
                        Log.d("OnCancel", "Buyer cancelled the PayPal experience.");
                    }
                },
                new OnError() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Errors are only logged; the buyer sees no message from this activity.
                        Log.d("OnError", String.format("Error: %s", errorInfo));
                    }
                }
        );

    }

}
