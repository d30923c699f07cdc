/*
 * Holds the ad configuration and one cached ad of each fullscreen kind, shared through the static
 * instance that init creates once from a JSON config. showAds is the entry point screens call: it
 * loads the banner, then, once more than intervalMillis has passed since lastRewardTime, shows
 * either the pending sureshot ad or the next type in the rotation, and finally refills every empty
 * slot. Each show method hands out its cached ad once and clears the slot. AdCallback and the
 * reward listeners restart the interval through updateLastRewardTime.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//the fullscreen ad will not be shown unless the interval is passed [both check and save]

public class AdManager {
    public static String bannerId;
    public static String rectBannerId;
    public static String interstitialId;
    public static String rewardedId;
    public static String rewardedInterstitialId;
    /**
     * Single shared manager; it stays null until init runs, and showAds returns at once while it
     * is null.
     */
    public static AdManager instance = null;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Static and shared by every caller; it starts at 0, so the first interval check after launch
     * passes (now minus 0 is far above the 300000 ms default).
     */
    public static long lastRewardTime;
    public long intervalMillis = 5 * 60 * 1000;//interval between fullscreen ad shows in milliseconds
    public boolean showOnWebOpen;
    public boolean showOnWebNav;
    /**
     * Expected values are "reward", "reward_inter" and "inter", and showAds clears it once such an
     * ad is shown; any other non-null value matches no branch and also keeps the rotation branch
     * from running.
     */
    public String sureshotType = null;//it contains the active sureshot ad type
    /**
     * Taken in turn by showAds; init replaces it with the "fullscreen_ads" array when that key is
     * present.
     */
    public String[] fullscreenOrder = {"inter", "inter"};
    /**
     * When true, a reward sureshot with no loaded ad falls back to an interstitial, and AdCallback
     * leaves the timer alone when a reward ad is dismissed.
     */
    public boolean rewardBackup = false;
    public int adIndex = 0;

    /**
     * Only the first call with a non-null activity takes effect. instance is assigned before
     * MobileAds.initialize, so AdInitListener can already use it when initialization completes.
     */
    public static void init(MainActivity activity, JSONObject initObj) {
        //if already initialized, just return so that it won't happen again
        if (instance != null || activity == null) return;

        // A null fallback makes absent keys read as null, which the checks below use to keep the
        // current static IDs.
        String bannerId = initObj.optString("banner_id", null);
        String rectBannerId = initObj.optString("rect_banner_id", null);
        String interstitialId = initObj.optString("inter_id", null);
        String rewardId = initObj.optString("reward_id", null);
        String rewardedInterstitialId = initObj.optString("reward_inter_id", null);
        boolean rewardBackup = initObj.optBoolean("reward_backup", false);
        String sureshotType = initObj.optString("fullscreen_sureshot", null);
        String intervalMs = initObj.optString("fullscreen_interval", null);
        JSONArray fullscreenOrderArray = initObj.optJSONArray("fullscreen_ads");

        instance = new AdManager();

        //if any of the ID is not null, it will be replaced otherwise it's default values will be used
        if (bannerId != null) AdManager.bannerId = bannerId;
        if (rectBannerId != null) AdManager.rectBannerId = rectBannerId;
        if (interstitialId != null) AdManager.interstitialId = interstitialId;
        if (rewardId != null) AdManager.rewardedId = rewardId;
        if (rewardedInterstitialId != null)
            AdManager.rewardedInterstitialId = rewardedInterstitialId;
        instance.rewardBackup = rewardBackup;
        instance.sureshotType = sureshotType;
        // A missing or non-numeric "fullscreen_interval" keeps the default interval.
        try {
            instance.intervalMillis = Long.parseLong(intervalMs);
        } catch (NumberFormatException ignored) {
        }
        // Elements are read with optString, so non-string entries become their string form; an
        // empty array leaves fullscreenOrder empty, which turns the rotation off in showAds.
        if (fullscreenOrderArray != null) {
            ArrayList<String> tempList = new ArrayList<>();
            for (int i = 0; i < fullscreenOrderArray.length(); i++) {
                tempList.add(fullscreenOrderArray.optString(i));
            }
            instance.fullscreenOrder = tempList.toArray(new String[0]);
        }

        initObj.optBoolean("show_ads_exo", false);
        instance.showOnWebOpen = initObj.optBoolean("web_open_show", false);
        instance.showOnWebNav = initObj.optBoolean("web_nav_show", false);
        // A missing key reads as false, so the remove-ads menu item is shown whenever
        // PurchaseHelper.sku is set, unless "remove_purchase" is true.
        boolean removePurchased = initObj.optBoolean("remove_purchase");
        if (!removePurchased && PurchaseHelper.sku != null)
            activity.removeAdsItem.setVisible(true);

        // The "rect" tag makes loadBanner use rectBannerId and a 300x250 dp minimum container once
        // the SDK is ready.
        AdView rectAdView = new AdView(activity);
        rectAdView.setTag("rect");
        MobileAds.initialize(activity, new AdInitListener(rectAdView, activity));
    }

    //universal for banner and fullscreen both
    public static void showAds(Activity activity, AdView adView, boolean setPlayerState) {
        if (AdManager.instance == null) return;

        if (adView != null) {//show ad view only if it is there
            loadBanner(activity, adView);
        }

        //here decide whether to show fullscreen ads or not
        AdManager adManager = AdManager.instance;
        // The sureshot takes precedence over the rotation, and both need more than intervalMillis
        // since lastRewardTime. If the chosen ad isn't loaded, sureshotType stays set and is tried
        // again on a later call.
        if (adManager.sureshotType != null && (System.currentTimeMillis() - lastRewardTime) > adManager.intervalMillis) {//show sureshot
            if (adManager.sureshotType.equals("reward")) {
                if (adManager.showRewarded(activity, setPlayerState)) {
                    adManager.sureshotType = null;//the sureshot ad is shown, don't force it again
                } else if (adManager.rewardBackup && adManager.showInterstitial(activity, setPlayerState)) {
                    adManager.sureshotType = null;
                }
            } else if (adManager.sureshotType.equals("reward_inter")) {
                if (adManager.showRewardedInterstitial(activity, setPlayerState)) {
                    adManager.sureshotType = null;//the sureshot ad is shown, don't force it again
                } else if (adManager.rewardBackup && adManager.showInterstitial(activity, setPlayerState)) {
                    adManager.sureshotType = null;
                }
            } else if (adManager.sureshotType.equals("inter")) {
                if (adManager.showInterstitial(activity, setPlayerState)) {
                    adManager.sureshotType = null;
                }
            }
        } else if (adManager.fullscreenOrder.length > 0 && (System.currentTimeMillis() - lastRewardTime) > adManager.intervalMillis) {
            //now take turn
            if (adManager.adIndex >= adManager.fullscreenOrder.length)
                adManager.adIndex = 0;

            // The index advances even when the chosen ad isn't loaded or the type is unrecognised,
            // so that turn is skipped. With the order {"inter","reward"}, calls give inter, then
            // reward, then adIndex 2 wraps to 0 and inter comes again.
            String type = adManager.fullscreenOrder[adManager.adIndex++];
            if (type.equals("inter")) {
                adManager.showInterstitial(activity, setPlayerState);
            } else if (type.equals("reward")) {
                adManager.showRewarded(activity, setPlayerState);
            } else if (type.equals("reward_inter")) {
                adManager.showRewardedInterstitial(activity, setPlayerState);
            }
        }

        //load other fullscreens after the choosen one is shown
        //load other fullscreen only if the id is set
        adManager.loadInterstitial(activity);
        adManager.loadRewarded(activity);
        adManager.loadRewardedInterstitial(activity);
    }

    /**
     * The view's tag picks the unit ID and size. "rect" uses rectBannerId, "adaptive" uses
     * bannerId with an anchored adaptive size, and any other tag uses bannerId. Every non-adaptive
     * tag gets MEDIUM_RECTANGLE.
     */
    public static void loadBanner(final Activity activity, final AdView adView) {
        if (activity.isFinishing()) return;//don't load banner if the activity is closed already
        activity.findViewById(R.id.ads_container_parent).setVisibility(View.VISIBLE);//make the parent view visible

        final RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.ads_container);

        String tag = (String) adView.getTag();//will return ad banner type
        String adId = bannerId;

        if (tag.equals("rect")) {
            adId = rectBannerId;
            // Converted with the system display density, so 250 dp at density 2.0 gives 500 px.
            int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, Resources.getSystem().getDisplayMetrics());
            int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, Resources.getSystem().getDisplayMetrics());
            container.setMinimumHeight(minHeight);
            container.setMinimumWidth(minWidth);
        }

        adView.setAdUnitId(adId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdLoaded() {
                // The placeholder text stays until an ad actually loads; a failed load leaves it
                // showing.
                container.findViewById(R.id.app_ads_text).setVisibility(View.GONE);
            }
        });
        container.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize size;
        if (tag.equals("adaptive")) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Adaptive sizes take the width in dp: 1080 px at density 2.75 gives 392.7, which the
            // cast truncates to 392.
            int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } else {
            size = AdSize.MEDIUM_RECTANGLE;
        }
        adView.setAdSize(size);
        adView.loadAd(adRequest);
    }

    /**
     * The slot is cleared right after show, so the ad is never shown twice and loadInterstitial
     * can fetch a replacement. A false return tells showAds that nothing was loaded, so it keeps
     * the sureshot pending or tries the backup.
     */
    public boolean showInterstitial(final Activity activity, boolean setPlayerState) {
        if (interstitialAd != null) {
            // The callback is set before show so it receives the showed and dismissed events. The
            // false reward flag means dismissal always restarts the interval.
            interstitialAd.setFullScreenContentCallback(new AdCallback(this, setPlayerState, activity, false));
            interstitialAd.show(activity);

            interstitialAd = null;
            return true;
        } else {
            return false;
        }
    }

    public boolean showRewardedInterstitial(final Activity activity, boolean setPlayerState) {
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.setFullScreenContentCallback(new AdCallback(this, setPlayerState, activity, true));
            // Earning the reward records it through RewardManager, tells the user, and restarts
            // the interval, which matters when rewardBackup stops AdCallback from doing so on
            // dismissal.
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    //increase reward
                    RewardManager.saveRewardState(activity, 1, 1, false);
                    Toast.makeText(activity, "You have successfully earned a reward point.", Toast.LENGTH_LONG).show();
                    updateLastRewardTime();
                }
            });
            rewardedInterstitialAd = null;
            return true;
        } else {
            return false;
        }
    }

    public boolean showRewarded(final Activity activity, boolean setPlayerState) {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new AdCallback(this, setPlayerState, activity, true));

            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    //increase reward
                    RewardManager.saveRewardState(activity, 1, 1, false);
                    Toast.makeText(activity, "You have successfully earned a reward point.", Toast.LENGTH_LONG).show();
                    updateLastRewardTime();
                }
            });
            rewardedAd = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests an ad only when a unit ID is set and the slot is empty, so the repeated calls from
     * showAds never replace an unshown ad. If loading fails the slot stays null, and the next
     * showAds call asks again; the other two loaders follow the same rule.
     */
    public void loadInterstitial(final Context context) {
        if (interstitialId != null && interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, interstitialId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd1) {
                    interstitialAd = interstitialAd1;
                }
            });
        }
    }

    public void loadRewardedInterstitial(final Context context) {
        if (rewardedInterstitialId != null && rewardedInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(context, rewardedInterstitialId, adRequest, new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd1) {
                    rewardedInterstitialAd = rewardedInterstitialAd1;
                }
            });
        }
    }

    public void loadRewarded(final Context context) {
        if (rewardedId != null && rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(context, rewardedId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd1) {
                    rewardedAd = rewardedAd1;
                }
            });
        }
    }

    /**
     * Because lastRewardTime is static, this restarts the interval for every screen at once.
     */
    void updateLastRewardTime() {
        lastRewardTime = System.currentTimeMillis();
    }
}
