// Stand-in for Google Mobile Ads (AdMob, play-services-ads 20): com.google.android.gms.ads.AdError.
package com.google.android.gms.ads;

/**
 * This stub has no members; the real AdError has a code, a message and a domain.
 */
public class AdError {
}
