// Stand-in for Play Core's ReviewManagerFactory (Play review is a Google service, not rebuilt here):
// a review flow is granted where the Play Store app (com.android.vending) is installed, else the
// request fails; a granted flow always completes, as Play never tells whether a review was left.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(final Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    return new Task<ReviewInfo>(true, new ReviewInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    return new Task<ReviewInfo>(false, null);
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<Void>(true, null);
            }
        };
    }
}
