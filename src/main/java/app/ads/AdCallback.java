package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import brivelin.app.lee.NewExoAct;

public class AdCallback extends FullScreenContentCallback {
    public final boolean setPlayerState;
    public final Activity act;
    public final AdManager adManager;
    public final boolean rewardFlag;

    /**
     * Resumes the player after the ad, then restarts the interval, unless this is a rewarded ad
     * with rewardBackup on.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        // The ad has been dismissed by user, so resume the player if needed and update the lastRewardTime
        if (setPlayerState && act instanceof NewExoAct)
            ((NewExoAct) act).player.setPlayWhenReady(true);
        // Here only an earned reward restarts the interval.
        if(rewardFlag && adManager.rewardBackup) return;
        // restart the interval before the next fullscreen ad
        adManager.updateLastRewardTime();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (setPlayerState && act instanceof NewExoAct)
            ((NewExoAct) act).player.setPlayWhenReady(false);
    }

    public AdCallback(AdManager adManager, boolean setPlayerState, Activity act, boolean rewardFlag) {
        this.adManager = adManager;
        this.setPlayerState = setPlayerState;
        this.act = act;
        this.rewardFlag = rewardFlag;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
