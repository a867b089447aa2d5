package app.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.play.core.review.ReviewInfo;
import com.pridalor.anypdf.constants.AppConst;

import prefs.PrefsHelper;

public class ReviewPrompter {


    public ReviewPrompter(androidx.appcompat.app.e_2 activity) {
        if (isInstalledOverMonth(activity) && !PrefsHelper.getBoolean(activity, AppConst.SP_IN_APP_REVIEW)) {
            requestReview(activity);
        }

    }

    public void requestReview(final androidx.appcompat.app.e_2 activity) {
        h6.b_2 manager = com.google.android.play.core.review.a_2.a(activity);
        k6.e_2<ReviewInfo> request = manager.b();
        request.a(new ReviewInfoListener(this, manager, activity));
    }

    public boolean isInstalledOverMonth(Context cxt) {
        try {
            PackageInfo pInfo = cxt.getPackageManager().getPackageInfo("com.pridalor.anypdf", 0);
            long installed = pInfo.firstInstallTime;
            return System.currentTimeMillis() - installed > 30 * 24L * 60 * 60 * 1000;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    class ReviewInfoListener implements k6.a_2<ReviewInfo> {
        private final h6.b_2 manager;
        private final androidx.appcompat.app.e_2 activity;

        public ReviewInfoListener(ReviewPrompter reviewPrompter, h6.b_2 manager, androidx.appcompat.app.e_2 activity) {
            this.manager = manager;
            this.activity = activity;
        }

        @Override
        public void a(k6.e_2<ReviewInfo> task) {
            if (task.g()) {
                ReviewInfo reviewInfo = task.e();
                k6.e_2<Void> flow = manager.a(activity, reviewInfo);
                flow.a(new ReviewCompleteListener(this));
            }
        }

        class ReviewCompleteListener implements k6.a_2<Void> {
            final ReviewInfoListener listener;

            public ReviewCompleteListener(ReviewInfoListener listener) {
                this.listener = listener;
            }

            @Override
            public void a(k6.e_2<Void> task) {
                PrefsHelper.putBoolean(listener.activity, AppConst.SP_IN_APP_REVIEW, true);
            }

        }
    }
}
