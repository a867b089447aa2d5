/*
 * Robolectric tests of when PridaLorAds and MainActivity show ads: interstitials after pastes,
 * app-open ads on return, the remove-ads chip, ad-free users, the legal menu and the weekly pause
 * window. setUp pins the default time zone to New York and the trusted clock to the Tuesday
 * evening, and tearDown restores both, because both are process-wide and would leak into later
 * tests. Time moves only when the main looper is idled, so warm-ups, cooldowns and absences are
 * crossed with idleMainLooper durations. Ads are counted as shown dialogs that are not alert or
 * AppCompat dialogs.
 */
package com.pridalor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.billing.BillingConfig;
import com.pridalor.billing.PridaLorBilling;
import com.pridalor.billing.TestStoreProvider;
import com.pridalor.monetization.ShabbatGate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.analytics.TrustedClockForTests;

@RunWith(RobolectricTestRunner.class)
public class PridaLorAdsTest {

    /** Tuesday 2026-12-22 20:00 in New York. */
    private static final long TUESDAY_EVENING = 1797987600000L;
    /** Friday 2026-12-18 20:00 in New York, after candle lighting. */
    private static final long FRIDAY_EVENING = 1797642000000L;

    /** The app in its third session, when app-open ads begin. */
    public static class ThirdSession extends AppController {
        @Override
        public void onCreate() {
            // The index is written before super.onCreate(), so it is already in the preferences
            // when AppController starts; commit() makes the write synchronous rather than queued.
            getSharedPreferences("pridalor_ads", Context.MODE_PRIVATE).edit().putInt("session_idx", 2).commit();
            super.onCreate();
        }
    }

    /**
     * The JVM default zone from before the test, saved so that tearDown can put it back.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // New York, so the fixed instants fall on the evenings named in the constants.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        setTrustedTime(TUESDAY_EVENING);
    }

    @After
    public void tearDown() {
        // The override is cleared and the gate configured again, so the next test does not inherit
        // this test's instant.
        TrustedClockForTests.set(null);
        ShabbatGate.configure();
        TimeZone.setDefault(zone);
    }

    /**
     * Every change of the trusted time is followed by configure(), as in tearDown, so the gate is
     * set up again for the new instant; the last test's switch from Friday to Tuesday relies on
     * this.
     */
    private static void setTrustedTime(long millis) {
        TrustedClockForTests.set(millis);
        ShabbatGate.configure();
    }

