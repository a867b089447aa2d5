/*
 * Shared base for the app's activities: it toggles the action bar and immersive mode, shows
 * progress dialogs, shares files, gates paid features through billing, and handles files whose
 * type is not recognized. When createMappingManager gets a result of -1, it stores the file path
 * and request code and shows a FileOpenDialog. The dialogClickListener later reads them back,
 * keeps the chosen type in defaultMimeType for shareFile and opens the file with a FileOpener. The
 * hidden state lives in actionBarHidden and survives recreation through the saved instance state.
 * drawerLayout must be assigned before showSystemUi or hideSystemUi run, because both dereference
 * it.
 */
package com.pridalor.anypdf.ui.activites;

import app.docs.DocsUtil;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.controller.FileOpener;
import app.explorer.ExplorerFragment;
import app.reporting.EventReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridalor.ads.PridaLorAds;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.IECallBack;
import com.pridalor.anypdf.services.interfaces.IOnDialogClick;
import com.pridalor.anypdf.services.managers.FireBaseManager;
import com.pridalor.anypdf.ui.customViews.TableRadioG;
import com.pridalor.anypdf.ui.dialogs.FileOpenDialog;
import com.pridalor.anypdf.ui.dialogs.ProgressDialog;
import com.pridalor.billing.PridaLorBilling;
import com.pridalor.firebase.reporting.PridaLorReporting;
import utils.FragmentUtils;
import logging.Logger;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public abstract class BaseActivity extends activity.BaseActivity {

    /**
     * flag used to get true value when action bar has hidden and false when its shown
     */
    protected boolean actionBarHidden;

    /**
     * callback instance
     */
    protected IECallBack callBack;

    /**
     * base object to update and show progressbar
     */
    public ProgressDialog progressDialog;

    /**
     * listener to get click events from dialogs
     */
    public IOnDialogClick dialogClickListener = new IOnDialogClick() {
        @Override
        public void onDestroy() {
            // Refreshes the listing only when the fragment in R.id.container is an
            // ExplorerFragment; any other fragment is left alone.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof ExplorerFragment) {
                ((ExplorerFragment) fragment).refreshCurrentPath(12);
            }
        }

        @Override
        public void onDialogClick(boolean clicked, Dialog dialog) {
            showProgress();
            TableRadioG mRadioGroup = dialog.findViewById(R.id.rootcontainer);
            // The checked radio button drives two things: the share type kept in defaultMimeType,
            // which shareFile falls back on, and the type handed to FileOpener below.
            defaultMimeType = DocsUtil.getShareExtension(mRadioGroup.getCheckedButton());

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null && fragment instanceof ExplorerFragment) {
                // When clicked is true, the pending file is opened with the chosen type, using the
                // path and request code that createMappingManager stored. When it is false, the
                // listing is refreshed and the progress shown above is hidden again.
                if (clicked) {
                    new FileOpener((ExplorerFragment) fragment,
                            DocsUtil.logUserChoice(mRadioGroup.getCheckedButton()),
                            BaseActivity.this, getMappingRequestCode(), getPendingFilePath());
                    dialog.dismiss();
                } else {
                    ((ExplorerFragment) fragment).refreshCurrentPath(12);
                    dismissProgress();
                    dialog.dismiss();
                }
            } else {
                // Without an explorer fragment in the container, the file is still opened, with a
                // null fragment.
                dialog.dismiss();
                new FileOpener(null,
                        DocsUtil.logUserChoice(mRadioGroup.getCheckedButton()),
                        BaseActivity.this, getMappingRequestCode(), getPendingFilePath());
            }
            dialog.dismiss();
        }
    };
    /**
     * drawer layout of current activity
     */
    public DrawerLayout drawerLayout;
    protected FirebaseAnalytics firebaseAnalytics;
    /**
     * Firebase manager instance
     */
    protected FireBaseManager fireBaseManager;
    protected String description;
    private File currentFile;
    private int mappingRequestCode;
    private boolean progressShowing;
    private ArrayList recentFiles;
    private String defaultMimeType;
    private String pendingFilePath;
    private boolean resumed = true;

    /**
     * Passes no feature, so the only possible effect is the general upsell screen, or nothing.
     */
    public void checkPdfToWordFeature() {
        runIfPdfToWordAllowed(null);
    }

    /**
     * Decision trace: with no billing instance the feature runs at once. With billing that can
     * sell, the upsell is shown, carrying the feature and its id, or the plain upsell when feature
     * is null. With billing that cannot sell, the feature runs directly. A null feature does
     * nothing on the run paths.
     */
    public void runIfFeatureAllowed(Runnable feature, String featureId) {
        PridaLorBilling pridaLorBilling = PridaLorBilling.get();
        if (pridaLorBilling == null || pridaLorBilling.canSellPurchases()) {
            if (pridaLorBilling != null) {
                if (feature != null) {
                    pridaLorBilling.showUpsell(BaseActivity.this, "", featureId, feature, true);
                } else {
                    pridaLorBilling.showUpsell(BaseActivity.this);
                }
            } else {
                if (feature != null){
                    feature.run();
                }
            }
        } else if (feature != null) {
            feature.run();
        }
    }

    public void runIfPdfToWordAllowed(Runnable feature) {
        runIfFeatureAllowed(feature, "pdf_to_word");
    }

    public void setMappingRequestCode(int mappingRequestCode) {
        this.mappingRequestCode = mappingRequestCode;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public void setCallBack(IECallBack callBack) {
        this.callBack = callBack;
    }

    public void setPendingFilePath(String pendingFilePath) {
        this.pendingFilePath = pendingFilePath;
    }

    /**
     * The MIME type is picked in three steps: from the file name (for example "report.pdf" gives
     * "application/pdf"), else by guessing from defaultMimeType, else "text/plain". A null file
     * does nothing.
     */
    public void shareFile(File file) {
        if (file != null) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            if (URLConnection.guessContentTypeFromName(file.getName()) != null) {
                intentShareFile.setType(URLConnection.guessContentTypeFromName(file.getName()));
            } else if (defaultMimeType != null) {
                intentShareFile.setType(URLConnection.guessContentTypeFromName(defaultMimeType));
            } else {
                intentShareFile.setType("text/plain");
            }
            // getUriForFile needs a FileProvider declared with this authority, with the file under
            // one of its configured paths; otherwise it throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".utils.GenericFileProvider", file);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant is set on both the share intent and the chooser, and the URI is
            // placed in ClipData, so the receiving app may open the content URI.
            intentShareFile.setClipData(ClipData.newRawUri(file.getName(), uri));
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intentShareFile, "Share File");
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(chooser);
        }
    }

    /**
     * Method to show system bars
     */
    public void showSystemUi() {
        // Turning fitsSystemWindows back on lays content out clear of the bars again; the flags
        // keep the layout stable as the bars return.
        drawerLayout.setFitsSystemWindows(true);
        drawerLayout.requestLayout();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Goes through the inherited fragment-dialog helpers, which are separate from progressDialog
     * and progressShowing, both managed by showProgressDialog.
     */
    public void dismissProgress() {
        dismissFragmentDialog(this);
    }

    public void showProgress() {
        showFragmentDialog(this);
    }

    public void showActionBar() {

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
                if (this instanceof MainActivity) {
                    ((MainActivity) this).getBannerContainer().setVisibility(View.VISIBLE);
                }
                // Cleared at once, unlike hideActionBar, which sets the flag later. It stays
                // unchanged when there is no support action bar.
                actionBarHidden = false;
            }
        } catch (Exception e) {
            Logger.d("BaseActivity", e);
            PridaLorReporting pridaLorReporting = PridaLorReporting.get();
            if (pridaLorReporting != null) pridaLorReporting.report(e);
        }

    }

    /**
     * Relies on actionBarHidden. hideActionBar sets it through a posted runnable, so a second
     * toggle within the same main-thread task still reads false and hides again.
     */
    public void toggleActionBar() {
        if (isActionBarHidden()) {
            showSystemUi();
            showActionBar();
        } else {
            hideSystemUi();
            hideActionBar();
        }
    }

    public void showProgressDialog(final AppCompatActivity activity) {
        if (activity != null) {
            // Posted to the UI thread, so callers may be on any thread. The instance is kept in
            // progressDialog so dismissProgressDialog can close it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.get();
                    progressDialog.showDialog(activity.getSupportFragmentManager(), activity, null);
                    progressShowing = true;
                }
            });
        }
    }

    public void dismissProgressDialog(final AppCompatActivity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && activity.getSupportFragmentManager() != null) {
                        try {

                            // dismissAllowingStateLoss still dismisses after the activity state
                            // has been saved. The flag is cleared on failure too, so
                            // isProgressShowing does not stay true.
                            progressDialog.dismissAllowingStateLoss();
                            progressShowing = false;
                        } catch (Exception e) {
                            progressShowing = false;
                            Logger.d("BaseActivity", e);
                            PridaLorReporting pridaLorReporting = PridaLorReporting.get();
                            if (pridaLorReporting != null)
                                pridaLorReporting.report(e);
                            EventReporter.getInstance().logItemEvent("BASE_ACTIVITY_DISMISSALLOWINGSTATELOSS_ERROR", "");
                         }
                    }
                }
            });
        }
    }

    public int getMappingRequestCode() {
        return mappingRequestCode;
    }

    public Fragment getCurrentFragment() {
        // Looks two levels deep: the fragment in R.id.container, then its child in
        // R.id.fragment_container. It returns the inner one when present, else the outer one, and
        // null when the container is empty.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            return null;
        }
        Fragment targetFragment = fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (targetFragment == null) {
            return fragment;
        }
        return targetFragment;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public FireBaseManager getFireBaseManager() {
        return fireBaseManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so getFirebaseAnalytics and getFireBaseManager return null before
        // onCreate.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        fireBaseManager = new FireBaseManager();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The flag saved in onSaveInstanceState hides both the bar and the system UI again, so
        // drawerLayout must already be set when state is restored.
        if (savedInstanceState != null && savedInstanceState.getBoolean("IsActionBarHidden")) {
            hideActionBar();
            hideSystemUi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed starts true, becomes true on resume and false only on stop, not on pause. So
        // isActivityResumed stays true while the activity is paused but not stopped.
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsActionBarHidden", actionBarHidden);
        // description is saved under the key "NevDesc"; only "IsActionBarHidden" is read back in
        // onRestoreInstanceState.
        outState.putString("NevDesc", description);
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

    }


    public String getPendingFilePath() {
        return pendingFilePath;
    }

    public ArrayList getRecentFiles() {
        return recentFiles;
    }

    public void hideActionBar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                if (this instanceof MainActivity) {
                    ((MainActivity) this).getBannerContainer().setVisibility(View.GONE);
                }
                // The flag is set in a posted runnable, so isActionBarHidden still returns false
                // immediately after this call, until the current main-thread work finishes.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        actionBarHidden = true;
                    }
                });
            }
        } catch (Exception e) {
            Logger.d("BaseActivity", e);
            PridaLorReporting pridaLorReporting = PridaLorReporting.get();
            if (pridaLorReporting != null)
                pridaLorReporting.report(e);
        }
    }

    /**
     * Method to hide system bars for full screen mode
     */
    public void hideSystemUi() {
        drawerLayout.setFitsSystemWindows(false);
        drawerLayout.requestLayout();
        // Sticky immersive mode lets a swipe reveal the system bars briefly without clearing
        // these flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // For intents that FragmentUtils judges external to this package, suppressNextAppOpen is
        // called on the ads instance before starting. Internal intents pass straight through.
        if (FragmentUtils.isExternalIntent(intent, this.getPackageName())){
            PridaLorAds ads = PridaLorAds.get();
            if (ads != null){
                ads.suppressNextAppOpen();
            }
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * All available requestCodes used in app
     *
     * @param requestCode code to match
     * @return whether the code is available or not
     */
    public boolean isValidRequestCode(int requestCode) {

        // The listed codes 8, 9, 10, 11 and -1 return false; every other code, for example 12,
        // returns true.
        switch (requestCode) {

            case 9:
            case 11:
            case 10:
            case -1:
            case 8:
                return false;
            default:
                return true;
        }

    }

    public boolean isProgressShowing() {
        return progressShowing;
    }

    public boolean isActionBarHidden() {
        return actionBarHidden;
    }

    public FileOpener createMappingManager(ExplorerFragment fragment, int result, AppCompatActivity activity, int requestCode, String filePath, String mimeType) {

        // -1 is the unrecognized-type case named in the dialog text. The path and code are stored
        // for dialogClickListener, progress is hidden and the user is asked to pick a type, and
        // null is returned, so callers must handle null. The dialog uses the fragment's child
        // manager when a fragment is given, else the activity's.
        if (result == -1) {
            setPendingFilePath(filePath);
            setMappingRequestCode(requestCode);
            dismissProgressDialog(activity);
            new FileOpenDialog().showDialog(fragment != null ? fragment.getChildFragmentManager() :
                    activity.getSupportFragmentManager(), activity, true, null, "File type not recognize choose file type from the list", null);
            return null;
        } else {
            // Any other result opens the file directly with the given MIME type.
            return new FileOpener(fragment, result, activity, requestCode, filePath, mimeType);
        }
    }

    /**
     * method to set up your views
     */
    protected abstract void setupViews();

    /**
     * method to set content view
     *
     * @param savedInstanceState Instance to retrive old data after recreation of the activity
     */
    protected abstract void setupContent(Bundle savedInstanceState);
}
