package com.pridalor.anypdf.ui.global;

import app.docs.ScreenUtil;
import app.install.InstallSourceChecker;
import utils.FragmentUtils;
import app.helpers.AdHelper;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pridalor.ads.AdsConfig;
import com.pridalor.ads.PridaLorAds;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.network.VolleyC;
import com.pridalor.anypdf.services.managers.SideMenuManager;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.utils.AppUtils;
import com.pridalor.billing.BillingConfig;
import com.pridalor.billing.PridaLorBilling;
import com.pridalor.billing.Plan;
import com.pridalor.billing.ResultCallback;
import com.pridalor.billing.StoreKind;
import com.pridalor.feedback.PridaLorRating;
import com.pridalor.feedback.PridaLorUpdate;
import com.pridalor.firebase.messaging.MessagingConfig;
import com.pridalor.firebase.messaging.PridaLorMessaging;
import com.pridalor.firebase.messaging.PridaLorReminders;
import com.pridalor.firebase.reporting.PridaLorReporting;
import com.pridalor.firebase.reporting.ReportingConfig;
import com.pridalor.firebase.reporting.TestDeviceDetector;
import com.pridalor.monetization.ShabbatGate;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide state holder. The instance is assigned in onCreate, and the SDK hooks installed
 * there call back into the flags below.
 */
public class AppController extends MultiDexApplication implements Configuration.Provider {

    private static AppController instance;
    private Uri launchUri;
    private String currentPath;
    private boolean premium;
    private final AtomicBoolean upsellPending = new AtomicBoolean(false);
    private boolean upsellShown;
    private final AtomicBoolean consentGiven = new AtomicBoolean(false);
    private int screenWidth, screenHeight;
    private SideMenuManager sideMenuManager;
    private ArrayList recentItems = new ArrayList<>();
    private Fragment currentFragment;
    private volatile VolleyC volleyClient;
    private String pendingSource;
    private int adCounter;
    /** The HTML of the document being shown, and its pages, kept across the viewer's recreation. */
    private String htmlContent;
    private ArrayList<String> htmlPages = new ArrayList<>();
    /** Currently resumed activity, cleared when it pauses. */
    private volatile Activity resumedActivity;
    /** Most recently started activity, cleared when it is destroyed. */
    private Activity startedActivity;
    /** Number of started activities. */
    private int startedCount;

    /**
     * Ads are installed before billing, so shouldShowAds2 can run while PridaLorBilling.get() is
     * still null; isAdFree then falls back to the stored premium flag.
     */
    private void configureSdks() {
        PridaLorAds.install(this, new AdsConfig.Builder()
                .appId(getString(R.string.admob_app_id))
                .bannerUnit(getString(R.string.banner_home_footer))
                .interstitialUnit(getString(R.string.interstitial_splash))
                .rewardedUnit(getString(R.string.ad_rewarded_unit_id))
                .appOpenUnit(getString(R.string.interstitial_resume))
                .testMode(false)
                .bestPracticePacing(true)
                .appOpenDailyCap(3)
                .interstitialShowDelayMillis(800L)
                .onAdsEvent(this::handleAdsEvent)
                // No ads at all while the user is ad-free.
                .shouldShowAds(this::shouldShowAds2)
                .build());
        // A blank setting sells through the coded server too: no setting passes the purchase check.
        String payPalUrl = System.getProperty("pridalor.paypal_url", "");
        // The remove-ads product is registered only for Play Store installs; any other installer
        // leaves it null.
        PridaLorBilling.install(this, new BillingConfig.Builder()
                .appName(getString(R.string.app_name))
                .monthly("sub_10")
                .annual("sub_12")
                .defaultMonthlyPrice("$2.49")
                .defaultAnnualPrice("$16.99")
                .removeAds(isInstalledFromStore() ? "remove_ads" : null)
                .payPalServerBaseUrl(payPalUrl.trim().isEmpty() ? "https://api.example/pdf/apps" : payPalUrl)
                .store(StoreKind.AUTO)
                .debugLogging(false)
                .upsellLayoutV2(true,
                        Collections.singletonMap("pdf_to_word", getString(R.string.paypal_plan_id_pdf_to_word)))
                .onEntitlementChanged(this::onPremiumChanged)
                .rewardedAdProvider(this::showRewardedAd)
                .build());

        PridaLorRating.install(this,
                PridaLorRating.config().minDaysInstalled(2).build());
        PridaLorUpdate.install(this,
                PridaLorUpdate.config().enforceMinVersion().build());
        PridaLorMessaging.install(this, new MessagingConfig.Builder()
                .smallIcon(R.drawable.file_icon)
                .onEvent(this::handleAdsEvent)
                .build());
        PridaLorReminders.install(this, new PridaLorReminders.ReminderConfig.Builder(R.drawable.file_icon)
                .variant(PridaLorReminders.Variant.APP)
                .build());
        PridaLorReminders.setShabbatHook(ShabbatGate::isBlockedNow);
        PridaLorReminders.schedule(this);
    }

