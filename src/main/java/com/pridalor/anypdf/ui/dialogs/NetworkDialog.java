/*
 * Connectivity helpers shared by the whole app: one lazily created instance, a check whether the
 * active network is connected, a shortcut into the system settings screen, and an alert that
 * cannot be cancelled whose positive button opens those settings. The application context from
 * AppController is used both for the system service and for starting the settings activity; the
 * caller's activity is used only to build the alert.
 */
package com.pridalor.anypdf.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.pridalor.anypdf.ui.global.AppController;

import logging.Logger;

public class NetworkDialog {

    /**
     * volatile, so the double-checked creation in get() hands other threads a fully built
     * instance.
     */
    private static volatile NetworkDialog mInstance;

    /**
     * The unlocked first check avoids taking the lock on every call. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static NetworkDialog get() {
        if (mInstance == null) {
            synchronized (NetworkDialog.class) {
                if (mInstance == null) {
                    mInstance = new NetworkDialog();
                }
            }
        }
        return mInstance;
    }

    public static void openNetworkSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity. Any failure, such as no app handling the
            // intent, is only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(intent);
        } catch (Exception ex) {
            Logger.d("NetworkDialog", ex);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false when there is no active network at all, and also when one exists but is
        // not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void show(Activity activity) {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(activity);

        mAlertDialogBuilder.setTitle("No Internet");
        mAlertDialogBuilder.setMessage("Please connect to internet");
        // Because it cannot be cancelled, a back press does not close it; the user has to pick one
        // of the two buttons.
        mAlertDialogBuilder.setCancelable(false);

        mAlertDialogBuilder.setPositiveButton("Network settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openNetworkSettings();
                dialog.dismiss();
            }
        });

        mAlertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = mAlertDialogBuilder.create();
        alertDialog.show();
    }
}
