/*
 * Handles the end of an unzip: it hides the progress indicator, shows the unzip directory in an
 * ActionFragment, counts successful unzips for non-pro users, then shows a toast or an error
 * dialog. If an ActionFragment is already registered under its class name, it is told to open the
 * directory, and the UI update runs from the callback passed to openDirectory. Otherwise a new
 * ActionFragment is shown in the explorer container with the directory as start_dir. The activity
 * is cast to both MainActivityHost and MainActivity, so it has to be of both types.
 */
package com.pridalor.anypdf.services.managers;

import fragments.ActionFragment;

import navigation.FragmentNavigator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.services.interfaces.ICallBack;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.activites.MainActivityHost;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.ui.global.AppController;

import java.io.File;

import prefs.PrefsHelper;

class UnzipCallback implements ICallBack
{

    /**
     * Used only to build the listener for the error dialog on failure.
     */
    final AppFileMappingManager manager;
    final AppCompatActivity   activity;
    final String              unzipLocation;
    /**
     * Passed to the error dialog listener; it is separate from any ActionFragment found or created
     * below.
     */
    final Fragment fragment;

    /**
     * Callback triggered when unzipping the file is done
     *
     * @param activity     to refresh activity ui.
     * @param unzipLocation to have unzip location for sending directory to FragmentNavigator
     * @param fragment      used for the error dialog
     */
    UnzipCallback(AppFileMappingManager manager, AppCompatActivity activity, String unzipLocation, Fragment fragment)
    {
        this.manager = manager;
        this.activity = activity;
        this.unzipLocation = unzipLocation;
        this.fragment = fragment;
    }

    @Override
    public void onCallBack(boolean actionOk)
    {
        // hide progressbar
        if (activity != null)
        {
            ((MainActivityHost) activity).hideProgress();
        }
        // look up an existing action fragment
        final ActionFragment f = (ActionFragment) activity.getSupportFragmentManager().findFragmentByTag(ActionFragment.class.getSimpleName());
        // found fragment on the fragment stack
        if (f != null)
        {
            // Here the directory display and the counter update run only through the callback
            // given to openDirectory, posted to the UI thread.
            f.openDirectory(new File(unzipLocation), () -> activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ((MainActivity) activity).showDirectory(unzipLocation);
                    // Each successful unzip by a non-pro user raises the stored SP_IN_APP_ZIP
                    // count by one, for example from 2 to 3; failures and pro users leave it
                    // unchanged.
                    if (actionOk && !AppController.getInstance().isPro())
                    {
                        PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP,
                                PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP) + 1);
                    }
                }
            }));
        }
        else
        {
            // if no action fragment found - then create a new one and navigate to the path
            Bundle bundle = new Bundle();
            // The new fragment receives action 0 and the unzip directory as start_dir in its
            // arguments.
            bundle.putInt("action", 0);
            bundle.putString("start_dir", unzipLocation);
            ActionFragment fragment = new ActionFragment();
            new FragmentNavigator(activity.getSupportFragmentManager()).showFragment(fragment, bundle, R.id._fra_vfb_explorer
                    , true);
            // Unlike the branch above, showDirectory is queued right after navigation is requested
            // rather than from an openDirectory callback.
            activity.runOnUiThread(() ->
            {
                ((MainActivity) activity).showDirectory(unzipLocation);
                if (actionOk && !AppController.getInstance().isPro())
                {
                    PrefsHelper.putInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP,
                            PrefsHelper.getInt(AppController.getInstance(), AppConst.SP_IN_APP_ZIP) + 1);
                }
            });
        }
        // show success toast or error dialog

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to the main looper, so the toast or dialog appears on the main thread
                // after the work queued by either branch has been posted.
                if (actionOk)
                {
                    Toast.makeText(activity, "File save to: " + unzipLocation,
                            Toast.LENGTH_LONG).show();
                }
                else
                    {
                    new BaseDialog().showDialog(manager.createDialogListener(fragment, activity), activity,
                            true, null, AppController.getInstance().getString(R.string.txt_file_unzip_error), null);
                }
            }
        });
    }

}
