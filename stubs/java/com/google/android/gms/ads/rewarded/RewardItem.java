// Stand-in for Google Mobile Ads (AdMob, play-services-ads 20): com.google.android.gms.ads.rewarded.RewardItem.
package com.google.android.gms.ads.rewarded;

/**
 * Empty, unlike the real RewardItem with getAmount() and getType().
 */
public interface RewardItem {
}
