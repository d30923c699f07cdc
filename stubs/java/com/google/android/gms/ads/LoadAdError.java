// Stand-in for Google Mobile Ads (AdMob, play-services-ads 20): com.google.android.gms.ads.LoadAdError.
package com.google.android.gms.ads;

/**
 * Lacks the real class's getResponseInfo().
 */
public class LoadAdError extends AdError {
}
