// Stand-in for Google Mobile Ads (AdMob, play-services-ads 20): com.google.android.gms.ads.MobileAds.
// No ad network is reachable here: initialize answers at once (on the main thread) and every ad load
// answers "no fill" unless a test itself sets fill = true.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Stand-in switch: loads fill only when a test sets this. */
    public static boolean fill = false;

    /**
     * The context goes unused here; the real SDK uses it.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static LoadAdError noFill() {
        return new LoadAdError();
    }
}
