package com.pridalor.anypdf.ui.activites;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pridalor.ads.PridaLorAds;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.services.managers.SideMenuManager;
import com.pridalor.anypdf.ui.adapters.ViewPrintAdapter;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.anypdf.utils.AppUtils;
import com.pridalor.feedback.PridaLorRating;
import com.pridalor.firebase.messaging.PridaLorMessaging;
import com.pridalor.firebase.messaging.PridaLorReminders;
import com.pridalor.firebase.reporting.PridaLorReporting;
import com.pridalor.monetization.ShabbatGate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.docs.DocsUtil;
import app.explorer.ExplorerFragment;
import app.task.PdfToWordTask;
import logging.Logger;
import prefs.PrefsHelper;

/**
 * The launcher: toolbar, path and search bars, the content container that the explorer and the
 * viewers share, and the drawer that SideMenuManager runs.
 */
public class MainActivity extends MainActivityHost {

    private SideMenuManager sideMenuManager;
    private View bannerContainer;
    private TextView titleView;
    private TextView descriptionView;
    private TextView pathField;
    private View searchBar;
    private View bottomMenu;
    private View removeAdsChip;
    private View printButton;
    private ViewGroup adContainer;
    private PdfToWordTask converter;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void setupViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        ((activity.BaseActivity) this).drawerLayout = drawerLayout;
        bannerContainer = findViewById(R.id.top_bar);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        pathField = findViewById(R.id.tv_path);
        searchBar = findViewById(R.id.search_bar);
        bottomMenu = findViewById(R.id.bottom_menu);
        removeAdsChip = findViewById(R.id.remove_ads_chip);
        adContainer = findViewById(R.id.ad_container);
        removeAdsChip.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            AppController.getInstance().purchaseRemoveAds(this, "chip");
        });
        // Prints the document of the viewer on screen (the viewers set the print flag).
        printButton = findViewById(R.id.btn_print);
        printButton.setOnClickListener(v -> ((PrintManager) getSystemService(PRINT_SERVICE)).print(
                getString(R.string.app_name), new ViewPrintAdapter(AppController.getInstance().getCurrentFragment()), null));
        NavigationView navigationView = findViewById(R.id.nav_view);
        sideMenuManager = new SideMenuManager(this, navigationView, (DrawerLayout) drawerLayout,
                (Toolbar) findViewById(R.id.toolbar), navigationView.findViewById(R.id.tv_email));
        AppController.getInstance().setSideMenuManager(sideMenuManager);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Reporting is installed with the user's answer, or at once where no answer is needed.
        PridaLorReporting.requestAnalyticsConsentIfNeeded(this,
                granted -> AppController.getInstance().applyConsent(granted));
        PridaLorMessaging messaging = PridaLorMessaging.get();
        if (messaging != null) messaging.askNotificationPermission(this);
        openFromIntent(getIntent());
        refreshAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PridaLorMessaging messaging = PridaLorMessaging.get();
        if (messaging != null) messaging.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inside Shabbat or Yom Tov the user learns that ads and purchases pause, and until when.
        ShabbatGate.showPausedDialogIfBlocked(this);
        PridaLorRating rating = PridaLorRating.get();
        if (rating != null) rating.maybeAsk(this);
        PridaLorReminders.recordEngagement(this);
        // The store, not the stored entitlement, decides whether a subscription still holds.
        AppController.getInstance().refreshBilling(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromIntent(intent);
    }

    /** PdfEditorActivity hands its saved copy back with these extras. */
    private void openFromIntent(Intent intent) {
        // A tapped push notification brings its route extras; reading them counts the open.
        PridaLorMessaging messaging = PridaLorMessaging.get();
        if (messaging != null) messaging.readRouteExtras(intent);
        String path = intent.getStringExtra("open_file_path");
        if (path != null) {
            intent.removeExtra("open_file_path");
            openPath(path, "editor");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == 2 || (requestCode == 3 && data != null)) {
            // A photo or a picked image becomes a one-page PDF in Download, opened as a PDF.
            Bitmap bitmap = DocsUtil.loadBitmapFromUri(this,
                    requestCode == 2 ? AppController.getInstance().getLaunchUri() : data.getData());
            File pdfFile = DocsUtil.getDownloadFile(this);
            if (bitmap != null && pdfFile != null) {
                openPath(DocsUtil.saveBitmapAsPdf(this, bitmap, pdfFile), requestCode == 2 ? "camera" : "image_picker");
            }
        } else if (requestCode == 27569 && data != null) {
            String path = copyToCache(data.getData());
            Runnable convert = () -> AppUtils.handleSelectedFile(path, this);
            // Past the free uses a picked PDF meets the gate of the drawer's PDF to Word (SideMenuManager).
            if (PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP) < 4
                    || AppController.getInstance().isPremium()) {
                convert.run();
            } else if (!AppUtils.isOnline()) {
                runIfPdfToWordAllowed(convert);
            } else {
                new BaseDialog().showDialog(getSupportFragmentManager(), this, true, null,
                        getString(R.string.network_lost_msg_site_2), null);
            }
        } else if (data != null && data.getStringExtra("path") != null) {
            openPath(data.getStringExtra("path"), "drawing");
        }
    }

    /** The picked document as a file of its own name in the cache, or null when it can't be read. */
    private String copyToCache(Uri uri) {
        File file = new File(getCacheDir(), DocsUtil.getFileNameFromUri(uri, this));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.d("MainActivity", e);
            return null;
        }
    }

    /** Opens a file in its viewer, as a recent file from the drawer is opened. */
    private void openPath(String path, String source) {
        if (path == null) return;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        createMappingManager(fragment instanceof ExplorerFragment ? (ExplorerFragment) fragment : null,
                DocsUtil.detectFileType(path, source), this, R.id.fragment_container, path,
                new File(path).getName());
    }

    @Override
    public void onBackPressed() {
        if (((DrawerLayout) drawerLayout).isDrawerOpen(GravityCompat.START)) {
            ((DrawerLayout) drawerLayout).closeDrawer(GravityCompat.START);
        } else if (callBack != null) {
            callBack.onActionDone();
        } else if (callback != null) {
            callback.onBack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (sideMenuManager != null) sideMenuManager.onDestroy();
        super.onDestroy();
    }

    public View getBannerContainer() {
        return bannerContainer;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * What the toolbar shows for the current screen; favourite and home have no view on this
     * screen, the drawer toggle always shows.
     */
    public void setToolbarState(boolean showFavoriteImg, boolean showHomeImgBtn, boolean showLeftDrawer,
                                boolean showTitle, boolean showPrintImg, boolean showSearchBox) {
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        pathField.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        searchBar.setVisibility(showSearchBox ? View.VISIBLE : View.GONE);
        printButton.setVisibility(showPrintImg ? View.VISIBLE : View.GONE);
    }

    public void configureToolbar(boolean showFavoriteImg, boolean showHomeImgBtn, boolean showLeftDrawer,
                                 boolean showTitle, boolean showPrintImg, boolean showSearchBox,
                                 boolean showFindInPage) {
        setToolbarState(showFavoriteImg, showHomeImgBtn, showLeftDrawer, showTitle, showPrintImg, showSearchBox);
        bottomMenu.setVisibility(showFindInPage ? View.VISIBLE : View.GONE);
    }

    public void configureToolbar(boolean showFavoriteImg, boolean showHomeImgBtn, boolean showLeftDrawer,
                                 boolean showTitle, boolean showPrintImg, boolean showSearchBox,
                                 boolean showFindInPage, boolean showDescription) {
        configureToolbar(showFavoriteImg, showHomeImgBtn, showLeftDrawer, showTitle, showPrintImg,
                showSearchBox, showFindInPage);
        descriptionView.setVisibility(showDescription ? View.VISIBLE : View.GONE);
    }

    public View getSearchBar() {
        return searchBar;
    }

    public View getBottomMenuView() {
        return bottomMenu;
    }

    public TextView getPathField() {
        return pathField;
    }

    public String getCurrentPath() {
        return pathField.getText().toString();
    }

    public void setCurrentPath(String path) {
        pathField.setText(path);
        AppController.getInstance().setCurrentPath(path);
    }

    /**
     * After an entitlement change: an ad-free user is no longer offered to remove ads, and the
     * banner shows only while ads may.
     */
    public void refreshAds() {
        if (AppController.getInstance().isAdFree()) removeAdsChip.setVisibility(View.GONE);
        PridaLorAds ads = PridaLorAds.get();
        if (ads != null) ads.showBanner(adContainer);
    }

    /** The PDF to Word conversion started from this screen; it stops with the screen's content. */
    public PdfToWordTask getConverter() {
        return converter;
    }

    public void setConverter(PdfToWordTask converter) {
        this.converter = converter;
    }

    /** Offers removing ads with a chip; true when the chip was shown. */
    public boolean showRemoveAdsChip() {
        if (isFinishing()) return false;
        removeAdsChip.setVisibility(View.VISIBLE);
        return true;
    }
}
