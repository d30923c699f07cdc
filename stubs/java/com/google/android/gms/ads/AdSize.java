// Stand-in for Google Mobile Ads (AdMob, play-services-ads 20): com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // This stub ignores the width; the real method sizes the banner from it.
        return new AdSize();
    }
}
