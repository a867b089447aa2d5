/*
 * Shows a full-screen loading spinner that cannot be cancelled while queued Volley requests run,
 * and lets the user abort after a delay. Each get() builds a fresh instance, and showDialog stores
 * the dismissal callback and shows the dialog only for a live MainActivityHost that allows
 * dialogs. The activity captured in onCreate is shared by the orientation helpers and the cancel
 * button: onStart locks orientation and onDestroy releases it. After 13 seconds a cancel button
 * fades in; it cancels the pending requests, clears the activity's back stack and closes the
 * dialog.
 */
package com.pridalor.anypdf.ui.dialogs;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridalor.anypdf.R;
import com.pridalor.anypdf.services.interfaces.IOnDialog;
import com.pridalor.anypdf.ui.activites.MainActivityHost;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.firebase.reporting.PridaLorReporting;

import logging.Logger;
import app.reporting.EventReporter;

public class ProgressDialog extends DialogFragment {

    private IOnDialog mIOnDialog;
    /**
     * Captured from getActivity() in onCreate and kept so that onDestroy can restore orientation
     * and the delayed cancel handler can act. It stays null until onCreate runs, and each helper
     * that uses it checks for null first.
     */
    private AppCompatActivity mActivity;

    public ProgressDialog() {

    }

    /**
     * Not a singleton: each call returns a new instance, so callers must keep the one they show.
     */
    public static ProgressDialog get() {
        return new ProgressDialog();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (AppCompatActivity) getActivity();
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparentTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.util_progress_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores sensor-driven rotation when the fragment is destroyed, undoing the lock applied
        // in onStart.
        setAuto();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Locks orientation each time the dialog starts, then stretches the window to full screen
        // so the transparent layout covers the whole activity.
        setPortrait();
        if(getDialog()!=null && getDialog().getWindow()!=null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
        if (getView() == null || getDialog() == null) {
            return;
        }

        ProgressBar progressBar = getView().findViewById(R.id.progressBar_);
        if (progressBar != null) {
            // SRC_IN tints the indeterminate drawable solid black while keeping its shape.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.BLACK));
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
        }

        FloatingActionButton cancelButton = getView().findViewById(R.id.reg_cancel_btn);
        // The button appears 13000 ms (13 s) after the view is created and fades to full opacity
        // over 1000 ms. Its click listener is attached only then, so clicks do nothing earlier.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.animate().alpha(1.0f).setDuration(1000).setInterpolator(new DecelerateInterpolator());

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels every queued request carrying either tag, whichever kind started
                        // the wait.
                        AppController.getInstance().getVolleyClient().getRequestQueue().cancelAll("TAG_MULTIPART_REQUEST");
                        AppController.getInstance().getVolleyClient().getRequestQueue().cancelAll("TAG_GET_FILE_IN_BYTES");
                        EventReporter.getInstance().logItemEvent("USER_CANCEL_PROGRESS", "");

                        AppCompatActivity activity = mActivity;
                        // If the captured activity is gone, the requests are still cancelled but
                        // the back stack and the dialog are left alone.
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the
                        // activity's back stack. dismissAllowingStateLoss then closes the dialog
                        // even if the state has already been saved.
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        dismissAllowingStateLoss();
                    }
                });
            }
        }, 13000);
    }

    private void setPortrait() {
        if (mActivity == null) {
            return;
        }
        try {
            // Devices whose resource flag marks them as wide screen are held in landscape; all
            // others are held in portrait.
            if (mActivity.getResources().getBoolean(R.bool.isWideScreen)) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
            Logger.d("ProgressDialog", ex);
        }
    }


    private void setAuto() {
        if (mActivity == null) {
            return;
        }
        try {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } catch (Exception ex) {
            Logger.d("ProgressDialog", ex);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception ex) {
            Logger.d("ProgressDialog", ex);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(ex);
            }
        }
    }

    /**
     * Always set to not cancellable, so only the delayed cancel button or the caller can close it.
     * Example: an activity that is not a MainActivityHost gets no dialog, though the callback is
     * still stored.
     */
    public void showDialog(FragmentManager fragmentManager, @Nullable AppCompatActivity activity, IOnDialog IOnDialog) {

        this.mIOnDialog = IOnDialog;
        setCancelable(false);

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (activity instanceof MainActivityHost) {
                MainActivityHost activityHost = ((MainActivityHost) activity);
                if (activityHost.canShowDialog()) {
                    show(fragmentManager, ProgressDialog.class.getCanonicalName());
                }
            }
        }

    }

}
