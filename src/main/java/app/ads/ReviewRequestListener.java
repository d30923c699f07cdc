package app.ads;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import brivelin.app.lee.DialogHelper;

/**
 * Completion of RewardManager's review request: when Play answers with a ReviewInfo, the review
 * flow is launched and the time is stored under prefKey, so the next request waits a full interval.
 */
public class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager reviewManager;
    public final Activity activity;
    public final String prefKey;

    public ReviewRequestListener(ReviewManager reviewManager, Activity activity, String prefKey) {
        this.reviewManager = reviewManager;
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // A failed request stores nothing, so the next request is not held back by the interval.
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(activity, task.getResult());
            // The time is saved as soon as the flow is launched, without waiting for its result,
            // as a decimal string of epoch milliseconds.
            DialogHelper.stringPreference(activity, prefKey, String.valueOf(System.currentTimeMillis()));
        }
    }
}
