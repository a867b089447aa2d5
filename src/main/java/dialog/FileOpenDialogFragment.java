/*
 * Shows a confirm-style dialog whose body and button texts travel through the fragment's arguments
 * bundle: showDialog stores them and onViewCreated reads them back. The caller's DialogCallback
 * only hears about dismissal. Button presses and cancellation go to the hosting BaseActivity's
 * dialogListener instead. The confirm button reports true but leaves the dialog open unless that
 * listener dismisses the Dialog it is handed, while the close button reports false and then
 * dismisses. Errors thrown while showing are printed and recorded rather than rethrown.
 */
package dialog;

import listeners.ActionListener;
import listeners.DialogCallback;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import activity.BaseActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.customViews.TextViewPlus;

public class FileOpenDialogFragment extends DialogFragment {
    /**
     * Kept only in memory, unlike the texts in the arguments bundle, so an instance rebuilt by the
     * framework has it null and onDismiss then reports nothing.
     */
    private DialogCallback listener;

    /**
     * The activity must be a BaseActivity or the cast below throws ClassCastException. Arguments
     * are set before show so they exist by the time onViewCreated reads them.
     */
    public void showDialog(FragmentManager fragmentManager, AppCompatActivity activity, boolean isCancelable, String buttonText, String bodyText, DialogCallback dialogCallBack) {
        listener = dialogCallBack;
        Bundle bundle = new Bundle();
        bundle.putString("BODY_TEXT", bodyText);
        bundle.putString("BUTTON_TEXT", buttonText);
        setArguments(bundle);
        setCancelable(isCancelable);
        // When the activity is not resumed the dialog is not shown at all, and no callback ever
        // fires for this call.
        if (((BaseActivity) activity).isActivityResumed()) {
            show(fragmentManager, FileOpenDialogFragment.class.getCanonicalName());
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the look comes from the app's DS style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // On older platforms the title must be removed before content is set, which is why it
            // happens here rather than after inflation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // A transparent window background leaves only the inflated layout's own shapes
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_file_open, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including the close button and cancellation, so
        // the DialogCallback hears each of them once.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // Cancellation, from back or an outside tap when cancelable, is reported as onCancel
            // to the activity's dialogListener rather than to the DialogCallback.
            getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @SuppressLint("NewApi")
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() != null) {
                        AppCompatActivity dialogActivity = (AppCompatActivity) getActivity();
                        if (dialogActivity != null) {
                            ActionListener d = ((BaseActivity) dialogActivity).dialogListener;
                            if (d != null) {
                                d.onCancel();
                            }

                        }
                    }
                }
            });
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null && getDialog() != null && getDialog().getWindow() != null && getActivity() != null) {
            ImageButton closeBtn = getView().findViewById(R.id.ib_close);
            CardView okayBtn = getView().findViewById(R.id.cv_bottom_btn);
            TextView mainTV = getView().findViewById(R.id.tv_main_text);
            TextViewPlus okLabel = getView().findViewById(R.id.tv_bottom_btn);
            closeBtn.setOnClickListener(clickListener);
            okayBtn.setOnClickListener(clickListener);
            mainTV.setText(getArguments().getString("BODY_TEXT"));
            // A null button text keeps whatever label the layout already defines.
            okLabel.setText(getArguments().getString("BUTTON_TEXT") != null ? getArguments().getString("BUTTON_TEXT") : okLabel.getText());
            ViewCompat.setElevation(okayBtn, 18);
        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getDialog() != null) {
                // Dispatches on the clicked view's id; the two buttons share this one listener.
                switch (v.getId()) {
                    case R.id.cv_bottom_btn:
                        onConfirmClicked();
                        break;
                    case R.id.ib_close:
                        onCloseClicked();
                        break;
                    default:
                        getDialog().dismiss();
                        break;
                }

            }
        }
    };

    /**
     * Reports false to the activity listener while the dialog is still showing, then dismisses,
     * which in turn triggers onDismiss and the DialogCallback. Nothing happens once the fragment
     * is detached from its activity.
     */
    private void onCloseClicked() {
        if (getActivity() != null) {
            AppCompatActivity dialogActivity = (AppCompatActivity) getActivity();
            if (dialogActivity != null) {
                ActionListener d = ((BaseActivity) dialogActivity).dialogListener;
                if (d != null) {
                    d.onResult(false, getDialog());
                }
            }

            getDialog().dismiss();
        }
    }

    /**
     * Reports true but does not dismiss; closing after a confirm is left to whoever handles
     * onResult.
     */
    private void onConfirmClicked() {
        if (getActivity() != null) {

            AppCompatActivity dialogActivity = (AppCompatActivity) getActivity();
            if (dialogActivity != null) {
                ActionListener d = ((BaseActivity) dialogActivity).dialogListener;
                if (d != null) {
                    d.onResult(true, getDialog());
                }

            }
        }
    }

    /**
     * Showing can throw, for example after the activity has saved its state. The error is printed
     * and sent to Crashlytics, and the dialog simply does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
