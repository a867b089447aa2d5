/*
 * Builds and drives the app's navigation drawer: a top menu of document actions, a bottom menu of
 * app actions and a list of recent files, each shown in its own RecyclerView inside the
 * NavigationView. The constructor wires views, adapters, the drawer toggle and click listeners, in
 * that order. One item-click listener serves all three lists and tells them apart by the clicked
 * RecyclerView's id; it then navigates fragments, launches pickers or the camera, or opens a
 * recent file. Each time the drawer opens, the recent files are reloaded in the background and the
 * bottom menu is rebuilt. onDestroy releases the recents store and detaches the listeners.
 */
package com.pridalor.anypdf.services.managers;

import app.docs.DocsUtil;
import app.helpers.FragmentNavigator;
import app.explorer.ExplorerFragment;
import logging.Logger;
import menu.BottomMenuFactory;
import menu.TopMenuFactory;
import app.model.MenuItem;
import app.model.RecentFile;
import prefs.PrefsHelper;
import app.recents.RecentFilesStore;
import app.reporting.EventReporter;
import app.task.LoadItemsTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pridalor.ads.PridaLorAds;
import com.pridalor.ads.TermsConsent;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.services.interfaces.IOnGetFilesDone;
import com.pridalor.anypdf.services.interfaces.IOnItemClickListener;
import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.adapters.RecantsAdapter2;
import com.pridalor.anypdf.ui.adapters.SideMenuAdapter;
import com.pridalor.anypdf.ui.adapters.viewHolders.RecantsVH;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.anypdf.utils.AppUtils;
import com.pridalor.feedback.PridaLorCredit;
import com.pridalor.feedback.PridaLorMoreApps;
import com.pridalor.feedback.PridaLorUtils;
import com.pridalor.firebase.reporting.PridaLorReporting;

import java.io.File;
import java.util.ArrayList;

public class SideMenuManager {
    private AppCompatActivity mActivity;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mTopRecyclerView;
    private RecyclerView mBottomRecyclerView;
    private SideMenuAdapter mSideMenuTopAdapter;
    private SideMenuAdapter mSideMenuBottomAdapter;
    /**
     * Renders mRecentFile; recents clicks index into that same list by adapter position.
     */
    private RecantsAdapter2 mRecantsAdapter;
    /**
     * The recent-files list read from the store; updateData and getRecentFiles work on this one
     * object, which is never replaced after setup.
     */
    private ArrayList<RecentFile> mRecentFile;
    /**
     * Opened in initAdapters only long enough to read the recents, then helper-closed; fully
     * closed in onDestroy.
     */
    private RecentFilesStore mFaDataSource;
    private TextView mTvNavHeaderMain;
    /**
     * Declared as a View but cast to TextView wherever its text or paint is touched.
     */
    private View mTvPp;
    private View mRecentTitle;
    /**
     * Menu items keyed by adapter position; a click looks up its item with get(position), and a
     * missing key gives null.
     */
    private SparseArray<MenuItem> mMenuTop;
    /**
     * Replaced together with mSideMenuBottomAdapter on every drawer open, so click positions
     * always resolve against the items currently shown.
     */
    private SparseArray<MenuItem> mMenuBottom;

