/*
 * Robolectric tests of how AppController, MainActivity and PridaLorBilling decide what is sold and
 * what is unlocked, depending on the installer and on stored entitlements. Two AppController
 * subclasses seed state before super.onCreate(): PlayInstall records the Play Store as installer,
 * and StoredSubscriber stores sub_10 as owned. The trusted clock is pinned outside the pause
 * window for every test and cleared afterwards. Rewarded unlocks are driven by watchRewardedAd and
 * closeWatched: upsell, watch row, the countdown dialog, the ad and its close button.
 */
package com.pridalor.anypdf.ui.global;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.network.ConversionServerSupport;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.billing.BillingBackend;
import com.pridalor.billing.PridaLorBilling;
import com.pridalor.billing.provider.OwnedPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.Closeable;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.analytics.TrustedClockForTests;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** The app as the Play Store installed it. */
    public static class PlayInstall extends AppController {
        @Override
        public void onCreate() {
            // The installer is set before super.onCreate(), so it is already in place when the app
            // starts up.
            shadowOf(getPackageManager()).setInstallSourceInfo(getPackageName(),
                    "com.android.vending", "com.android.vending");
            super.onCreate();
        }
    }

    /** A PayPal subscriber of an earlier run: the entitlement is stored on the device. */
    public static class StoredSubscriber extends AppController {
        @Override
        public void onCreate() {
            // commit() writes the owned product synchronously before the app starts.
            getSharedPreferences("pridalor_billing", Context.MODE_PRIVATE).edit()
                    .putStringSet("owned_products", Collections.singleton("sub_10")).commit();
            super.onCreate();
        }
    }

    @Before
    public void setUp() {
        // Tuesday 2026-12-22 12:00 UTC: outside Shabbat everywhere.
        TrustedClockForTests.set(1797940800000L);
    }

    @After
    public void tearDown() {
        TrustedClockForTests.set(null);
    }

    @Test
    @Config(application = PlayInstall.class)
    public void aPlayInstallWithNoStoreOnTheDeviceSellsNothingAndTheGateRunsTheFeature() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the start work that setup posted before billing is inspected.
        ShadowLooper.idleMainLooper();
        PridaLorBilling billing = PridaLorBilling.get();

        // The Play backend is chosen from the installer, but with no store on the device nothing
        // can be sold and no upsell is offered. The gate then runs the feature once without making
        // the user premium or ad-free.
        assertEquals(BillingBackend.PLAY, billing.billingStore());
        assertFalse(billing.canSellPurchases());
        assertFalse(AppController.getInstance().canShowUpsell());
        int[] ran = {0};
        activity.runIfPdfToWordAllowed(() -> ran[0]++);
        assertEquals(1, ran[0]);
        assertFalse(AppController.getInstance().isPremium());
        assertFalse(AppController.getInstance().isAdFree());
    }

    @Test
    @Config(application = StoredSubscriber.class)
    public void aStoredSubscriptionThatTheServerAnswersInactiveIsUnpaidOnceTheMainScreenResumes() throws Exception {
        // The try-with-resources block closes the server even when an assertion fails.
        try (Closeable server = ConversionServerSupport.startServer()) {
            // The activity is created and started but not resumed: the stored entitlement alone
            // makes the user premium. Resuming starts the check against the server, and its
            // inactive answer arrives later through the main looper, hence the wait.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
            assertTrue(AppController.getInstance().isPremium());
            main.resume();
            waitFor(() -> !AppController.getInstance().isPremium());
        }
    }

    @Test
    public void theUpsellListsThePlansAtTheDefaultPricesWhenTheStoreGivesNone() {
        // Installed by no store: PayPal sells the subscriptions and gives no prices.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ran = {0};
        // With no installer there are no store prices, so the dialog shows the default plan
        // prices, hides the remove-ads row and does not run the feature.
        activity.runIfPdfToWordAllowed(() -> ran[0]++);

        Dialog upsell = ShadowDialog.getLatestDialog();
        assertEquals("Yearly: $16.99", ((TextView) upsell.findViewById(R.id.plan_annual)).getText().toString());
        assertEquals("Monthly: $2.49", ((TextView) upsell.findViewById(R.id.plan_monthly)).getText().toString());
        assertEquals(View.GONE, upsell.findViewById(R.id.row_remove_ads).getVisibility());
        assertEquals("Payments by PayPal", ((TextView) upsell.findViewById(R.id.attribution_text)).getText().toString());
        assertEquals(0, ran[0]);
    }

    /** From the upsell's watch row to the rewarded ad on screen, after the reward dialog's countdown. */
    private static Dialog watchRewardedAd(MainActivity activity, int[] ran) {
        // For an unpaid user the gate opens the upsell instead of running the feature. Tapping the
        // watch row shows a dialog that closes itself after five seconds of looper time, and the
        // ad dialog replaces it.
        activity.runIfPdfToWordAllowed(() -> ran[0]++);
        View watch = ShadowDialog.getLatestDialog().findViewById(R.id.row_watch);
        assertEquals(View.VISIBLE, watch.getVisibility());
        watch.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(ask.isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != ask && ad.isShowing());
        return ad;
    }

    /** The user watched the ad and closes it with its close button. */
    private static void closeWatched(Dialog ad) {
        // The close button is taken by position, as the second child of the content view's first
        // child, so a change to the ad's layout breaks this lookup.
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRewardedRowRunsTheFeatureOnlyForAWatchedAdExtendsAdFreeTimeAndUnlocksAgainInsideIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ran = {0};
        Dialog ad = watchRewardedAd(activity, ran);
        // cancel() acts like Back: the ad closes without the feature running.
        ad.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("back gives no reward", 0, ran[0]);

        // The time is taken before the watched ad. Example: before = T, so the stored end must be
        // at least T + 1,200,000 ms, that is 20 minutes.
        long before = System.currentTimeMillis();
        closeWatched(watchRewardedAd(activity, ran));
        assertEquals(1, ran[0]);
        long adFreeUntil = activity.getSharedPreferences("pridalor_ads_adfree", Context.MODE_PRIVATE)
                .getLong("ad_free_until", 0L);
        assertTrue(adFreeUntil >= before + 20 * 60_000L);

        // Inside the ad-free time the watch row is still offered, and a second watched ad runs the
        // feature again, so the count reaches 2.
        closeWatched(watchRewardedAd(activity, ran));
        assertEquals("a second unlock inside the ad-free time", 2, ran[0]);
    }

    @Test
    @Config(application = PlayInstall.class)
    public void buyingRemoveAdsFromTheChipMakesTheUserAdFreeAndHidesTheBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppController app = AppController.getInstance();
        PridaLorBilling billing = PridaLorBilling.get();
        View banner = activity.findViewById(R.id.ad_container);
        // Before any purchase the banner shows and the user is not ad-free.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(app.isAdFree());

        // Play, played here by the test: it connects, and confirms the purchase that the chip starts
        billing.onConnected();
        // After onConnected() the chip is offered. The test plays the store: clicking the chip
        // starts the purchase, and onPurchaseConfirmed delivers remove_ads as owned.
        assertTrue(activity.showRemoveAdsChip());
        activity.findViewById(R.id.remove_ads_chip).performClick();
        billing.onPurchaseConfirmed(new OwnedPurchase("remove_ads", false, true, "token-remove_ads", ""));
        ShadowLooper.idleMainLooper();

        // Remove-ads gives ad-free status without premium and hides the banner.
        assertTrue(app.isAdFree());
        assertFalse(app.isPremium());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
