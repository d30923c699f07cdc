/*
 * When the held points reach App.rewardMilestone, it deducts that amount, saves the new total with
 * the current time, updates settings item 8 and reports success; otherwise it reports that points
 * are too few.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;

import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;

public class RedeemClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int points;
    public final SettingsAdapter presenter;

    public RedeemClickListener(int points, Context context, SettingsAdapter presenter) {
        this.points = points;
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String message = null;
        if (points >= App.rewardMilestone) {
            int newPoints = points - App.rewardMilestone;
            RewardManager.saveRewardState(context, newPoints, System.currentTimeMillis(), true);
            presenter.updateItemText("Rewards Collected : " + newPoints, 8);
            // Minutes shown are App.rewardDuration in milliseconds divided by 60000; for example,
            // 1800000 ms reads as 30.
            message = "Points successfully redeemed. Please close the app and re-open it to enjoy a seamless ads free experience for " + (App.rewardDuration / 1000 / 60) + " mins.";
        } else {
            message = "Accumulated reward points is not sufficient enough for redemption. Please collect more points.";
        }
        DialogHelper.showCustomTextDialog(context, "Message", message);

    }
}
