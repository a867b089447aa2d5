/*
 * Opens a file picked in the explorer. The constructor hands the file to DocsUtil.readFileAsync,
 * the bytes come back through ZipCallback on the UI thread, and the resolved type decides where
 * the file goes: a viewer fragment, a conversion upload, an outside app action, or a zip saved
 * under external storage. Whenever a fragment is placed, chooseFragmentManager and
 * chooseContainerId get the same arguments, so a null fragment targets the activity and any other
 * its own child container. The zip branch counts non-premium saves in preferences and shows a file
 * picker once five are recorded. The activity is cast to BaseActivity and, after a successful
 * read, to MainActivity.
 */
package app.controller;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import listeners.BackHandler;
import com.pridalor.anypdf.services.interfaces.IReadFileToByteArray;
import com.pridalor.anypdf.services.interfaces.ICallBack;

import activity.BaseActivity;
import app.reporting.EventReporter;
import app.docs.DocsUtil;
import app.explorer.ExplorerFragment;
import app.explorer.FileExplorerFragment;
import app.explorer.PdfRendererFragment;
import app.explorer.PdfViewFragment;
import app.explorer.PictureFragment;
import app.explorer.TiffFragment;
import app.explorer.WebViewFragment;
import app.helpers.AppActions;
import app.helpers.FragmentNavigator;
import app.helpers.AdHelper;
import prefs.PrefsHelper;
import app.task.ApplyOptionsTask;
import dialog.MessageDialogFragment;
import upload.UploadInfo;
import upload.Uploader;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;

import java.io.File;

@SuppressLint("NewApi")
public class FileOpener {

    /**
     * Stays null until a non-empty read completes and the result runnable stores the caller's
     * activity.
     */
    AppCompatActivity activity;
    /**
     * Holds the caller's raw type, then the index resolved by AppActions after the read, or -1
     * when the read returned nothing.
     */
    int cur_file_type;


    /**
     * Only path[0] is read, but the whole array travels on to resolveFileIndex and
     * ApplyOptionsTask. An empty array throws inside the try and ends like any other failure
     * there, by dismissing the activity's fragment dialog.
     */
    public FileOpener(final Fragment fileExplorerFragment, int fileType, final AppCompatActivity activity, int fileOption, final String... path) {
        try {
            this.cur_file_type = fileType;
            DocsUtil.readFileAsync(new File(path[0]), new ZipCallback(this, activity, path, fileType, fileExplorerFragment));

        } catch (final Exception e) {
            ((BaseActivity) activity).dismissFragmentDialog(activity);
            e.printStackTrace();
        }

    }

    /**
     * With no fragment the activity's support manager is returned; otherwise the fragment's child
     * manager, so the new screen nests inside that fragment.
     */
    final FragmentManager chooseFragmentManager(Fragment fr, AppCompatActivity activity) {
        if (fr == null) {
            return activity.getSupportFragmentManager();
        } else {
            return fr.getChildFragmentManager();
        }
    }

    /**
     * Forwards a status code to the explorer fragment that started the open; for null or any other
     * fragment type nothing happens. The codes used are 9, 10, 11 and 12, with 12 on both error
     * paths.
     */
    final void setStatus(Fragment fileExplorerFragment, int status) {
        if (fileExplorerFragment instanceof FileExplorerFragment) {
            ((FileExplorerFragment) fileExplorerFragment).moveToParentForAction(status);
        } else if (fileExplorerFragment instanceof ExplorerFragment) {
            ((ExplorerFragment) fileExplorerFragment).refreshCurrentPath(status);
        }
    }

    /**
     * Carries everything the read result needs, since the constructor has long returned by the
     * time the bytes arrive; fileOpener is the instance that started the read.
     */
    private class ZipCallback implements IReadFileToByteArray {
        FileOpener fileOpener;
        final AppCompatActivity activity;
        String[] path;
        int cur_file_type;
        Fragment fileExplorerFragment;


        public ZipCallback(FileOpener FileOpener, AppCompatActivity activity, String[] path, int cur_file_type, Fragment fileExplorerFragment) {
            fileOpener = FileOpener;
            this.activity = activity;
            this.path = path;
            this.cur_file_type = cur_file_type;
            this.fileExplorerFragment = fileExplorerFragment;
        }


