/*
 * A reusable DialogFragment that shows a body message and a labelled action button over a
 * transparent window, and reports the user's choice to an IOnDialog callback. showDialog stores
 * the callback, puts both texts into the arguments bundle, and shows the fragment only when the
 * host activity is alive, is a MainActivityHost and allows dialogs. onViewCreated later reads the
 * bundle to fill the views and attaches one click listener to both buttons; that listener forwards
 * the choice and then dismisses. Every dismissal reaches onDismiss, which notifies the same
 * callback.
 */
package com.pridalor.anypdf.ui.dialogs;

import app.docs.ViewUtils;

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
import com.pridalor.anypdf.ui.activites.MainActivityHost;
import com.pridalor.anypdf.ui.customViews.TextViewPlus;
import com.pridalor.firebase.reporting.PridaLorReporting;

import logging.Logger;

public class BaseDialog extends DialogFragment {

    private IOnDialog mIOnDialog;
    /**
     * Argument keys that showDialog writes and onViewCreated reads, so the texts survive the
     * fragment being recreated.
     */
    private static final String BODY_TEXT = "BODY_TEXT";
    private static final String BUTTON_TEXT = "BUTTON_TEXT";

    public BaseDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Clearing the window background lets the inflated layout draw its own background
            // without the default dialog frame behind it.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.util_reg_decision_layout, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Super runs first so the fragment's own removal happens, then the callback hears about
        // it. This fires for every dismissal, whether it comes from the click listener or from a
        // cancel.
        super.onDismiss(dialog);
        if (mIOnDialog != null) {
            mIOnDialog.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no text to show, so the method returns early and neither
        // button gets a listener.
        if (getView() == null || getDialog() == null || getArguments() == null) {
            return;
        }

        AppCompatImageButton mCancelButton = getView().findViewById(R.id.reg_decision_close_btn);
        CardView mOpenButton = getView().findViewById(R.id.reg_decision_open_btn);
        TextViewPlus mDescription = getView().findViewById(R.id.reg_decision_description_txt);
        TextViewPlus buttonText = getView().findViewById(R.id.reg_decision_button_txt);

        mCancelButton.setOnClickListener(mIOnClickListener);
        mOpenButton.setOnClickListener(mIOnClickListener);

        mDescription.setText(getArguments().getString(BODY_TEXT));
        // When no button label was passed, the label keeps the text the layout already had instead
        // of being set to null.
        buttonText.setText(getArguments().getString(BUTTON_TEXT) == null ? buttonText.getText() : getArguments().getString(BUTTON_TEXT));

        ViewUtils.applyElevation(mOpenButton, 18.0f);
    }

    /**
     * Both buttons share this listener, and the view id decides the outcome: the open card reports
     * true, the case with the literal id reports false, and any other id only dismisses. With no
     * callback set the switch is skipped, and the final dismiss closes the dialog whatever was
     * clicked.
     */
    private View.OnClickListener mIOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getDialog() == null) {
                return;
            }
            if (mIOnDialog != null) {
                switch (v.getId()) {
                    case R.id.reg_decision_open_btn:
                        mIOnDialog.onClick(true, getDialog());
                        break;
                    case 2131231065:
                        mIOnDialog.onClick(false, getDialog());
                        break;
                    default:
                        getDialog().dismiss();
                        break;
                }
            }
            getDialog().dismiss();
        }
    };


    public void setIOnDialog(IOnDialog IOnDialog) {
        this.mIOnDialog = IOnDialog;
    }

    /**
     * A failure in super.show, such as committing after the host saved its state, is logged and
     * reported instead of crashing; the dialog then does not appear.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception ex) {
            Logger.d("BaseDialog", ex);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(ex);
            }
        }
    }

    /**
     * Example: with a finishing activity, an activity that is not a MainActivityHost, or
     * canShowDialog returning false, the callback, arguments and cancelable flag are still set,
     * but show is never called.
     */
    public void showDialog(FragmentManager fragmentManager, @Nullable AppCompatActivity activity,
                           boolean isCancelable, String buttonText, String bodyText, IOnDialog mIOnDialog) {

        this.mIOnDialog = mIOnDialog;
        Bundle bundle = new Bundle();
        bundle.putString(BODY_TEXT, bodyText);
        bundle.putString(BUTTON_TEXT, buttonText);
        setArguments(bundle);
        setCancelable(isCancelable);

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (activity instanceof MainActivityHost) {
                MainActivityHost activityHost = ((MainActivityHost) activity);
                if (activityHost.canShowDialog()) {
                    show(fragmentManager, BaseDialog.class.getCanonicalName());
                }
            }
        }
    }


}
