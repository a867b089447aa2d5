/*
 * Keeps the subscribed flag in AppController in step with the Play Billing library and starts
 * subscription purchases. The constructor stores the product ids and builds the client. Once the
 * connection callback reports a() of 0, those ids are queried as "subs" products, the returned
 * SkuDetails are kept, and only then is the purchase history checked. Purchase updates from the
 * client pass through handlePurchase. launchPurchaseFlow reads skuDetails and productsLoaded, so
 * it does nothing until the product query has succeeded.
 */
package app.controller;

import android.content.Context;
import android.os.Build;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.pridalor.anypdf.ui.global.AppController;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    /**
     * Built in startBillingConnection, which the constructor calls before returning; every
     * callback below calls back into it.
     */
    private com.android.billingclient.api.a_2 billingClient;
    private List<String> skuIds = new ArrayList<>();
    /**
     * Replaced wholesale by the product query's list, and launchPurchaseFlow scans it in order, so
     * list order decides which entry wins when two could match.
     */
    List<SkuDetails> skuDetails = new ArrayList<>();
    /**
     * True only after the latest product query returned a() of 0 with a non-null list. A failed
     * connection or query sets it false, which makes launchPurchaseFlow a no-op.
     */
    private boolean productsLoaded;


    /**
     * Connection starts at once, but the product list and subscription state only arrive later
     * through callbacks, not by the time the constructor returns.
     */
    public BillingManager(List<String> skuIds, Context cxt) {
        this.skuIds = skuIds;
        startBillingConnection(cxt);
    }


    /**
     * Check subscription history status.
     */
    private void querySubscriptionHistory() {
        // A non-zero a(), a null list or an empty list all clear the subscribed flag. Otherwise
        // the first record whose d() equals "sub_10" or "sub_11", ignoring case, is passed to a()
        // with params built from its b(). The flag is set only if that callback reports a() of 0,
        // and with no matching record it is left as it was.
        billingClient.e("subs", new b1.d_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 result,
                    List<PurchaseHistoryRecord> records) {

                if (result.a() != 0 || records == null || !(records.size() > 0)) {
                    AppController.getInstance().setSubscribed(false);
                } else {
                    for (PurchaseHistoryRecord record : records) {
                        String pur = record.d();

                        if (pur.equalsIgnoreCase("sub_10") || pur.equalsIgnoreCase("sub_11") || pur.equalsIgnoreCase("sub_10")) {
                            b1.a_2 params =
                                    b1.a_2.b()
                                            .b(record.b())
                                            .a();
                            billingClient.a(params, new b1.b_2() {
                                @Override
                                public void a(com.android.billingclient.api.d_2 ackResult) {
                                    if (ackResult.a() == 0) {
                                        AppController.getInstance().setSubscribed(true);
                                    }
                                }
                            });
                            // Leaves the anonymous callback, not querySubscriptionHistory, so at
                            // most one matching record is acted on.
                            return;
                        }

                    }
                }
            }
        });
    }


    private void startBillingConnection(Context cxt) {
        // For the callback given to c(), a() of 0 with a list sends each purchase to
        // handlePurchase, 7 sets subscribed, and 8, 1 or -2 clear it. Any other value, or 0 with a
        // null list, leaves the flag untouched.
        billingClient = com.android.billingclient.api.a_2.d(cxt)
                .c(new b1.e_2() {
                    @Override
                    public void a(com.android.billingclient.api.d_2 billingResult,
                            List<Purchase> list) {
                        if (billingResult.a() == 0 && list != null) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                            }
                        } else if (billingResult.a() == 7) {
                            AppController.getInstance().setSubscribed(true);
                        } else if (billingResult.a() == 8 || billingResult.a() == 1 || billingResult.a() == -2) {
                            AppController.getInstance().setSubscribed(false);
                        }
                    }
                })
                .b()
                .a();
        // The product query is sent only from here after a() of 0; any other value just resets
        // productsLoaded.
        billingClient.g(new b1.c_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                if (billingResult.a() == 0) {

                    com.android.billingclient.api.e_2.a_2 params = com.android.billingclient.api.e_2.c()
                            .b(skuIds)
                            .c("subs");

                    billingClient.f(params.a(), new b1.f_2() {
                        @Override
                        public void a(com.android.billingclient.api.d_2 result,
                                List<SkuDetails> list) {
                            if (result.a() == 0 && list != null) {
                                skuDetails = list;
                                productsLoaded = true;
                            } else {
                                productsLoaded = false;
                            }
                            // Runs after every product result, good or bad, so the history check
                            // always follows the product lookup.
                            querySubscriptionHistory();
                        }

                    });


                } else {
                    productsLoaded = false;
                }
            }

            @Override
            public void b() {

            }

        });

    }

    /**
     * Only a purchase whose b() is 1 is handled, and it sets subscribed before anything else. If
     * e() is false, its c() goes through billingClient.a(). The flag is cleared again only when
     * that callback reports 8, 1 or -2; other values keep it set.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.b() == 1) {
            AppController.getInstance().setSubscribed(true);
            if (!purchase.e()) {
                b1.a_2 params =
                        b1.a_2.b()
                                .b(purchase.c())
                                .a();
                billingClient.a(params, new b1.b_2() {
                    @Override
                    public void a(com.android.billingclient.api.d_2 ackResult) {
                        if (ackResult.a() != 0 && (ackResult.a() == 8 || ackResult.a() == 1 || ackResult.a() == -2)) {
                            AppController.getInstance().setSubscribed(false);
                        }

                    }

                });
            }
        }
    }


    /**
     * Launches the first listed entry that fits the device. At API 25 (N_MR1) or below "sub_11"
     * matches, at API 21 (LOLLIPOP) or below "sub_10" matches too, and above 25 only "sub_10"
     * does. For example, API 23 can only launch sub_11, while on API 21 whichever of the two is
     * listed first wins. With no match, nothing is launched or logged.
     */
    public void launchPurchaseFlow(final androidx.appcompat.app.e_2 activity) {
        if (productsLoaded) {
            for (SkuDetails skuDetail : skuDetails) {
                String id = skuDetail.a();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && "sub_11".equals(id)) {
                    com.android.billingclient.api.c_2 purchaseParams = com.android.billingclient.api.c_2.e().b(skuDetail).a();
                    billingClient.c(activity, purchaseParams);
                    // The logged label records which API branch chose the product.
                    Analytics.getInstance().logEvent("N_MR1", "");
                    break;

                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && "sub_10".equals(id)) {
                    com.android.billingclient.api.c_2 purchaseParams = com.android.billingclient.api.c_2.e().b(skuDetail).a();
                    billingClient.c(activity, purchaseParams);
                    Analytics.getInstance().logEvent("LOLLIPOP", "");
                    break;
                } else if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) && "sub_10".equals(id)) {
                    com.android.billingclient.api.c_2 purchaseParams = com.android.billingclient.api.c_2.e().b(skuDetail).a();
                    billingClient.c(activity, purchaseParams);
                    Analytics.getInstance().logEvent("BIG_THEN_N_MR1", "");
                    break;
                }
            }


        }


    }
}