        /**
         * The bytes are moved to the UI thread because everything that follows touches the
         * activity, fragments and dialogs.
         */
        @Override
        public void onFileDone(byte[] bytes) {
            activity.runOnUiThread(new ZipResultRunnable(this, bytes));


        }

        private class ZipResultRunnable implements Runnable {
            private final ZipCallback zipCallback;
            private final byte[] bytes;

            public ZipResultRunnable(ZipCallback zipCallback, byte[] bytes) {
                this.zipCallback = zipCallback;
                this.bytes = bytes;
            }

            /**
             * A null or empty read is treated as an error. Otherwise the activity's file and path
             * are updated first, the type is resolved and fed to the ad counter, and the switch
             * routes the file. ApplyOptionsTask then runs for the path in every case, including
             * -1.
             */
            @Override
            public void run() {
                if (bytes != null && bytes.length > 0) {
                    ((MainActivity) zipCallback.activity).setFile(new File(zipCallback.path[0]));
                    ((MainActivity) zipCallback.activity).setCurrentPath(zipCallback.path[0]);
                    fileOpener.activity = zipCallback.activity;
                    Bundle bundle = new Bundle();
                    // A value outside -1 to 12 matches no case, so only the ad counter and
                    // ApplyOptionsTask run for it.
                    fileOpener.cur_file_type = AppActions.resolveFileIndex(zipCallback.cur_file_type, zipCallback.path);
                    AppController.getInstance().setAdCounter(fileOpener.cur_file_type);
                    switch (fileOpener.cur_file_type) {
                        // Resolution failed: the activity's dialog is dismissed, the explorer gets
                        // status 12, and the generic error message is shown.
                        case -1:
                            if (zipCallback.activity != null) {
                                ((BaseActivity) zipCallback.activity).dismissDialog();
                            }
                            fileOpener.setStatus(zipCallback.fileExplorerFragment, 12);
                            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                            messageDialogFragment.showMessage(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity), zipCallback.activity, true, null, "A general error has occurred", null);
                            break;
                        // Types 0 and 4 both open in WebViewFragment, which receives the path
                        // under "html_file".
                        case 0:
                        case 4:
                            bundle.putString("html_file", zipCallback.path[0]);
                            new FragmentNavigator(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity)).replaceFragmentOfClass(WebViewFragment.class, bundle, fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), true);
                            break;
                        case 1:
                            AdHelper.release();
                            // From API 21 PdfViewFragment gets the path; older devices get
                            // PdfRendererFragment fed with the bytes already read.
                            if (Build.VERSION.SDK_INT >= 21) {
                                bundle.putString("file", zipCallback.path[0]);
                                new FragmentNavigator(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity)).replaceFragmentOfClass(PdfViewFragment.class, bundle, fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), true);
                            } else {
                                new FragmentNavigator(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity)).replaceFragmentOfClassWithData(PdfRendererFragment.class, bytes, fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), true);
                            }
                            break;
                        // Types 2, 3, 6 and 7 go to ZipUploader with the bytes. The given name
                        // (.doc, .docx, .xlsx, .xls) becomes the uploaded part's file name.
                        case 2:
                            new ZipUploader(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity), fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), zipCallback.activity, bundle, "file.doc", bytes);
                            break;
                        case 3:
                            new ZipUploader(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity), fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), zipCallback.activity, bundle, "file.docx", bytes);
                            break;
                        case 5:
                            bundle.putString("image", zipCallback.path[0]);
                            new FragmentNavigator(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity)).replaceFragmentOfClass(PictureFragment.class, bundle, fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), true);
                            break;
                        case 6:
                            new ZipUploader(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity), fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), zipCallback.activity, bundle, "file.xlsx", bytes);
                            break;
                        case 7:
                            new ZipUploader(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity), fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), zipCallback.activity, bundle, "file.xls", bytes);
                            break;

                        case 8:
                            // users without a subscription get a limited number of zip saves
                            if (PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP) >= 5 && !AppController.getInstance().isPremium()) {
                                ((BaseActivity) zipCallback.activity).showFilePicker();
                                EventReporter.getInstance().logItemEvent("SP_IN_APP_ZIP > 4", "");
                            } else {
                                // Below 5, or for premium users, the file is zipped. A non-premium
                                // save later raises the count, so a stored 4 still zips and the
                                // next attempt gets the picker.
                                zipAndUpload(zipCallback.activity, zipCallback.fileExplorerFragment, zipCallback.path[0]);
                            }
                            break;
                        // Types 9, 10 and 11 first pass their own number to the explorer as
                        // status, then hand the path to an outside action; 10 and 11 both use
                        // openVideo.
                        case 9:
                            setStatus(zipCallback.fileExplorerFragment, 9);
                            AppActions.installApk(zipCallback.path[0], zipCallback.activity);
                            break;
                        case 10:
                            setStatus(zipCallback.fileExplorerFragment, 10);
                            AppActions.openVideo(zipCallback.path[0], zipCallback.activity);
                            break;
                        case 11:
                            setStatus(zipCallback.fileExplorerFragment, 11);
                            AppActions.openVideo(zipCallback.path[0], zipCallback.activity);
                            break;
                        // Type 12 reuses the "image" key but opens TiffFragment instead of
                        // PictureFragment.
                        case 12:
                            bundle.putString("image", zipCallback.path[0]);
                            new FragmentNavigator(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity)).replaceFragmentOfClass(TiffFragment.class, bundle, fileOpener.chooseContainerId(zipCallback.fileExplorerFragment, zipCallback.activity), true);

                            break;
                    }
                    ApplyOptionsTask applyOptionsTask = new ApplyOptionsTask(zipCallback.activity);
                    applyOptionsTask.execute(zipCallback.path);
                } else {
                    // Marks the type -1 before reporting, so cur_file_type reflects the failed
                    // open.
                    fileOpener.cur_file_type = -1;
                    fileOpener.setStatus(zipCallback.fileExplorerFragment, 12);
                    MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                    messageDialogFragment.showMessage(fileOpener.chooseFragmentManager(zipCallback.fileExplorerFragment, zipCallback.activity), zipCallback.activity, true, null, "A general error has occurred", null);
                    if (zipCallback.activity != null) {
                        ((BaseActivity) zipCallback.activity).dismissDialog();
                    }
                }
            }
        }
    }


    /**
     * The dialog is shown only if none is already open. The target is zipDirectory under external
     * storage, created if missing and passed to the media scanner. Uploader receives the source
     * name, its absolute path and that directory, and SaveCallback completes the flow. An
     * exception here is only printed and no SaveCallback is made, so the dialog stays as it is.
     */
    final void zipAndUpload(final AppCompatActivity activity, final Fragment fragment, String baseFilePath) {
        if (!((BaseActivity) activity).isDialogShowing()) {
            ((BaseActivity) activity).showFragmentDialog(activity);
        }
        try {
            String zipPath = Environment.getExternalStorageDirectory() + "/zipDirectory";
            File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                zipFile.mkdirs();
            }
            DocsUtil.scanMediaFile(activity, new File(zipPath));
            UploadInfo info = new UploadInfo();
            File baseFile = new File(baseFilePath);
            info.setFileName(baseFile.getName());
            info.setFilePath(baseFile.getAbsolutePath());
            Uploader.upload(info, zipPath, new SaveCallback(this, activity, zipPath, fragment));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a zip save: it dismisses the dialog, reloads the external storage root in a
     * FileExplorerFragment, scrolls to the zip folder, counts the save for non-premium users, and
     * reports the result.
     */
    private class SaveCallback implements ICallBack {
        FileOpener fileOpener;
        private final AppCompatActivity activity;
        private final Fragment fragment;
        private final String zipPath;

        public SaveCallback(FileOpener fileOpener, AppCompatActivity activity, String zipPath, Fragment fragment) {
            this.fileOpener = fileOpener;
            this.activity = activity;
            this.zipPath = zipPath;
            this.fragment = fragment;
        }

        /**
         * The explorer callbacks are registered whatever result is, and they raise the save count
         * without checking it.
         */
        @Override
        public void onCallBack(boolean result) {
            if (activity != null) {
                ((BaseActivity) activity).dismissDialog();
            }
            // Looked up by the class's simple name as tag, in the activity's own manager rather
            // than a child manager.
            FileExplorerFragment ldf = (FileExplorerFragment) activity.getSupportFragmentManager().findFragmentByTag(FileExplorerFragment.class.getSimpleName());
            if (ldf != null) {
                ldf.loadDirectoryThen(new File(Environment.getExternalStorageDirectory().toURI()), new StorageReadyCallback(this, ldf));
            } else {
                // No explorer is present, so a new one goes into R.id.container with action 0
                // before the load is requested, and NewFragmentCallback takes over.
                final Bundle bundle = new Bundle();
                bundle.putInt("action", 0);
                ldf = new FileExplorerFragment();
                new FragmentNavigator(activity.getSupportFragmentManager()).replaceFragment(ldf, bundle, R.id.container, true);
                ldf.loadDirectoryThen(new File(Environment.getExternalStorageDirectory().toURI()), new NewFragmentCallback(this, ldf));
            }
            // Posting puts the toast or error dialog in a later main-loop message, after work
            // already queued.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new SaveResultRunnable(result));

        }

        /**
         * Used when the explorer already existed: after its load reports back, it sets the current
         * path, scrolls to the zip folder and adds 1 to the count case 8 checks.
         */
        private class StorageReadyCallback implements BackHandler {
            private final SaveCallback saveCallback;
            private final FileExplorerFragment ldf;

            public StorageReadyCallback(SaveCallback saveCallback, FileExplorerFragment ldf) {
                this.saveCallback = saveCallback;
                this.ldf = ldf;
            }

            @Override
            public void onBack() {

                // Moved to the UI thread because it updates the activity and the explorer's list.
                saveCallback.activity.runOnUiThread(new StorageReadyRunnable());
            }

            private class StorageReadyRunnable implements Runnable {
                StorageReadyRunnable() {
                }

                @Override
                public void run() {
                    ((MainActivity) saveCallback.activity).setCurrentPath("storage/emulated/0");
                    ldf.scrollToZipDirectory();
                    if (!AppController.getInstance().isPremium()) {
                        int count = PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP);
                        // For example, a stored 4 becomes 5, which turns the next non-premium zip
                        // attempt into the file picker.
                        PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP, count + 1);
                    }
                }
            }
        }

        /**
         * Same steps as StorageReadyCallback for a freshly added explorer. The difference is that
         * scrolling and counting are posted once more, so they run in a later message than the
         * path update.
         */
        private class NewFragmentCallback implements BackHandler {
            private final SaveCallback saveCallback;
            private final FileExplorerFragment ldf;

            public NewFragmentCallback(SaveCallback saveCallback, FileExplorerFragment ldf) {
                this.saveCallback = saveCallback;
                this.ldf = ldf;
            }

            @Override
            public void onBack() {
                saveCallback.activity.runOnUiThread(new NewFragmentRunnable());
            }

            private class NewFragmentRunnable implements Runnable {
                NewFragmentRunnable() {
                }

                @Override
                public void run() {
                    ((MainActivity) saveCallback.activity).setCurrentPath("storage/emulated/0");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new NewFragmentDoneRunnable());
                }

                class NewFragmentDoneRunnable implements Runnable {
                    public NewFragmentDoneRunnable() {
                    }

                    @Override
                    public void run() {
                        ldf.scrollToZipDirectory();
                        if (!AppController.getInstance().isPremium()) {
                            int count = PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP);
                            PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP, count + 1);
                        }
                    }
                }
            }
        }

        private class SaveResultRunnable implements Runnable {
            final boolean result;

            SaveResultRunnable(boolean result) {
                this.result = result;
            }

            @Override
            public void run() {
                // On success a toast names zipPath; on failure the generic error goes to the
                // manager chosen from the fragment that started the open.
                if (result) {
                    Toast.makeText(activity, "File save to: " + zipPath, Toast.LENGTH_LONG).show();

                } else {
                    MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                    messageDialogFragment.showMessage(fileOpener.chooseFragmentManager(fragment, activity), activity, true, null, "A general error has occurred", null);
                }
            }
        }
    }

    /**
     * Paired with chooseFragmentManager: null gives the activity's container id, anything else the
     * fragment's own container id.
     */
    final int chooseContainerId(Fragment fr, AppCompatActivity activity) {
        if (fr == null) {
            return R.id.container;
        } else {
            return R.id.fragment_container;
        }
    }
}
