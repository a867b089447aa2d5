/*
 * Static helpers used by the app's screens. They check billing and storage access, send a chosen
 * PDF path either to a PDF-to-Word task or to an error dialog, and find the fragment currently
 * shown. They also resolve a file type id and launch system intents for file picking, email,
 * sharing and video playback. The class is abstract and keeps no state beyond constant strings.
 * The intent launchers catch and log any exception instead of throwing it.
 */
package com.pridalor.anypdf.utils;

import app.docs.DocsUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.reporting.EventReporter;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.constants.AppConst;
import com.pridalor.anypdf.services.interfaces.IOnDialog;
import com.pridalor.anypdf.ui.activites.BaseActivity;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.dialogs.BaseDialog;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.billing.PridaLorBilling;
import com.pridalor.monetization.ShabbatGate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import logging.Logger;
import result.ActivityResultInfo;
import app.model.RecentFile;
import app.task.PdfToWordTask;
import prefs.PrefsHelper;

public abstract class AppUtils {
    private static final String EMAIL_TYPE = "message/rfc822";
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";
    private static final String GALAXY_STORE_URL = "https://galaxystore.samsung.com/detail/";

    /**
     * Returns true when the billing singleton is null; otherwise it defers to that instance's
     * canSellPurchases answer.
     */
    public static boolean isPurchaseAllowed() {
        PridaLorBilling instance = PridaLorBilling.get();
        return instance == null || instance.canSellPurchases();
    }

    /**
     * Access needs both the OS grant and the IN_APP_START preference to be false. On Android 11
     * (R) and later the grant checked is all-files access; on earlier versions it is the
     * WRITE_EXTERNAL_STORAGE runtime permission.
     */
    public static boolean hasStorageAccess(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager() && !PrefsHelper.getBoolean(context, AppConst.IN_APP_START);
        } else {
            return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && !PrefsHelper.getBoolean(context, AppConst.IN_APP_START);
        }
    }

    /**
     * The activity is cast without checks to MainActivity, and to BaseActivity in the dialog
     * callback. With a null activity the path is still validated, but nothing else happens.
     */
    public static void handleSelectedFile(String path, AppCompatActivity activity) {
        ActivityResultInfo resultInfo = DocsUtil.validatePdfPath(path);

        if(activity != null) {
            if (resultInfo.isValid()) {
                // A valid path starts the conversion task on that single file and then logs the
                // event name supplied by the validation result.
                new PdfToWordTask(((MainActivity) activity), ((MainActivity) activity).getNavigator(),((MainActivity) activity).getFirebaseAnalytics())
                        .execute(new File[]{new File(path)});
                ((MainActivity) activity).getFireBaseManager().logEvent(((MainActivity) activity).getFirebaseAnalytics(), resultInfo.getEventName(), "", "");

            } else {
                // The button reads CLOSE for the messages "Invalid file format" and "File is
                // corrupted", compared ignoring case, and PURCHASE for any other message. The
                // dialog text is the description view's text, a space, then the message.
                // Confirming calls checkPdfToWordFeature whichever label is shown.
                new BaseDialog().showDialog(activity.getSupportFragmentManager(), activity, true, resultInfo.getMessage().equalsIgnoreCase("Invalid file format") || resultInfo.getMessage().equalsIgnoreCase("File is corrupted") ? "CLOSE" : "PURCHASE", ((MainActivity) activity).getDescriptionView().getText().toString() + " " + resultInfo.getMessage(), new IOnDialog() {
                    @Override
                    public void onClick(boolean confirm, Dialog dialog) {
                        if (confirm) {
                            ((BaseActivity) activity).checkPdfToWordFeature();
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });

            }
        }
    }

    /**
     * A new formatter is built on each call, so the result is local time in the device's default
     * time zone on a 24-hour clock.
     */
    public static String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return simpleDateFormat.format(cal.getTime());
    }

    public static Fragment findDetailFragment(AppCompatActivity activity) {
        Fragment fg = null;
        try {
            // Pending transactions run first, so a fragment committed just before this call is
            // already attached and can be found.
            activity.getSupportFragmentManager().executePendingTransactions();
            fg = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fg != null) {
                // A child in fragment_container wins over its host. Otherwise the host found in
                // container, or null, is returned. An exception leaves the result at whatever was
                // found before it was thrown.
                Fragment frag = fg.getChildFragmentManager().findFragmentById(R.id.fragment_container);
                if(frag != null)
                    return frag;
            }
        } catch (Exception e) {
            Logger.d("AppUtils", e);
        }
        return fg;
    }

    public static int resolveId(int id, String... file) {
        return resolveIdWithFallback(null, id, file);
    }

    /**
     * Only an id of -1 is replaced, and only when at least two file strings are given and the
     * second is non-null. For example, resolveId(-1, "a", "b.pdf") returns
     * DocsUtil.detectFileType("b.pdf", null). Any other id, and -1 with a single file, comes back
     * unchanged.
     */
    public static int resolveIdWithFallback(String typeHint, int id, String... file) {
        if (id == -1 && file != null && file.length > 1 && file[1] != null) {
            EventReporter.getInstance().logItemEvent("ID_ERROR_" + "file[1]", "");
            id = DocsUtil.detectFileType(file[1], typeHint);
        }
        return id;

    }

    public static boolean containsItemNamed(ArrayList<RecentFile> list, String name) {
        for (int position = 0; position < list.size(); position++) {
            // Paths are compared case-insensitively; null entries and null paths are skipped. list
            // must not be null.
            if (list.get(position) == null || list.get(position).getPath() == null || !list.get(position).getPath().equalsIgnoreCase(name))
                continue;
            return true;
        }
        return false;
    }

    public static boolean isOnline() {
        // Returns whether the Shabbat gate's blocked window is on now.
        return ShabbatGate.isBlockedNow();
    }

    /**
     * Asks for content of any MIME type through startActivity, so no selection result comes back
     * to the calling activity.
     */
    public static void openFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        activity.startActivity(intent);
    }

    public static void sendEmail(Context context, String subject, String[] returnEmail) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType(EMAIL_TYPE);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, returnEmail);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the chooser. A failure,
            // such as no matching app, is logged and swallowed.
            Intent emailActivateAccountIntent = Intent.createChooser(emailIntent, null);
            emailActivateAccountIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailActivateAccountIntent);
        } catch (Exception e) {
            Logger.d("AppUtils", e);
        }

    }

    public static void shareAppLink(Context context, final String message) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.setAction(Intent.ACTION_SEND);
            // The message is joined directly to the Play listing address and this package name
            // with no separator added, so any space between them must come from the message
            // itself.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message + PLAY_URL + context.getPackageName());
            sharingIntent.setType("text/plain");
            context.startActivity(sharingIntent);
        } catch (Exception e) {
            Logger.d("AppUtils", e);
        }

    }

    public static void openVideoFile(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority string has to match the app's FileProvider. A file outside its
            // configured paths makes getUriForFile throw, and that exception is caught and logged
            // below.
            Uri videoURI = FileProvider.getUriForFile(context, "com.pridalor.anypdf.utils.GenericFileProvider", new File(url));
            intent.setDataAndType(videoURI, "video/*");
            // The read grant lets the receiving player open the content URI, which it could not
            // read otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.d("AppUtils", e);
        }
    }

}
