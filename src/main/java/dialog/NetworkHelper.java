/*
 * Provides one shared NetworkHelper instance for connectivity checks. It answers whether a
 * connected network exists and opens the system wireless settings, both through the application
 * context. It can also put up a non-cancelable alert that sends the user to those settings.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.pridalor.anypdf.ui.global.AppController;

public class NetworkHelper {

    /**
     * volatile makes the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile NetworkHelper instance;

    public static NetworkHelper getInstance() {
        // The unlocked check avoids synchronizing on every call once the instance exists. The
        // second check inside the lock stops two racing threads from each constructing one.
        if (instance == null) {
            synchronized (NetworkHelper.class) {
                if (instance == null) {
                    instance = new NetworkHelper();
                }
            }
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        // Uses the application context, so callers need no activity.
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false both when there is no active network and when one exists but is not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void openNetworkSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // Starting an activity from a non-activity context requires the NEW_TASK flag. Any
            // failure, such as no activity handling the intent, is printed and swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNoInternetDialog(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet");
        // Not cancelable, so only the two buttons can close it.
        builder.setMessage("Please connect to internet")
                .setCancelable(false)
                .setPositiveButton("Network settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open network settings
                        openNetworkSettings();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // No cancel listener is set here, so cancelling just closes the alert.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
