// Stand-in for Google Mobile Ads (AdMob, play-services-ads 20): com.google.android.gms.ads.AdLoadCallback.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Answers the load on the main thread: the ad when MobileAds.fill is set, else "no fill". */
    public static <T> void answer(final AdLoadCallback<T> callback, final T ad) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.fill) callback.onAdLoaded(ad);
                else callback.onAdFailedToLoad(MobileAds.noFill());
            }
        });
    }
}