    /** WorkManager starts on first use with this configuration (no library manifest is merged). */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * True when the installer of this app is the Google Play Store.
     */
    private boolean isInstalledFromStore() {
        // Any failure, including an unknown package, counts as not installed from the store, and
        // the remove-ads product is then not registered.
        try {
            String installer;
            // getInstallerPackageName is deprecated from API 30, so newer devices read the
            // installer through getInstallSourceInfo.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                installer = getPackageManager().getInstallSourceInfo(getPackageName())
                        .getInstallingPackageName();
            } else {
                installer = getPackageManager().getInstallerPackageName(getPackageName());
            }
            return "com.android.vending".equals(installer)
                    || "com.google.android.feedback".equals(installer);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void handleAdsEvent(String event, Map data) {
        PridaLorReporting reporting = PridaLorReporting.get();
        // Reporting is installed by applyConsent, so events raised before that are dropped rather
        // than queued.
        if (reporting != null) reporting.logEvent(event, data);
        // A fullscreen ad was just dismissed — check whether to offer the upsell now.
        if ("interstitial_dismissed".equals(event) || "app_open_dismissed".equals(event)) {
            scheduleUpsellCheck();
        }
    }

    /**
     * Adapter for the {@code shouldShowAds} hook: ads are shown unless {@link #isAdFree}.
     */
    private boolean shouldShowAds2() {
        return !isAdFree();
    }

    /** The upsell's rewarded row: the ads SDK's rewarded ad, asked for with its countdown. */
    private void showRewardedAd(Activity activity, ResultCallback onReward) {
        PridaLorAds ads = PridaLorAds.get();
        if (ads == null) {
            onReward.onResult(false);
            return;
        }
        ads.showRewarded(activity, getString(R.string.billing_rewarded_unlock_reward), onReward::onResult);
    }

    /** Entitlement changed — update the premium flag and refresh the main screen's ads. */
    private void onPremiumChanged() {
        PridaLorBilling billing = PridaLorBilling.get();
        setPremium(billing != null && billing.isPremium());
        // The volatile field is read once, so a pause on another thread cannot null it between the
        // type check and the post.
        Activity a = resumedActivity;
        if (a instanceof MainActivity) {
            // runOnUiThread makes refreshAds run on the UI thread, whichever thread delivers the
            // entitlement change.
            a.runOnUiThread(((MainActivity) a)::refreshAds);
        }
    }

    public static AppController getInstance() {
        if (instance == null) {
            synchronized (AppController.class) {
                if (instance == null) {
                    instance = new AppController();
                }
            }
        }
        return instance;
    }

    public boolean isConsentGiven() {
        return consentGiven.get();
    }

    public boolean isPremium() {
        // Live billing entitlement first; the stored flag is the fallback.
        try {
            // A billing failure or a false live answer does not clear the stored flag. The user
            // counts as premium if either source is true.
            PridaLorBilling billing = PridaLorBilling.get();
            if (billing != null && billing.isPremium()) return true;
        } catch (Throwable ignored) {
        }
        return premium;
    }

    /**
     * Starts the remove-ads purchase when the activity is usable and the upsell may be shown.
     */
    public void purchaseRemoveAds(Activity a, String source) {
        // Returns silently when the activity is gone or the upsell is not allowed, so the caller
        // gets no signal that nothing started.
        if (a == null || a.isFinishing() || a.isDestroyed()
                || !canShowUpsell()) return;
        PridaLorBilling billing = PridaLorBilling.get();
        if (billing != null) billing.purchase(a, Plan.REMOVE_ADS, source);
    }
    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }
    public void setAdCounter(int adCounter) {
        this.adCounter = adCounter;
    }
    public void refreshBilling(androidx.appcompat.app.AppCompatActivity activity) {
        PridaLorBilling billing = PridaLorBilling.get();
        if (billing != null) billing.refresh();
    }

