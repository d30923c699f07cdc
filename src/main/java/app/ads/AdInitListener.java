/*
 * Runs once the Mobile Ads SDK finishes initializing. It loads the banner it was given, if there
 * is one, and then asks the shared AdManager to preload one interstitial, one rewarded and one
 * rewarded-interstitial ad.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdInitListener implements OnInitializationCompleteListener {
    public final AdView adView;
    public final Activity activity;

    public AdInitListener(AdView view, Activity activity) {
        this.adView = view;
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // AdManager.init passes a rect-tagged view here; a null view skips the banner step.
        if (adView != null) {
            AdManager.loadBanner(activity, adView);
        }
        //pre-load the fullscreen ads
        AdManager.instance.loadInterstitial(activity);
        AdManager.instance.loadRewarded(activity);
        AdManager.instance.loadRewardedInterstitial(activity);
    }
}