    /** The placeholder ads shown so far (full-screen dialogs of the ad network stand-in). */
    private static int adsShown() {
        // The pause notice and the legal menu are AlertDialogs, so they are left out. The list
        // keeps every dialog shown during the test, dismissed or not, so the count only grows
        // until ShadowDialog.reset().
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!(d instanceof AlertDialog) && !(d instanceof androidx.appcompat.app.AppCompatDialog)) n++;
        }
        return n;
    }

    private static void closeAd() {
        // Assumes the newest dialog is the ad. Idling runs the callbacks posted by the dismissal,
        // such as the chip appearing in the chip test.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** As the explorer does after a paste: an action, then the interstitial at "paste_done". */
    private static void pasteDone(MainActivity activity) {
        PridaLorAds ads = PridaLorAds.get();
        // The action is recorded before the check, so this paste already counts toward the minimum
        // number of actions; the one-second idle lets a posted ad appear.
        ads.recordAction();
        ads.maybeShowInterstitialAt(activity, "paste_done");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void pacingBlocksInTheWarmUpBeforeTheMinimumActionsAndInTheCooldownThenAllows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One action inside the warm-up: blocked.
        pasteDone(activity);
        assertEquals("warm-up", 0, adsShown());
        // After 15 seconds the warm-up is over, and the second paste makes two actions since the
        // start, which is enough for the first ad.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        pasteDone(activity);
        assertEquals("two actions since the start", 1, adsShown());
        closeAd();

        // Trace after the first ad: one action since it is too few; the second meets the minimum
        // but falls inside the cooldown; after 45 more seconds the third paste shows ad number
        // two.
        pasteDone(activity);
        assertEquals("one action since the last ad", 1, adsShown());
        pasteDone(activity);
        assertEquals("cooldown", 1, adsShown());
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        pasteDone(activity);
        assertEquals(2, adsShown());
    }

    @Test
    public void anAdFreeUserIsNeverShownOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The provider is given remove_ads as an owned product, and the assertion below shows that
        // this makes the user ad-free.
        PridaLorBilling.install(activity.getApplication(), new BillingConfig.Builder()
                .monthly("sub_10").annual("sub_12").removeAds("remove_ads")
                .provider(new TestStoreProvider(false, "remove_ads")).build());
        assertTrue(AppController.getInstance().isAdFree());

        // Sixty seconds clear both warm-up and cooldown, and four pastes clear the action minimum,
        // so only the ad-free state explains the zero.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        for (int i = 0; i < 4; i++) pasteDone(activity);
        assertEquals(0, adsShown());
        // refreshAds() re-evaluates the banner after the purchase state changed; its container
        // stays hidden.
        activity.refreshAds();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
    }

    @Test
    @Config(application = ThirdSession.class)
    public void theAppOpenAdShowsOnReturnUpToItsDailyCapAndNotAfterSuppressNextAppOpen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // a document screen is open when the user leaves
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new Fragment(android.R.layout.simple_list_item_1)).commitNow();
        // Each round spends three minutes in the background and then returns. Rounds 1 to 3 each
        // add an ad, and round 4 stays at 3. Only shown ads are closed, because the fourth round
        // leaves no ad dialog to dismiss.
        for (int shown = 1; shown <= 4; shown++) {
            controller.pause().stop();
            ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
            controller.restart().resume();
            ShadowLooper.idleMainLooper();
            assertEquals("daily cap of 3", Math.min(shown, 3), adsShown());
            if (shown <= 3) closeAd();
        }

        // leaving for another app skips the next one
        ShadowDialog.reset();
        // Clearing the pacing preferences lifts the daily cap, so the zero below can only come
        // from leaving through the picker intent.
        activity.getSharedPreferences("pridalor_ads_pacing", Context.MODE_PRIVATE).edit().clear().commit();
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 3);
        controller.pause().stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(0, adsShown());
    }

    @Test
    public void aDismissedInterstitialOffersTheRemoveAdsChipOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PridaLorBilling.install(activity.getApplication(), new BillingConfig.Builder()
                .monthly("sub_10").annual("sub_12").removeAds("remove_ads")
                .provider(new TestStoreProvider(false)).build());
        View chip = activity.findViewById(R.id.remove_ads_chip);
        // Warm-up passed and two actions: the interstitial shows, and the chip stays hidden while
        // it is on screen.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        pasteDone(activity);
        pasteDone(activity);
        assertEquals(1, adsShown());
        assertEquals(View.GONE, chip.getVisibility());

        // The chip appears only once the ad is dismissed.
        closeAd();
        assertEquals(View.VISIBLE, chip.getVisibility());
        // the user taps it and cancels the purchase
        chip.performClick();
        assertEquals(View.GONE, chip.getVisibility());

        // The cooldown is passed, and the second ad's dismissal does not bring the chip back, so
        // it is offered once per run of this test.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        pasteDone(activity);
        pasteDone(activity);
        assertEquals(2, adsShown());
        closeAd();
        assertEquals(View.GONE, chip.getVisibility());
    }

    @Test
    public void theDrawersPrivacyLinkOpensTheLegalMenuAndThePrivacyPolicy() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's privacy link opens a two-item list; item 0 starts an ACTION_VIEW intent for
        // the policy page.
        activity.findViewById(R.id.tv_pp).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, menu.getListView().getAdapter().getCount());

        shadowOf(menu).clickOnItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://vendor.example/policy.html", intent.getDataString());
    }

    @Test
    public void aFridayEveningInsideTheWindowPausesAdsWithTheDialogAndATuesdayDoesNot() {
        // The time is set before the activity is built, so the app already starts inside the
        // window and shows the pause dialog with the banner hidden.
        setTrustedTime(FRIDAY_EVENING);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog paused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(paused != null && paused.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        paused.dismiss();
        // Warm-up and action minimum are both met here, so the zero ads comes from the window
        // alone.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        pasteDone(activity);
        pasteDone(activity);
        assertEquals(0, adsShown());

        // No wait is needed after the switch: the blocked pastes still recorded actions, so a
        // single paste is enough for the ad.
        setTrustedTime(TUESDAY_EVENING);
        pasteDone(activity);
        assertEquals(1, adsShown());
        activity.refreshAds();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
    }
}