    public Uri getLaunchUri() {
        return launchUri;
    }

    public void setLaunchUri(Uri launchUri) {
        this.launchUri = launchUri;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public int getScreenWidth() {
        // Zero means not yet measured. onCreate resets both sizes, so the first getter call
        // measures through instance and caches the result.
        if(screenWidth == 0){
            screenWidth = ScreenUtil.screenWidth(instance);
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if(screenHeight == 0){
            screenHeight = ScreenUtil.screenHeight(instance);
        }
        return screenHeight;
    }

    public SideMenuManager getSideMenuManager() {
        return sideMenuManager;
    }

    public void setSideMenuManager(SideMenuManager sideMenuManager) {
        this.sideMenuManager = sideMenuManager;
    }

    public ArrayList getRecentItems() {
        return recentItems;
    }

    public void setRecentItems(ArrayList recentItems) {
        this.recentItems = recentItems;
    }

    /** Tracks the resumed and started activities and the number of started activities. */
    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(@NonNull Activity a) {
            resumedActivity = a;
        }
        /**
         * startedCount and startedActivity are only touched from these callbacks, which the
         * platform delivers on the main thread.
         */
        @Override public void onActivityStarted(@NonNull Activity a) {
            startedCount++;
            startedActivity = a;
        }
        @Override public void onActivityDestroyed(@NonNull Activity a) {
            if (startedActivity == a) startedActivity = null;
        }

        @Override public void onActivityPaused(@NonNull Activity a) {
            if (resumedActivity == a) resumedActivity = null;
        }

        @Override
        public void onActivityCreated(@NonNull Activity a, Bundle s) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity a) {
            // Clamped at zero so an unmatched stop cannot drive the count negative. If
            // onActivityDestroyed already cleared startedActivity, the stopping activity itself is
            // checked for an active fragment.
            startedCount = Math.max(0, startedCount - 1);
            // The app went to the background (not a configuration change): skip the next
            // app-open ad unless the activity still has an active fragment.
            if (startedCount <= 0 && !a.isChangingConfigurations()
                    && !FragmentUtils.hasActiveFragment(
                    startedActivity != null ? startedActivity : a)) {
                PridaLorAds ads = PridaLorAds.get();
                if (ads != null) ads.suppressNextAppOpen();
            }
        }

        @Override public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle s) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // setDataDirectorySuffix must run before any WebView is created in the process, so it
        // comes first. It exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix("unique_suffix");
        }
        // Set before configureSdks so that SDK callbacks and getScreenWidth can reach the
        // instance.
        instance = this;

        configureSdks();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // Runs in parallel with the rest of startup. getVolleyClient returns null until this
        // thread has built the queue.
        new Thread(this::initBackgroundServices).start();

        screenWidth = 0;
        screenHeight = 0;
    }

    /**
     * Runs off the main thread: loads PDFBox resources and starts the network request queue.
     */
    private void initBackgroundServices() {
        PDFBoxResourceLoader.init(this);
        AdHelper.init();
        // The third Volley argument is the network thread pool size, here 11 dispatcher threads.
        RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "cacheDirFile.temp")),
                new BasicNetwork(new HurlStack()), 11);
        requestQueue.start();
        volleyClient = new VolleyC(requestQueue);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public int getAdCounter(){
        return adCounter;
    }

    public VolleyC getVolleyClient(){
        return volleyClient;
    }

    public String getPendingSource() { return pendingSource; }
    public void setPendingSource(String source) { pendingSource = source; }

    /** Marks an upsell as pending; only once consent was given. */
    public void markUpsellPending() {
        // Without consent the request is dropped, not deferred; a later grant does not restore it.
        if (!consentGiven.get()) return;
        upsellPending.set(true);
    }

    /** Asks the main screen to show the remove-ads chip, at most once. */
    private void maybeShowUpsell(Activity a) {
        if (upsellShown || !canShowUpsell()) return;
        // upsellShown is set only when the chip was actually shown, so a refused attempt is
        // retried after the next fullscreen ad dismissal.
        if (((MainActivity) a).showRemoveAdsChip()) {
            upsellShown = true;
        }
    }

    /** Posts the upsell check to the resumed main screen. */
    private void scheduleUpsellCheck() {
        // The local copy is reused inside the lambda, so the posted check targets the activity
        // that passed the MainActivity test. The cast in maybeShowUpsell relies on that test.
        Activity a = resumedActivity;
        if (upsellShown || !(a instanceof MainActivity)) return;
        a.runOnUiThread(() -> maybeShowUpsell(a));
    }

    /**
     * Applies the user's consent: sets up reporting and turns Analytics, Crashlytics and
     * FCM auto-init on or off.
     */
    public synchronized void applyConsent(boolean identityGranted) {
        // From here on, identityGranted is whatever InstallSourceChecker.identity returns, and
        // that value, not the argument, is stored as consent.
        identityGranted = InstallSourceChecker.identity(identityGranted);
        consentGiven.set(identityGranted);
        // Make sure Firebase is initialized; without it there is nothing to configure.
        try {
            // If getInstance() throws IllegalStateException, nothing is configured unless consent
            // was granted and initializeApp(this) returns non-null. consentGiven is already updated either way.
            FirebaseApp.getInstance();
        } catch (IllegalStateException notInitialized) {
            if (!identityGranted || FirebaseApp.initializeApp(this) == null) {
                return;
            }
        }
        // Collection, analytics and Crashlytics all follow the same single consent flag.
        PridaLorReporting.install(this, new ReportingConfig.Builder()
                .collectionEnabled(identityGranted)
                .analyticsEnabled(identityGranted)
                .crashlyticsEnabled(identityGranted)
                .staticKey("flavor", "gplay")
                .build());
        PridaLorReporting.setAnalyticsConsent(this, identityGranted);
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Analytics stays off when TestDeviceDetector.getTestMode returns 1, even with
            // consent.
            boolean instrument = identityGranted
                    && TestDeviceDetector.getTestMode(this) != 1;
            firebaseAnalytics.setAnalyticsCollectionEnabled(instrument);
        } catch (Throwable ignored) {
        }
        // Each SDK gets its own try, so a failure in one does not skip the others.
        try {
            FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
            c.setCrashlyticsCollectionEnabled(identityGranted);
            // On revocation also discard reports still waiting on the device.
            if (!identityGranted) c.deleteUnsentReports();
        } catch (Throwable ignored) {
        }
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(identityGranted);
        } catch (Throwable ignored) {
        }
    }

    public boolean canShowUpsell() {
        if (!isAdFree() && !AppUtils.isOnline()) {
            PridaLorBilling billing = PridaLorBilling.get();
            if (billing != null && billing.canSell(Plan.REMOVE_ADS)) {
                return true;
            }
        }
        return false;
    }

    /** True when ads were removed by purchase or the user is premium. */
    public boolean isAdFree() {
        // A billing failure falls back to isPremium, which in turn falls back to the stored flag.
        try {
            PridaLorBilling billing = PridaLorBilling.get();
            if (billing != null && billing.hasRemovedAds()) return true;
        } catch (Throwable ignored) {
        }
        return isPremium();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public ArrayList<String> getHtmlPages() {
        return htmlPages;
    }

    public void setHtmlPages(ArrayList<String> htmlPages) {
        this.htmlPages = htmlPages;
    }
}