    public SideMenuManager(AppCompatActivity mActivity, NavigationView navigationView, DrawerLayout drawerLayout, Toolbar toolbar,
                           TextView tvNavHeaderMain) {
        this.mActivity = mActivity;
        mTvNavHeaderMain = tvNavHeaderMain;
        mDrawerLayout = drawerLayout;
        TextView tvVersion = (TextView) navigationView.findViewById(R.id
                .tv_version);
        // OR-ing in the underline flag keeps the paint flags the view already had.
        mTvPp = navigationView.findViewById(R.id.tv_pp);
        ((TextView) mTvPp).setPaintFlags(((TextView) mTvPp).getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        tvVersion.setText(mActivity.getString(R.string.version, "1.3.50"));
        TextView tvCredit = (TextView) navigationView.findViewById(R.id
                .tv_credit);
        // The credit view is optional in the layout, so it is filled and bound only when the
        // lookup finds it.
        if (tvCredit != null) {
            tvCredit.setText(PridaLorCredit.text(mActivity));
            PridaLorCredit.bind(tvCredit);
        }

        // The toolbar must be the support action bar before the drawer toggle is built on it.
        mActivity.setSupportActionBar(toolbar);
        initAdapters(navigationView);
        initActionBarDrawerToggle(mActivity, drawerLayout, toolbar);
        // Runs after initAdapters because it attaches the shared listener to the adapters created
        // there; the null checks cover a failed initAdapters.
        initListeners();
    }

    private void initActionBarDrawerToggle(final Activity activity, DrawerLayout
            drawerLayout, Toolbar toolbar) {
        try {
            ActionBarDrawerToggle toggle
                    = new ActionBarDrawerToggle(
                    activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R
                    .string.navigation_drawer_close) {

                /** Called when a drawer has settled in a completely open state. */
                @Override
                @SuppressLint("NewApi")
                public void onDrawerOpened(View drawerView) {
                    // On every open, the recents are reloaded asynchronously, the bottom menu is
                    // rebuilt, and the activity's converter task is cancelled.
                    super.onDrawerOpened(drawerView);
                    updateData();
                    // refresh bottom menu
                    refreshBottomMenu();

                    if (activity != null) {
                        // The cast assumes the host is MainActivity; any failure is logged so the
                        // drawer still opens normally.
                        try {
                            ((MainActivity) activity).getConverter().cancel(true);
                        } catch (Exception e) {
                            Logger.error("SideMenuManager", e);
                        }
                    }
                }

            };
            // The toggle is the drawer's listener, so onDrawerOpened above fires on each full
            // open.
            drawerLayout.setDrawerListener(toggle);
            // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
            toggle.syncState();
        } catch (Exception e) {
            Logger.error("SideMenuManager", e);
        }
    }

    private void initAdapters(NavigationView navigationView) {
        // Any exception here is logged and leaves later fields null, which the null checks in
        // initListeners and the click handler tolerate.
        try {
            mMenuTop = new TopMenuFactory().build();
            mSideMenuTopAdapter = new SideMenuAdapter(mMenuTop);
            mTopRecyclerView = (RecyclerView) navigationView.findViewById(R.id
                    .top_recycler_view);
            mTopRecyclerView.setLayoutManager(new LinearLayoutManager(navigationView
                    .getContext()));
            mTopRecyclerView.setAdapter(mSideMenuTopAdapter);
            mTopRecyclerView.setVisibility(View.VISIBLE);

            mMenuBottom = new BottomMenuFactory().build(mActivity);
            mSideMenuBottomAdapter = new SideMenuAdapter(mMenuBottom);
            mBottomRecyclerView = (RecyclerView) navigationView.findViewById(R.id
                    .bottom_recycler_view);
            mBottomRecyclerView.setLayoutManager(new LinearLayoutManager
                    (navigationView.getContext()));
            mBottomRecyclerView.setAdapter(mSideMenuBottomAdapter);
            mBottomRecyclerView.setVisibility(View.VISIBLE);

            mFaDataSource = new RecentFilesStore(mActivity);
            mFaDataSource.open();
            mRecentFile = mFaDataSource.getRecentFiles();
            // A null result from the store becomes an empty list, so mRecentFile is non-null from
            // here on and updateData can refill it in place.
            if (mRecentFile == null || mRecentFile.size() == 0)
                mRecentFile = new ArrayList<>();

            mRecantsAdapter = new RecantsAdapter2(mActivity, mRecentFile, RecantsVH
                    .class, R.layout.recants_item);
            RecyclerView fileRecyclerView = (RecyclerView) navigationView.findViewById(R
                    .id.file_recycler_view);
            // The recents list is optional in the layout; without it the adapter is still created
            // but is never shown.
            if (fileRecyclerView != null) {
                fileRecyclerView.setLayoutManager(new LinearLayoutManager(navigationView
                        .getContext()));
                fileRecyclerView.setAdapter(mRecantsAdapter);
                fileRecyclerView.setVisibility(View.VISIBLE);
            }

            mRecentTitle = navigationView.findViewById(R.id.recents_title);
            // Hides the recents heading when the loaded list is empty.
            showRecentTitle();

            // Only the helper is closed here; the store object is kept until onDestroy calls
            // close.
            mFaDataSource.closeHelper();
        } catch (Exception e) {
            Logger.error("SideMenuManager", e);
        }
    }

    private void initListeners() {
        mTvNavHeaderMain.setOnClickListener(IOnClickListener);
        mTvPp.setOnClickListener(IOnClickListener);

        if (mSideMenuTopAdapter != null) {
            mSideMenuTopAdapter.setOnItemClickListener(IOnItemClickListener);
        }

        if (mSideMenuBottomAdapter != null) {
            mSideMenuBottomAdapter.setOnItemClickListener(IOnItemClickListener);
        }

        if (mRecantsAdapter != null) {
            mRecantsAdapter.setOnItemClickListener(IOnItemClickListener);
        }
    }

    /**
     * Rebuilds the bottom items from the factory, which is given the activity, each time the
     * drawer opens.
     */
    private void refreshBottomMenu() {
        // refresh bottom menu
        if (mActivity == null || mBottomRecyclerView == null) {
            return;
        }

        try {
            mMenuBottom = new BottomMenuFactory().build(mActivity);
            mSideMenuBottomAdapter = new SideMenuAdapter
                    (mMenuBottom);
            // A new adapter has no listener of its own, so the shared one must be attached again
            // or bottom clicks would do nothing.
            mSideMenuBottomAdapter.setOnItemClickListener(IOnItemClickListener);
            mBottomRecyclerView.setAdapter(mSideMenuBottomAdapter);
        } catch (Exception e) {
            Logger.error("SideMenuManager", e);
        }
    }

    /**
     * Dispatches header and legal-link clicks by view id; ids not listed are ignored.
     */
    private View.OnClickListener IOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_email:
                    AppUtils.sendEmail(mActivity, "Document Editor " +
                            "android application Publisher", new String[]{"support@publisher.example"});
                    break;
                case R.id.tv_pp:
                    TermsConsent.showLegalMenu(mActivity);
                    break;
            }
        }
    };

    private IOnItemClickListener IOnItemClickListener = new IOnItemClickListener() {
        // Routes a click by comparing the clicked list's id with the top and bottom lists; any
        // other list is handled as the recents list.
        private void onItemClickInternal(RecyclerView recyclerView, View view, int position) {
            if (mActivity == null || recyclerView == null) return;

            // Clears any animation attached to the description view, such as the endless blink
            // that the PDF-to-Word action starts, before another action runs.
            try {
                ((MainActivity) mActivity).getDescriptionView().setAnimation(null);
            } catch (Throwable t) {
            }

            if (mTopRecyclerView != null && recyclerView.getId() == mTopRecyclerView.getId()) {
                Bundle bundle;
                Fragment fragment;
                MenuItem menuItem;
                int actionCode;

                bundle = new Bundle();
                fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id
                        .container);
                menuItem = null;
                if (mMenuTop != null) {
                    // Position is used as the SparseArray key, so an item is found only when its
                    // key equals its adapter position.
                    menuItem = mMenuTop.get
                            (position);
                }
                if (menuItem == null)
                    return;
                actionCode = menuItem.getActionId();

                // Action ids come from the menu item, not from its position, so reordering the
                // factory's items does not change what each item does.
                switch (actionCode) {
                    case 0:
                        // PDF to Word
                        Runnable r = () -> {
                            Bundle bundle2;
                            Fragment fragment2;

                            bundle2 = new Bundle();
                            fragment2 = mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
                            // When the explorer already shows action 1, only the drawer is closed,
                            // so the fragment is not replaced with a copy of itself.
                            if (fragment2 instanceof ExplorerFragment &&
                                    fragment2.getArguments() != null
                                    && fragment2.getArguments().getInt("action") == 1) {
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                            } else {
                                bundle2.putInt("action", 1);
                                new FragmentNavigator(mActivity.getSupportFragmentManager())
                                        .replaceFragmentOfClass(ExplorerFragment.class, bundle2, R.id.container,
                                                true);
                                EventReporter.getInstance().logItemEvent("CLICK_MENU_ID_PDF_TO_WORD", "");
                                ((MainActivity) mActivity).getDescriptionView().setText(mActivity.getString(R.string.PTW, "Convert PDF -> WORD"));
                            }

                            // Fades from 40% to full opacity over 90 ms after a 20 ms delay,
                            // reversing without end until some later click clears it.
                            Animation a = new AlphaAnimation(0.4f, 1.0f);
                            a.setDuration(90);
                            a.setStartOffset(20);
                            a.setRepeatMode(Animation.REVERSE);
                            a.setRepeatCount(Animation.INFINITE);
                            ((MainActivity) mActivity).getDescriptionView().startAnimation(a);
                        };

                        int appOpenCount = PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP);
                        // Gated path: e.g. a stored count of 3 runs r directly, while a count of 4
                        // for a non-premium user goes through the checks below.
                        if (appOpenCount >= 4 && !AppController.getInstance().isPremium()) {
                            EventReporter.getInstance().logItemEvent("START_NARRATOR_PTW_BIG_9", "");

                            // When AppUtils.isOnline() returns false, the activity decides whether
                            // r runs; otherwise the network-lost dialog is shown instead.
                            if (!AppUtils.isOnline()) {
                                ((BaseActivity) mActivity).runIfPdfToWordAllowed(r);
                                EventReporter.getInstance().logItemEvent("iv_pay", "");
                            } else {
                                BaseDialog baseDialog = new BaseDialog();
                                baseDialog.showDialog(mActivity.getSupportFragmentManager(), mActivity, true,
                                        null, mActivity.getString(R.string.network_lost_msg_site_2), null);
                            }

                        } else {
                            EventReporter.getInstance().logItemEvent("START_NARRATOR_PTW_SMALL_9", "");
                            r.run();
                        }

                        break;
                    case 1:
                        // view files
                        if (fragment instanceof ExplorerFragment && fragment != null &&
                                fragment.getArguments() != null
                                && fragment.getArguments().getInt("action") == 0) {

                            mDrawerLayout.closeDrawer(GravityCompat.START);

                        } else {
                            Bundle viewFileBundle = new Bundle();
                            viewFileBundle.putInt("action", 0);
                            new FragmentNavigator(mActivity.getSupportFragmentManager()).replaceFragmentOfClass(ExplorerFragment.class, viewFileBundle, R.id.container, true);
                            EventReporter.getInstance().logItemEvent("CLICK_MENU_ID_VIEW_FILE", "");
                            ((MainActivity) mActivity).getDescriptionView().setText("");
                        }
                        break;
                    case 2:
                        // capture photo
                        mActivity.getSupportFragmentManager().popBackStack(null, 1);
                        mActivity.getSupportFragmentManager().executePendingTransactions();

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File photoFile = null;
                        try {
                            photoFile = DocsUtil.createTempFileInCache("picture",
                                    ".pdf");
                            // Only the unique cache path is kept, and the file is removed so the
                            // camera app writes it fresh.
                            photoFile.delete();
                        } catch (Exception e) {
                            Logger.error("SideMenuManager", e);
                        }

                        if (photoFile == null) {
                            Toast.makeText(mActivity, R.string
                                    .failed_to_create_file, Toast.LENGTH_SHORT).show();
                        } else {
                            // The authority is built from the package name and must match the
                            // FileProvider declared for the app, or getUriForFile throws.
                            Uri photoURI = FileProvider.getUriForFile(mActivity,
                                    mActivity.getPackageName() + ".utils.GenericFileProvider",
                                    photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // Stores the output URI on the app controller so the result for
                            // request code 2 can be matched to the photo, since the returned
                            // intent need not carry it.
                            AppController.getInstance().setLaunchUri(photoURI);
                            mActivity.startActivityForResult(cameraIntent, 2);
                            EventReporter.getInstance().logItemEvent("CLICK_CAPTURE_PHOTO_TO_PDF", "");
                        }
                        break;
                    case 3:
                        // import image
                        mActivity.getSupportFragmentManager().popBackStack(null, 1);
                        mActivity.getSupportFragmentManager().executePendingTransactions();

                        Intent intentI = new Intent(Intent.ACTION_GET_CONTENT);
                        String[] mimetypesI = {"image/*"};
                        // A wildcard type combined with EXTRA_MIME_TYPES lets the picker filter on
                        // the listed image types; the result returns under request code 3.
                        intentI.setType("*/*");
                        intentI.putExtra(Intent.EXTRA_MIME_TYPES, mimetypesI);
                        intentI.addCategory(Intent.CATEGORY_OPENABLE);
                        mActivity.startActivityForResult(intentI, 3);

                        EventReporter.getInstance().logItemEvent("CLICK_IMAGE_TO_PDF", "");
                        break;
                    case 4:
                        // import PDF
                        mActivity.getSupportFragmentManager().popBackStack(null, 1);
                        mActivity.getSupportFragmentManager().executePendingTransactions();
                        // The picker's result is delivered to the activity under request code
                        // 27569.
                        DocsUtil.openPdfPicker(mActivity, 27569);

                        EventReporter.getInstance().logItemEvent("CLICK_MENU_ID_VIEW_FILE_ANDROID", "");
                        break;
                    default:
                        break;
                }
            } else if (mBottomRecyclerView != null && recyclerView.getId() ==
                    mBottomRecyclerView.getId()) {
                int actionCode;
                MenuItem menuItem = null;
                if (mMenuBottom != null) {
                    menuItem = mMenuBottom.get
                            (position);
                }
                if (menuItem == null) return;

                actionCode = menuItem.getActionId();
                switch (actionCode) {
                    case 0:
                        // Same online check as the top PDF-to-Word gate: the activity's feature
                        // check runs only when isOnline() returns false.
                        if (!AppUtils.isOnline()) {
                            ((BaseActivity) mActivity).checkPdfToWordFeature();
                        } else {
                            BaseDialog baseDialog = new BaseDialog();
                            baseDialog.showDialog(mActivity.getSupportFragmentManager(), mActivity, true, null, mActivity.getString(R.string.network_lost_msg_site_2), null);
                        }
                        EventReporter.getInstance().logItemEvent("CLICK_MENU_REMOVE_ADS", "");
                        break;
                    case 1:
                        AppUtils.sendEmail(mActivity, "PDF Editor android application", new
                                String[]{"support@publisher.example"});
                        EventReporter.getInstance().logItemEvent("CLICK_MENU_ID_SEND", "");
                        break;
                    case 2:
                        PridaLorMoreApps.open(mActivity);
                        break;
                    case 3:
                        PridaLorUtils.shareApp(mActivity);
                        EventReporter.getInstance().logItemEvent("CLICK_MENU_ID_SHARE", "");
                        break;
                    case 4:
                        EventReporter.getInstance().logItemEvent("remove_ads_menu_tap", "");
                        // Starts the remove-ads purchase with "side_menu" as the source label.
                        AppController.getInstance().purchaseRemoveAds(mActivity, "side_menu");
                        break;
                    default:
                        break;
                }
            } else {
                // The recents branch checks bounds itself, because the list may have been refilled
                // by updateData since the adapter last drew it.
                if (mRecentFile == null || position < 0 ||
                        position >= mRecentFile.size()) {
                    return;
                }

                RecentFile recentFile;
                recentFile = mRecentFile.get
                        (position);
                if (recentFile == null || recentFile.getPath() == null) {
                    return;
                }

                // The back stack is cleared before the file opens, so the container lookup below
                // sees the state after the pop.
                mActivity.getSupportFragmentManager().popBackStack(null, 1);
                mActivity.getSupportFragmentManager().executePendingTransactions();
                int type;
                EventReporter.getInstance().logItemEvent("ENTER_FROM_SIDE_MENU_RECANTS", "");

                // The detected type decides whether an interstitial may show and how the activity
                // opens the file.
                type = DocsUtil.detectFileType(recentFile.getPath(), "recent");
                if (mActivity != null) {
                    if (((BaseActivity) mActivity).isValidRequestCode(type) && PridaLorAds.get() != null)
                        PridaLorAds.get().maybeShowInterstitialAt(mActivity, "recent_file");
                }
                // An explorer in the container is passed to the activity's mapping step; any other
                // fragment is passed as null.
                Fragment fragment2 = mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
                ((BaseActivity) mActivity).createMappingManager(fragment2 instanceof ExplorerFragment ?
                                (ExplorerFragment) fragment2 : null,
                        type,
                        mActivity,
                        R.id.fragment_container,
                        recentFile.getPath(),
                        recentFile.getName());

                ((MainActivity) mActivity).getDescriptionView().setText("");
            }

            // Every branch that gets this far closes the drawer; the early returns for a missing
            // item or file leave it open.
            if (mDrawerLayout != null) mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        // Catches Throwable so a failing menu action never crashes the activity. The error is
        // logged and sent to PridaLorReporting when that is available, and a failure while
        // reporting is swallowed.
        @Override
        public void onItemClick(RecyclerView recyclerView, View view, int position) {
            try {
                onItemClickInternal(recyclerView, view, position);
            } catch (Throwable t) {
                Logger.error("SideMenuManager", t);
                try {
                    PridaLorReporting firebaseReporting = PridaLorReporting.get();
                    if (firebaseReporting != null) {
                        firebaseReporting.report(t);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    };

    private void showRecentTitle() {
        if (mRecentTitle != null) {
            // Shown only for a non-empty list; e.g. after updateData returns no entries, the
            // heading goes GONE.
            mRecentTitle.setVisibility(mRecentFile != null && !mRecentFile
                    .isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Returns the live list, so callers see later refills from updateData and any changes they
     * make reach the drawer.
     */
    public ArrayList<RecentFile> getRecentFiles() {
        return mRecentFile;
    }

    /**
     * Redraws the whole recents list and then updates the heading, since a refill can change every
     * row.
     */
    public void notifyData() {
        if (mRecantsAdapter != null) {
            mRecantsAdapter.notifyDataSetChanged();
        }

        showRecentTitle();
    }

    /**
     * After this, a null mActivity makes the click handler and refreshBottomMenu return early; the
     * store is closed and the adapters lose their listener.
     */
    public void onDestroy() {
        mFaDataSource.close();
        mFaDataSource = null;
        mActivity = null;

        mTvNavHeaderMain.setOnClickListener(null);

        if (mSideMenuTopAdapter != null) {
            mSideMenuTopAdapter.setOnItemClickListener(null);
        }

        if (mSideMenuBottomAdapter != null) {
            mSideMenuBottomAdapter.setOnItemClickListener(null);
        }

        if (mRecantsAdapter != null) {
            mRecantsAdapter.setOnItemClickListener(null);
        }
    }

    public void updateData() {
        // The task is given the activity, and its listener runs with the loaded entries.
        LoadItemsTask recents = new LoadItemsTask(mActivity);
        recents.setListener(new IOnGetFilesDone() {
            @Override
            public void getFilesDone(ArrayList<RecentFile> entries) {
                // Refills the existing list in place with clear and addAll, so references to it
                // stay valid, and then redraws.
                if (mRecentFile != null) {
                    mRecentFile.clear();
                    mRecentFile.addAll(entries);
                    notifyData();
                }
            }
        });
        // The empty-string argument is what this task is started with; the work runs on the task,
        // not in this call.
        recents.execute("");
    }
}
