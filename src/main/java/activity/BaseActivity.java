/*
 * Abstract base activity that handles the shared progress dialog, file sharing, full-screen mode
 * and the flow for choosing a file type. onCreate runs the subclass hooks setupContent and
 * setupViews first, then creates the analytics objects and logs the concrete class name. When
 * createFileTask gets type -1, it stores the file name and the type code, and dialogListener later
 * reads them back to open the file with the type the user picked, so it must run first. Hiding the
 * action bar and hiding the system UI are paired, and the hidden state is saved under
 * "IsActionBarHidden" and restored when the activity is recreated.
 */
package activity;

import listeners.ActionListener;
import listeners.BackHandler;
import listeners.DialogCallback;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.controller.AnalyticsLogger;
import app.controller.FileOpener;
import app.explorer.FileExplorerFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.customViews.TableRadioG;
import com.pridalor.anypdf.ui.dialogs.ProgressDialog;

import dialog.FileOpenDialogFragment;
import dialog.NetworkHelper;
import dialog.PaymentDialog;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import app.docs.DocsUtil;
import app.reporting.EventReporter;

/** Base activity with shared dialog, file sharing and full-screen handling. */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Right after hideActionBar this still returns false, because the flag is set later by a
   * runnable posted to the main looper.
   */
  public boolean isActionBarHidden() {
    return actionBarHidden;
  }

  protected boolean actionBarHidden;
  protected BackHandler callback;
  protected String navDescription;
  protected FirebaseAnalytics analytics;
  protected AnalyticsLogger navigator;
  private int fileType;
  private File file;
  private String fileName;
  private ArrayList<String> paths;
  public DrawerLayout drawerLayout;
  private boolean dialogShowing;
  public ProgressDialog dialogFragment;
  /**
   * Starts as true, so isActivityResumed reports true even before the first onResume.
   */
  private boolean resumed = true;
  /**
   * Set by dialogListener from the chosen radio button and used by shareFile as a fallback when
   * the file name gives no content type.
   */
  private String mimeType;

  /**
   * The int parameter named file is a type code. The value -1 means the type was not recognized:
   * the name and longClickedItem are stored, the progress dialog is hidden and the user is asked
   * to choose a type, and the method returns null. Callers must handle that null. Any other code
   * returns a FileOpener directly.
   */
  public FileOpener createFileTask(
      FileExplorerFragment fileExplorerFragment,
      int file,
      AppCompatActivity activity,
      int longClickedItem,
      String fileName,
      String fileRealPath) {
    if (file == -1) {
      setFileName(fileName);
      setFileType(longClickedItem);
      dismissFragmentDialog(activity);
      FileOpenDialogFragment dialogFragment = new FileOpenDialogFragment();
      // Shows the dialog on the fragment's child manager when a fragment is given, and on the
      // activity's manager otherwise.
      if (fileExplorerFragment != null)
        dialogFragment.showDialog(
            fileExplorerFragment.getChildFragmentManager(),
            activity,
            true,
            null,
            "File type not recognize choose file type from the list",
            null);
      else
        dialogFragment.showDialog(
            activity.getSupportFragmentManager(),
            activity,
            true,
            null,
            "File type not recognize choose file type from the list",
            null);
      return null;
    } else {
      return new FileOpener(fileExplorerFragment, file, activity, longClickedItem, fileName, fileRealPath);
    }
  }

  public void dismissDialog() {
    dismissFragmentDialog(this);
  }

  public void showDialog() {
    showFragmentDialog(this);
  }

  /**
   * Shows a PaymentDialog with empty strings and a callback whose two methods do nothing.
   */
  public void showFilePicker() {
    PaymentDialog dialogFragment = new PaymentDialog();
    dialogFragment.showDialog(getSupportFragmentManager(), this, true, "", "", new DialogCallback() {
          @Override
          public void onResult(boolean state, Dialog dialog) {
          }

          @Override
          public void onDismiss() {
          }

        });
  }

  public void setFileType(int fileType) {
    this.fileType = fileType;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public void setCallback(BackHandler callback) {
    this.callback = callback;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void shareFile(File file) {
    if (file != null) {
      Intent share = new Intent(Intent.ACTION_SEND);
      // The type comes from the file name first. The fallback runs mimeType through the same
      // name-based guess, so it gives a type only when mimeType ends in a known extension.
      if (URLConnection.guessContentTypeFromName(file.getName()) != null) {
        share.setType(URLConnection.guessContentTypeFromName(file.getName()));
      } else if (mimeType != null)
        share.setType(URLConnection.guessContentTypeFromName(mimeType));
      else share.setType("text/plain");
      // The authority is the package name plus ".utils.GenericFileProvider". No FileProvider may
      // be registered under that authority, or getUriForFile throws IllegalArgumentException.
      Uri uri = FileProvider.getUriForFile(
          getApplicationContext(), getApplicationContext().getPackageName() + ".utils.GenericFileProvider", file);
      share.putExtra(Intent.EXTRA_STREAM, uri);
      startActivity(Intent.createChooser(share, "Share File"));
    }
  }

  public void showActionBar() {
    try {
      if (getSupportActionBar() != null) {
        getSupportActionBar().show();
        ((MainActivity) this).getBannerContainer().setVisibility(View.VISIBLE);
        actionBarHidden = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * When leaving full screen, the system UI is restored before the bar is shown. When entering it,
   * the system UI is hidden before the bar.
   */
  public void toggleActionBar() {
    if (isActionBarHidden()) {
      showSystemUi();
      showActionBar();
      return;
    }
    hideSystemUi();
    hideActionBar();
  }

  public void showSystemUi() {
    // drawerLayout must be assigned, for example in setupViews, before this runs, or this line
    // throws NullPointerException.
    drawerLayout.setFitsSystemWindows(true);
    drawerLayout.requestLayout();
    if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
      getWindow().getDecorView().setSystemUiVisibility(0);
    } else if (Build.VERSION.SDK_INT >= 19) {
      // On API 19 and up, the content keeps its stable layout behind the visible bars, so it does
      // not jump when hideSystemUi removes them.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
  }

  public void showFragmentDialog(final AppCompatActivity activity) {
    if (activity != null)
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // Each call replaces dialogFragment with whatever ProgressDialog.get() returns, and
          // dismissFragmentDialog dismisses that latest reference.
          dialogFragment = ProgressDialog.get();

          dialogFragment.showDialog(activity.getSupportFragmentManager(), activity, null);
          dialogShowing = true;
        }
      });
  }

  public void dismissFragmentDialog(final AppCompatActivity activity) {
    if (activity != null)
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (dialogFragment != null && activity.getSupportFragmentManager() != null) {
            try {
              // Dismissing with state loss lets this work even after onSaveInstanceState, where a
              // plain dismiss would throw.
              dialogFragment.dismissAllowingStateLoss();
              dialogShowing = false;
            } catch (Exception e) {
              // The flag is cleared even on failure, so isDialogShowing does not stay true after a
              // dismiss attempt.
              dialogShowing = false;
              e.printStackTrace();
              FirebaseCrashlytics.getInstance().recordException(e);
              EventReporter.getInstance().logItemEvent("BASE_ACTIVITY_DISMISSALLOWINGSTATELOSS_ERROR", "");
            }
          }
        }
      });
  }

  /**
   * Runs on every user interaction through onUserInteraction, so the no-internet dialog is
   * requested on each touch or key while offline.
   */
  public void checkConsent() {
    if (!NetworkHelper.getInstance().isNetworkAvailable()) {
      NetworkHelper.getInstance().showNoInternetDialog(this);
    }
  }

  public int getFileType() {
    return fileType;
  }

  public Fragment getCurrentFragment() {
    // Throws NullPointerException when R.id.container holds no fragment. Otherwise it returns the
    // nested fragment in fragment_container, or the outer fragment when none is nested.
    Fragment lLfragment = getSupportFragmentManager().findFragmentById(R.id.container);
    Fragment fragment =
        lLfragment.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment == null) return lLfragment;
    return fragment;
  }

  public File getFile() {
    return file;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupContent(savedInstanceState);
    setupViews();
    analytics = FirebaseAnalytics.getInstance(this);
    navigator = new AnalyticsLogger();
    EventReporter.getInstance().logItemEvent(BaseActivity.this.getClass().getName(), "BaseActivity");
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // If there is no bundle or the flag is false, the default visible bars are kept.
    if (savedInstanceState == null
        || !savedInstanceState.getBoolean("IsActionBarHidden")) return;
    hideActionBar();
    hideSystemUi();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Set to true here and to false only in onStop, so it stays true while the activity is paused
    // but still visible.
    resumed = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones read back, for example "IsActionBarHidden" in
    // onRestoreInstanceState.
    outState.putBoolean("IsActionBarHidden", actionBarHidden);
    outState.putString("NevDesc", navDescription);
  }

  @Override
  protected void onStop() {
    super.onStop();
    resumed = false;
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();

    checkConsent();
  }

  protected abstract void setupViews();

  protected abstract void setupContent(Bundle savedInstanceState);

  public FirebaseAnalytics getAnalytics() {
    return analytics;
  }

  public AnalyticsLogger getNavigator() {
    return navigator;
  }

  public String getFileName() {
    return fileName;
  }

  public ArrayList<String> getPaths() {
    return paths;
  }

  public void hideActionBar() {
    try {
      if (getSupportActionBar() != null) {
        getSupportActionBar().hide();
        ((MainActivity) this).getBannerContainer().setVisibility(View.GONE);
        // actionBarHidden becomes true only after the current main-thread message finishes, not
        // when hide() returns.
        new Handler(Looper.getMainLooper())
            .post(
                new Runnable() {
                  @Override
                  public void run() {
                    actionBarHidden = true;
                  }
                });
      }
    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  public void hideSystemUi() {
    drawerLayout.setFitsSystemWindows(false);
    drawerLayout.requestLayout();
    if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
      // API 12 to 18 set flag 8. API 19 and up hide the system bars in sticky immersive mode.
      getWindow().getDecorView().setSystemUiVisibility(8);
    } else if (Build.VERSION.SDK_INT >= 19) {
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  public boolean isActivityResumed() {
    return resumed;
  }

  public boolean isDialogShowing() {
    return dialogShowing;
  }

  // False for the file types 8 to 11 and for the unrecognized type -1.
  public boolean isSupportedFileType(int fileType) {
    return fileType != 9 && fileType != 11 && fileType != 10 && fileType != -1 && fileType != 8;
  }

  /**
   * Shows the progress dialog, takes mimeType from the checked button, then opens the stored file
   * with the chosen type through FileOpener using getFileType and getFileName. A
   * FileExplorerFragment in the container either opens the file (state true) or goes to its parent
   * with action 12 (state false). Without that fragment, the file opens whatever the state is.
   */
  public ActionListener dialogListener = new ActionListener() {
        @Override
        public void onResult(final boolean state, final Dialog dialog) {

          showDialog();
          // The dialog must contain rbg_file_TableRadioG, or the next line throws
          // NullPointerException.
          final TableRadioG radioG = dialog.findViewById(R.id.rbg_file_TableRadioG);
          mimeType = DocsUtil.getShareExtension(radioG.getCheckedButton());
          Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
          if (fragment != null && (fragment instanceof FileExplorerFragment)) {
            if (state) {
              new FileOpener(
                  ((FileExplorerFragment) fragment),
                  DocsUtil.logUserChoice(radioG.getCheckedButton()),
                  BaseActivity.this,
                  getFileType(),
                  getFileName());
              dialog.dismiss();
            } else {
              ((FileExplorerFragment) fragment).moveToParentForAction(12);
              dialog.dismiss();
            }
          } else {
            dialog.dismiss();
            new FileOpener(
                null, DocsUtil.logUserChoice(radioG.getCheckedButton()), BaseActivity.this, getFileType(), getFileName());
          }
          dialog.dismiss();
        }

        @Override
        public void onCancel() {
          // A cancel moves a FileExplorerFragment to its parent with action 12, the same as a
          // negative result.
          Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
          if (fragment instanceof FileExplorerFragment) ((FileExplorerFragment) fragment).moveToParentForAction(12);
        }
      };
}
