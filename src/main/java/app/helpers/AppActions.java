/*
 * Gathers static helpers for activities: fragment lookup, a file-type fallback, and opening a PDF
 * for conversion or showing a validation dialog. It also launches outside apps through intents for
 * installs, email, sharing, video and web links. Most intent helpers catch every exception, print
 * it and report it to Crashlytics, so a failed launch leaves the screen unchanged. The
 * file-opening path casts the caller to MainActivity and BaseActivity, so the activity must be
 * both.
 */
package app.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import app.docs.DocsUtil;

import activity.BaseActivity;
import app.reporting.EventReporter;
import dialog.MessageDialogFragment;
import listeners.DialogCallback;
import result.ActivityResultInfo;
import app.model.RecentFile;
import app.task.PdfToWordTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AppActions {

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Formats the current moment as year-month-day and 24-hour time to the second, using the
     * device's default locale and time zone.
     */
    public static String currentTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return formatter.format(cal.getTime());
    }

    /**
     * Returns the child fragment shown in the main container, or the container fragment itself
     * when it has none.
     */
    public static Fragment findCurrentFragment(AppCompatActivity activity) {
        Fragment act = null;
        Fragment frag = null;

        // Pending commits run first so that a fragment committed a moment ago can already be found
        // by id.
        try {
            activity.getSupportFragmentManager().executePendingTransactions();
            act = activity.getSupportFragmentManager().findFragmentById(R.id.container);

            if (act != null) {
                frag = act.getChildFragmentManager().findFragmentById(R.id.fragment_container);
            }

            // The nested child is preferred. If the lookup throws, whatever was found before the
            // exception is returned, possibly null.
            if (frag != null) {
                act = frag;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return act;
    }

    /**
     * Only a proposedIndex of -1 with a non-null second path entry triggers the fallback. For
     * example, resolveFileIndex(-1, a, "doc.pdf") logs an error event and returns
     * detectFileType("doc.pdf", "explorer"). Any other index, such as 3, comes back unchanged, and
     * path[0] is never read.
     */
    public static int resolveFileIndex(int proposedIndex, String... path) {

        if (proposedIndex == -1) {
            if (path != null) {
                if (path.length > 1) {
                    if (path[1] != null) {
                        EventReporter.getInstance().logItemEvent("ID_ERROR_file[1]", "");
                        return DocsUtil.detectFileType(path[1], "explorer");
                    }
                }
            }
        }

        return proposedIndex;
    }

    public static void openFileOrPurchase(String path, final AppCompatActivity activity) {
        // Validation runs before the null check, so it happens even when activity is null.
        final ActivityResultInfo outValue = DocsUtil.validatePdfPath(path);

        if (activity != null) {
            // A valid path starts the conversion task on that file and logs the validation
            // result's event name through the navigator.
            if (outValue.isValid()) {
                new PdfToWordTask((MainActivity) activity, ((MainActivity) activity).getNavigator(), ((MainActivity) activity).getAnalytics())
                        .execute(new File(path));

                ((MainActivity) activity).getNavigator()
                        .logItemSelected(((MainActivity) activity).getAnalytics(), outValue.getEventName(), "", "");

            } else {
                // Invalid-format and corrupted-file messages, matched case-insensitively, get a
                // CLOSE button, and any other failure gets PURCHASE. The dialog text is the
                // description view's text, a space, then the validation message. Confirming opens
                // the file picker.
                new MessageDialogFragment().showMessage(activity.getSupportFragmentManager(),
                        activity,
                        true,
                        outValue.getMessage().equalsIgnoreCase("Invalid file format") || outValue.getMessage().equalsIgnoreCase("File is corrupted") ? "CLOSE" : "PURCHASE",
                        ((MainActivity) activity).getDescriptionView().getText().toString()
                                + " "
                                + outValue.getMessage(),
                        new DialogCallback() {

                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onResult(boolean confirm, Dialog dialog) {
                                if (confirm) ((BaseActivity) activity).showFilePicker();
                            }
                        });
            }
        }
    }

    public static void installApk(String path, AppCompatActivity activity) {
        Intent intent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = FileProvider.getUriForFile(activity, "com.pridalor.anypdf.utils.GenericFileProvider", new File(path));
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Matches names case-insensitively and skips null entries and null names. A null fileName
     * matches nothing.
     */
    public static boolean containsFileName(ArrayList<RecentFile> list, String fileName) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                if (list.get(i).getName() != null) {
                    if (list.get(i).getName().equalsIgnoreCase(fileName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns false on every day except Friday and Saturday. On Friday it is true from 14:00
     * onward, since the hour runs from 0 to 23.
     */
    public static boolean isSupportHours() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        switch (day) {
            case Calendar.FRIDAY:
                return hour > 13;
            case Calendar.SATURDAY:
                return hour < 22 || hour > 13;
        }

        return false;
    }

    public static void sendEmail(Context ctx, String shareBody, String[] emails) {
        Intent i = null;
        try {
            i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type steers the chooser toward email apps. Note that shareBody
            // goes into the subject, not the body, and the chooser has no title.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, emails);
            i.putExtra(Intent.EXTRA_SUBJECT, shareBody);

            i = Intent.createChooser(i, null);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void shareApp(Context ctx, String shareBody) {
        try {
            Intent sendIntent = new Intent();

            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            // The store link follows shareBody with no separator, so any space must already end
            // shareBody.
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
            sendIntent.setType("text/plain");
            ctx.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void openVideo(String path, Context ctx) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            // Uses the same provider authority as installApk. The read grant lets the chosen video
            // app open the content URI.
            Uri fileUri = FileProvider.getUriForFile(ctx, "com.pridalor.anypdf.utils.GenericFileProvider", new File(path));
            intent.setDataAndType(fileUri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Uri webpage = Uri.parse(url);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            // Starts nothing when no installed app can handle the URI, which avoids
            // ActivityNotFoundException.
            if (myIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(myIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Only the exception message is logged here, rather than recorded as an exception as
            // the other helpers do.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }
}
