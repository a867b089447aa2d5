/*
 * Asks whether to open a file, using a transparent no-title dialog with a body text, a close
 * button and an open card. The open and cancel choices go to the dialogClickListener field of the
 * hosting MainActivityHost, which is read fresh on each event; the IOnDialog passed to showDialog
 * only hears about dismissals. showDialog stores the texts as arguments, onViewCreated fills the
 * views and attaches the buttons' listener, and onStart installs a cancel listener that calls the
 * host listener's onDestroy. That makes a cancel, such as a back press on a cancelable dialog, a
 * separate path from pressing the close button.
 */
package com.pridalor.anypdf.ui.dialogs;

import app.docs.ViewUtils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.IOnDialog;
import com.pridalor.anypdf.services.interfaces.IOnDialogClick;
import com.pridalor.anypdf.ui.activites.MainActivityHost;
import com.pridalor.anypdf.ui.customViews.TextViewPlus;
import com.pridalor.firebase.reporting.PridaLorReporting;

import logging.Logger;

public class FileOpenDialog extends DialogFragment {

    private IOnDialog mIOnDialog;
    private static final String BODY_TEXT = "BODY_TEXT";
    private static final String BUTTON_TEXT = "BUTTON_TEXT";

    public FileOpenDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparentTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.util_file_open_layout, container, false);
    }

    @Override
    public void onStart() {
        // The listener is set in onStart because the Dialog object exists by then. It runs only
        // when the dialog is cancelled, not when a button is clicked.
        super.onStart();
        if (getDialog() != null) {
            getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                @SuppressLint("NewApi")
                public void onCancel(DialogInterface dialog) {
                    if (getActivity() != null) {
                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        if (activity != null) {
                            // Assumes the hosting activity is a MainActivityHost. The listener is
                            // read at cancel time, so whichever listener the host holds at that
                            // moment is the one called.
                            IOnDialogClick listener = ((MainActivityHost) activity).dialogClickListener;
                            if (listener != null) {
                                listener.onDestroy();
                            }
                        }
                    }
                }
            });
        }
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
        // showDialog must have set the arguments before the fragment is added, because they are
        // read below without a null check.
        if (getView() == null || getDialog() == null || getDialog().getWindow() == null || getActivity() == null) {
            return;
        }

        AppCompatImageButton mCancelButton = getView().findViewById(R.id.reg_decision_close_btn);
        CardView mOpenButton = getView().findViewById(R.id.reg_decision_open_btn);
        TextViewPlus mDescription = getView().findViewById(R.id.reg_decision_description_txt);
        TextViewPlus buttonText = getView().findViewById(R.id.reg_decision_button_txt);

        mCancelButton.setOnClickListener(mIOnClickListener);
        mOpenButton.setOnClickListener(mIOnClickListener);

        mDescription.setText(getArguments().getString(BODY_TEXT));
        // A null button label leaves the layout's default text in place.
        buttonText.setText(getArguments().getString(BUTTON_TEXT) == null ? buttonText.getText() : getArguments().getString(BUTTON_TEXT));

        ViewUtils.applyElevation(mOpenButton, 18.0f);
    }

    /**
     * The open card calls onOpen, which leaves the dialog showing. The case with the literal id
     * calls onCancel, which reports false and then dismisses. Any other id only dismisses.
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
     * Hands the live Dialog to the host listener with true. Nothing here dismisses it, so closing
     * is left to whoever handles the click.
     */
    private void onOpen() {
        if (getActivity() != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                IOnDialogClick listener = ((MainActivityHost) activity).dialogClickListener;
                if(listener!=null){
                    listener.onDialogClick(true, getDialog());
                }
            }
        }
    }

    /**
     * Reports false to the host listener and then dismisses. The dismiss sits inside the activity
     * check, so with no activity attached the dialog stays up.
     */
    private void onCancel() {
        if (getActivity() != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                IOnDialogClick listener = ((MainActivityHost) activity).dialogClickListener;
                if(listener!=null){
                    listener.onDialogClick(false, getDialog());
                }
            }
            getDialog().dismiss();
        }
    }


    public void setIOnDialog(IOnDialog IOnDialog) {
        this.mIOnDialog = IOnDialog;
    }

    /**
     * A failure in super.show is logged and reported instead of crashing the caller; the dialog
     * then does not appear.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception ex) {
            Logger.d("FileOpenDialog", ex);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(ex);
            }
        }
    }

    /**
     * Unlike BaseDialog, this does no null or lifecycle check on activity, so it must be a
     * non-null MainActivityHost. Example: if canShowDialog returns false, the callback and
     * arguments are stored but show is never called.
     */
    public void showDialog(FragmentManager fragmentManager, AppCompatActivity activity,
                           boolean isCancelable, String buttonText, String bodyText, IOnDialog mIOnDialog) {

        this.mIOnDialog = mIOnDialog;
        Bundle bundle = new Bundle();
        bundle.putString(BODY_TEXT, bodyText);
        bundle.putString(BUTTON_TEXT, buttonText);
        setArguments(bundle);
        setCancelable(isCancelable);

        MainActivityHost activityHost = ((MainActivityHost) activity);
        if (activityHost.canShowDialog()) {
            show(fragmentManager, FileOpenDialog.class.getCanonicalName());
        }
    }


}
