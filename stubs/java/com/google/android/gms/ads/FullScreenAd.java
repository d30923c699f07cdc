// Stand-in for Google Mobile Ads (AdMob, play-services-ads 20): the shared part of InterstitialAd / RewardedAd / RewardedInterstitialAd.
// show() plays a whole ad in one main-thread turn after the call (as the ad screen would open): showed,
// (reward), dismissed.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void play(final OnUserEarnedRewardListener rewardListener) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
                // Unlike the real SDK, every showing earns the reward.
                if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem() {
                });
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
