/*
 * Prompts for a document password in a transparent dialog with a text field, a close button and an
 * open card, and passes the answer up to the enclosing fragment. showDialog fills the arguments
 * with a fixed prompt and the button label. It shows the fragment only while the activity is alive
 * and the manager's state is not yet saved, and returns whether it called show. onViewCreated
 * focuses the field and brings up the keyboard. After that, the open card and the keyboard's Done
 * key report true and the close path reports false, each passing the live Dialog. The IOnDialog
 * given to showDialog is told only about dismissal.
 */
package com.pridalor.anypdf.ui.dialogs;

import app.explorer.PdfRendererFragment;
import app.explorer.PdfViewFragment;

import app.helpers.KeyboardUtils;

import app.docs.ViewUtils;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.IOnDialog;
import com.pridalor.anypdf.services.interfaces.IOnDialogClick;
import com.pridalor.anypdf.ui.customViews.TextViewPlus;
import com.pridalor.firebase.reporting.PridaLorReporting;

import logging.Logger;

/**
 * Password prompt. Clicks and the IME Done action go to the parent PdfRendererFragment's
 * dialogClickListener (or PdfViewFragment's passwordListener). That works only when the dialog was
 * added through that fragment's child FragmentManager, so getParentFragment() finds it.
 */
public class PasswordDialog extends DialogFragment {

    private IOnDialog mIOnDialog;
    private static final String BODY_TEXT = "BODY_TEXT";
    private static final String BUTTON_TEXT = "BUTTON_TEXT";

    public PasswordDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparentTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.util_password_layout, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mIOnDialog != null) {
            mIOnDialog.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early if the fragment has no view, dialog window or activity yet, leaving the
        // field unfocused and the buttons without listeners.
        if (getView() == null || getDialog() == null || getDialog().getWindow() == null || getActivity() == null) {
            return;
        }

        AppCompatImageButton mCancelButton = getView().findViewById(R.id.reg_decision_close_btn);
        CardView mOpenButton = getView().findViewById(R.id.reg_decision_open_btn);
        TextViewPlus mDescription = getView().findViewById(R.id.reg_decision_description_txt);
        TextViewPlus buttonText = getView().findViewById(R.id.reg_decision_button_txt);
        AppCompatEditText passwordText = getView().findViewById(R.id.password_edittext);

        // The field takes focus first so the keyboard opened next types into it.
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard when it gains focus.
        passwordText.requestFocus();
        KeyboardUtils.toggleSoftInput2((AppCompatActivity) getActivity());
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mCancelButton.setOnClickListener(mIOnClickListener);
        mOpenButton.setOnClickListener(mIOnClickListener);

        // showDialog always puts the same fixed prompt under BODY_TEXT, so this text does not vary
        // between calls.
        mDescription.setText(getArguments().getString(BODY_TEXT));
        buttonText.setText(getArguments().getString(BUTTON_TEXT) == null ? buttonText.getText() : getArguments().getString(BUTTON_TEXT));

        ViewUtils.applyElevation(mOpenButton, 18.0f);


        // Done is handled like tapping the open card. Each parent type is checked separately, and
        // the one that matches gets true along with the dialog. Returning false lets the editor
        // carry on with its default handling of the action.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (getParentFragment() != null && getParentFragment() instanceof PdfRendererFragment) {
                        IOnDialogClick listener = ((PdfRendererFragment) getParentFragment()).dialogClickListener;
                        if (listener != null) {
                            listener.onDialogClick(true, getDialog());
                        }
                    }
                    if (getParentFragment() instanceof PdfViewFragment) {
                        ((PdfViewFragment) getParentFragment()).passwordListener.onResult(true, getDialog());
                    }
                }
                return false;
            }
        });

    }

    /**
     * The open card calls onOpen, which keeps the dialog up. The case with the literal id calls
     * onCancel, which reports false and then closes it. Any other id only dismisses.
     */
    private View.OnClickListener mIOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getDialog() == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.reg_decision_open_btn:
                    onOpen();
                    break;
                case 2131231065:
                    onCancel();
                    break;
                default:
                    getDialog().dismiss();
                    break;
            }
        }
    };

    /**
     * Reports false first, then posts the keyboard hiding and the dismissal to the main looper so
     * they run after the current click handling finishes. The checks inside the Runnable skip that
     * work if the fragment lost its dialog, view or activity in the meantime.
     */
    private void onCancel() {
        if (getParentFragment() != null && getParentFragment() instanceof PdfRendererFragment) {
            IOnDialogClick listener = ((PdfRendererFragment) getParentFragment()).dialogClickListener;
            if (listener != null) {
                listener.onDialogClick(false, getDialog());
            }
        }
        if (getParentFragment() instanceof PdfViewFragment) {
            ((PdfViewFragment) getParentFragment()).passwordListener.onResult(false, getDialog());
        }
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (getDialog() == null || getDialog().getWindow() == null || getView() == null || getActivity() == null) {
                    return;
                }
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                KeyboardUtils.hideSoftInput(getActivity(), getView());
                getDialog().dismiss();
            }
        });


    }

    /**
     * Reports true but does not dismiss, so the dialog stays showing until the receiver closes it.
     */
    private void onOpen() {
        if (getParentFragment() != null && getParentFragment() instanceof PdfRendererFragment) {
            IOnDialogClick listener = ((PdfRendererFragment) getParentFragment()).dialogClickListener;
            if (listener != null) {
                listener.onDialogClick(true, getDialog());
            }
        }
        if (getParentFragment() instanceof PdfViewFragment) {
            ((PdfViewFragment) getParentFragment()).passwordListener.onResult(true, getDialog());
        }
    }


    public void setIOnDialog(IOnDialog IOnDialog) {
        this.mIOnDialog = IOnDialog;
    }

    /**
     * A failure in super.show is logged and reported instead of crashing; the dialog then does not
     * appear.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception ex) {
            Logger.d("PasswordDialog", ex);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(ex);
            }
        }
    }

    /**
     * Returns true as soon as show has been called, even though show swallows its own exceptions.
     * Example: a live activity with a manager whose state is not saved returns true. A finishing
     * activity, or a manager that has saved its state, returns false with nothing shown, though
     * the callback and arguments are already set.
     */
    public boolean showDialog(FragmentManager fragmentManager, @Nullable AppCompatActivity activity,
                           boolean isCancelable, String buttonText, String bodyText, IOnDialog mIOnDialog) {

        this.mIOnDialog = mIOnDialog;
        Bundle bundle = new Bundle();
        bundle.putString(BODY_TEXT, "ENTER PASSWORD");
        bundle.putString(BUTTON_TEXT, buttonText);
        setArguments(bundle);
        setCancelable(isCancelable);

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if(!fragmentManager.isStateSaved()){
                show(fragmentManager, PasswordDialog.class.getCanonicalName());
                return true;
            }
        }
        return false;
    }


}
