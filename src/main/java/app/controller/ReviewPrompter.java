/*
 * Asks the Play in-app review API for a review once the app was first installed over 30 days ago
 * and no earlier flow has completed. The constructor checks both conditions and calls
 * requestReview. ReviewInfoListener launches the flow when the request succeeds, and
 * ReviewCompleteListener then stores SP_IN_APP_REVIEW so later constructions skip the prompt.
 */
package app.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.play.core.review.ReviewInfo;
import com.pridalor.anypdf.constants.AppConst;

import prefs.PrefsHelper;

public class ReviewPrompter {


    /**
     * All work happens here, so creating the object is what may trigger the prompt.
     */
    public ReviewPrompter(androidx.appcompat.app.AppCompatActivity activity) {
        if (isInstalledOverMonth(activity) && !PrefsHelper.getBoolean(activity, AppConst.SP_IN_APP_REVIEW)) {
            requestReview(activity);
        }

    }

    public void requestReview(final androidx.appcompat.app.AppCompatActivity activity) {
        com.google.android.play.core.review.ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(activity);
        com.google.android.gms.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new ReviewInfoListener(this, manager, activity));
    }

    public boolean isInstalledOverMonth(Context cxt) {
        try {
            // A fixed package name is looked up; if it is not installed, NameNotFoundException is
            // caught and the check returns false.
            PackageInfo pInfo = cxt.getPackageManager().getPackageInfo("com.pridalor.anypdf", 0);
            long installed = pInfo.firstInstallTime;
            // The limit is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. The 24L makes the product
            // long, since that exceeds Integer.MAX_VALUE (2,147,483,647) and would overflow as an
            // int.
            return System.currentTimeMillis() - installed > 30 * 24L * 60 * 60 * 1000;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    class ReviewInfoListener implements com.google.android.gms.tasks.OnCompleteListener<ReviewInfo> {
        private final com.google.android.play.core.review.ReviewManager manager;
        private final androidx.appcompat.app.AppCompatActivity activity;

        public ReviewInfoListener(ReviewPrompter reviewPrompter, com.google.android.play.core.review.ReviewManager manager, androidx.appcompat.app.AppCompatActivity activity) {
            this.manager = manager;
            this.activity = activity;
        }

        @Override
        public void onComplete(com.google.android.gms.tasks.Task<ReviewInfo> task) {
            // A failed request does nothing, so the flag stays unset and a later construction
            // tries again.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                com.google.android.gms.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(new ReviewCompleteListener(this));
            }
        }

        class ReviewCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<Void> {
            final ReviewInfoListener listener;

            public ReviewCompleteListener(ReviewInfoListener listener) {
                this.listener = listener;
            }

            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                // Set on any completion, success or not, so one launched flow is enough to stop
                // future prompts.
                PrefsHelper.putBoolean(listener.activity, AppConst.SP_IN_APP_REVIEW, true);
            }

        }
    }
}
