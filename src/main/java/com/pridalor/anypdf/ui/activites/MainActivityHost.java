package com.pridalor.anypdf.ui.activites;

/**
 * The host that the app's dialogs show on: they read its dialogClickListener and show only while
 * it can take a dialog.
 */
public abstract class MainActivityHost extends BaseActivity {

    /**
     * True while the activity is resumed and not finishing, so a dialog commit cannot fail.
     */
    public boolean canShowDialog() {
        return isActivityResumed() && !isFinishing();
    }
}
