/*
 * Shows a message dialog with a body text and one confirm button. The texts pass through the
 * arguments bundle from showMessage to onViewCreated. The caller's DialogCallback receives both
 * the button result and dismissal, and every click on a button closes the dialog afterwards. It
 * uses no custom style and no cancel listener, so cancellation reaches the caller only through
 * onDismiss.
 */
package dialog;

import listeners.DialogCallback;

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

public class MessageDialogFragment extends DialogFragment {
    /**
     * Held only in memory; an instance recreated by the framework has it null, so clicks then just
     * dismiss and no result is reported.
     */
    private DialogCallback listener;

    public void showMessage(FragmentManager fragmentManager, AppCompatActivity activity, boolean isCancelable, String buttonText, String bodyText, DialogCallback listener) {
        this.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("BODY_TEXT", bodyText);
        bundle.putString("BUTTON_TEXT", buttonText);
        setArguments(bundle);
        setCancelable(isCancelable);
        // Requires a BaseActivity; a non-resumed activity means the dialog is skipped and the
        // listener is never called.
        if (((BaseActivity) activity).isActivityResumed()) {
            show(fragmentManager, MessageDialogFragment.class.getCanonicalName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_fragment, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the views stay unbound: the buttons get no click listener and the
        // label texts are not filled in.
        if (getView() != null && getDialog() != null && getArguments() != null) {
            ImageButton closeBtn = getView().findViewById(R.id.ib_close);
            CardView okayBtn = getView().findViewById(R.id.cv_bottom_btn);
            TextView mainTV = getView().findViewById(R.id.tv_main_text);
            TextViewPlus okLabel = getView().findViewById(R.id.tv_bottom_btn);
            closeBtn.setOnClickListener(clickListener);
            okayBtn.setOnClickListener(clickListener);
            mainTV.setText(getArguments().getString("BODY_TEXT"));
            // Falls back to the layout's own label when no button text was given.
            okLabel.setText(getArguments().getString("BUTTON_TEXT") != null ? getArguments().getString("BUTTON_TEXT") : okLabel.getText());
            ViewCompat.setElevation(okayBtn, 18);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getDialog() != null) {
                // The result is delivered before dismissal, so the listener receives a dialog that
                // is still showing.
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.cv_bottom_btn:
                            listener.onResult(true, getDialog());
                            break;
                        case R.id.ib_close:
                            listener.onResult(false, getDialog());
                            break;
                        default:
                            getDialog().dismiss();
                            break;
                    }
                }
                // Runs after whichever branch was taken, and also when no listener is set, so both
                // buttons always close the dialog.
                getDialog().dismiss();
            }
        }
    };

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Failures such as showing after state save are printed and recorded to Crashlytics
            // instead of crashing.
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
