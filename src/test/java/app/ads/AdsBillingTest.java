package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.InstafbAppSettingsActivityQw;
import brivelin.app.lee.MainActivity;
import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.R;
import brivelin.app.lee.StartApp;
import stubs.LocalServer;

/** Issue 8: ads, promotion, remove-ads purchase, rewards and review, started as the user starts them. */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Both are always granted or denied together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        // Serves files from the temporary folder, where startMain writes app_init.json.
        server = LocalServer.start(tmp.getRoot(), false);
        // Set before any activity starts, so the app fetches this test's config.
        MainActivity.appInitUrl = server.url("app_init.json");
        RewardManager.loadDeviceId(); // made once here, before the tests' reads race the background saves for it
    }

    @After
    public void tearDown() {
        // Static state lasts across tests, so it is reset to the default "no fill".
        MobileAds.fill = false;
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds. Each round advances the main looper 25 ms and sleeps 25 ms so
        // background threads can progress, giving about 10 s of real waiting.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Runs whatever the last round queued before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private JSONObject ads() throws Exception {
        // "reward" is the only full-screen kind, so any full-screen show in these tests is a
        // rewarded ad.
        return new JSONObject().put("banner_id", "b1").put("rect_banner_id", "r1").put("reward_id", "w1")
                .put("fullscreen_interval", "0").put("fullscreen_ads", new org.json.JSONArray().put("reward"))
                .put("purchase_sku_id", "remove_ads").put("reward_milestone", 2).put("reward_duration", "60000");
    }

    /** Writes the init config and starts the main screen as a new user, who allows storage once the screen shows. */
    private MainActivity startMain(JSONObject config) throws Exception {
        Files.write(new File(tmp.getRoot(), "app_init.json").toPath(), config.toString().getBytes("UTF-8"));
        // Denied at start, as for a new user.
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity act = StartApp.launch(MainActivity.class, null);
        // The config has been fetched once App.initConfig is set.
        waitFor(() -> App.initConfig != null);
        return act;
    }

    private static String dialogText(Dialog d) {
        return ((TextView) d.findViewById(R.id.cxwbv_cust_text)).getText().toString();
    }

    @Test
    public void adsFromConfig_noFillRunsWithoutAds_fillShowsRewardedAndAddsPoint() throws Exception {
        MainActivity act = startMain(new JSONObject().put("ads", ads()));
        waitFor(() -> AdManager.instance != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.removeAdsItem.isVisible());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ads_container_parent).getVisibility());
        // default "no fill": the placeholder stays, nothing full-screen is shown
        assertEquals(View.VISIBLE, act.findViewById(R.id.app_ads_text).getVisibility());
        AdManager.showAds(act, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        MobileAds.fill = true;
        AdManager.showAds(act, null, false); // nothing loaded yet: reloads
        shadowOf(Looper.getMainLooper()).idle();
        // Now loaded: the rewarded ad shows and grants a point. The stored state begins with the
        // point count.
        AdManager.showAds(act, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have successfully earned a reward point.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> RewardManager.readRewardState().startsWith("1_"));
    }

    @Test
    public void configWithoutIntervalOrFullScreenAds_stillStartsTheAdsAndShowsNoFullScreen() throws Exception {
        // An empty full-screen list with no interval.
        JSONObject ads = ads().put("fullscreen_ads", new org.json.JSONArray());
        ads.remove("fullscreen_interval");
        MainActivity act = startMain(new JSONObject().put("ads", ads));
        waitFor(() -> AdManager.instance != null);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ads_container_parent).getVisibility());
        AdManager.showAds(act, null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenAdInPlayer_pausesAndResumesPlayback() throws Exception {
        MobileAds.fill = true;
        startMain(new JSONObject().put("ads", ads()));
        // The rewarded ad must be loaded before the player opens.
        waitFor(() -> AdManager.instance != null && AdManager.instance.rewardedAd != null);
        File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
        Files.write(clip.toPath(), new byte[0]);
        ActivityController<NewExoAct> screen = Robolectric.buildActivity(NewExoAct.class,
                new Intent(app, NewExoAct.class).putExtra("intent_file", clip.getAbsolutePath())).setup();
        NewExoAct player = screen.get();
        waitFor(() -> AdManager.instance.rewardedAd != null); // the player's own call showed one and reloads
        final List<Boolean> playWhenReady = new ArrayList<>();
        player.player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean play, int reason) {
                playWhenReady.add(play);
            }
        });
        Thread.sleep(5);
        AdManager.showAds(player, null, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Playback stops for the ad (false) and resumes after it (true), in that order.
        assertEquals(Arrays.asList(false, true), playWhenReady);
        screen.pause().stop().destroy();
    }

    @Test
    public void promotionAndSponsoredDialog_tapOpensLinkAndIsRemembered() throws Exception {
        JSONObject promo = new JSONObject().put("id", 3).put("app_title", "Promo app").put("app_desc", "Try it")
                .put("app_icon", server.url("icon.png")).put("app_url", "https://apps.example/promo");
        JSONObject sponsored = new JSONObject().put("sid", 5).put("title", "Sponsor").put("ok_url", "https://apps.example/sp");
        MainActivity act = startMain(new JSONObject().put("app_promotion", promo).put("sponsored_ads", sponsored));
        // Waits until the newest dialog is the sponsored one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.sponsored_ads_btn_ok) != null);

        Dialog sp = ShadowDialog.getLatestDialog();
        assertEquals("Sponsor", ((TextView) sp.findViewById(R.id.sponsored_ads_title)).getText().toString());
        sp.findViewById(R.id.sponsored_ads_btn_ok).performClick();
        assertEquals("https://apps.example/sp", shadowOf(act).getNextStartedActivity().getDataString());
        // Its sid is stored so the same sponsored dialog is remembered.
        assertEquals(5, DialogHelper.intPreference(act, "sponsored_sid", -1));
        assertFalse(sp.isShowing());

        View strip = act.findViewById(R.id.app_promotion);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Promo app", ((TextView) act.findViewById(R.id.app_promotion_title)).getText().toString());
        strip.performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.example/promo", open.getDataString());
        assertEquals(3, DialogHelper.intPreference(act, "promotion_sid", -1));
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void removeAds_noBillingService_leavesLoaderForUserAndMarksNothingPaid() throws Exception {
        MainActivity act = startMain(new JSONObject().put("ads", ads()));
        waitFor(() -> act.removeAdsItem != null && act.removeAdsItem.isVisible());
        assertTrue(shadowOf(act).clickMenuItem(R.id.main_act_remove_ads));
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.ads_new_purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The real BillingClient finds no billing service: setup fails and the loader stays until the user cancels it.
        assertTrue(act.purchaseDialog.isShowing());
        assertTrue(shadowOf(act.purchaseDialog).isCancelable());
        act.purchaseDialog.cancel();
        assertFalse(act.purchaseDialog.isShowing());
        // No purchase is recorded after a cancelled setup.
        assertNull(DialogHelper.stringPreference(act, "sp_ads_remove", null));
    }

    @Test
    public void purchaseCheckAtStart_billingUnreachable_keepsStoredPurchaseAndAdsOff() throws Exception {
        // Stores a completed purchase before start.
        DialogHelper.stringPreference(app, "sp_ads_remove", "ph_ads_removed_ok");
        startMain(new JSONObject().put("ads", ads()));
        shadowOf(Looper.getMainLooper()).idle();
        // Ads stay off, so no AdManager is made.
        assertNull(AdManager.instance);
        assertEquals("ph_ads_removed_ok", DialogHelper.stringPreference(app, "sp_ads_remove", null));
    }

    @Test
    public void rewards_redeemWithEnoughPointsStartsAdFreeTime_withoutEnoughSaysSo() throws Exception {
        // With a milestone of 2, 3 points allow one redeem and leave 1. The second redeem then
        // fails.
        App.rewardMilestone = 2;
        App.rewardDuration = 60000;
        RewardManager.saveRewardState(app, 3, 1, false);
        waitFor(() -> RewardManager.readRewardState().startsWith("3_"));

        InstafbAppSettingsActivityQw settings = Robolectric.buildActivity(InstafbAppSettingsActivityQw.class).setup().get();
        RecyclerView rv = settings.recyclerView;
        // Laid out so holders exist. The 4000 px height makes room for the settings rows, so
        // findViewHolderForAdapterPosition finds the one sought.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        // The row with id 8 opens the redeem dialog.
        rv.findViewHolderForAdapterPosition(settings.adapter.indexOfId(8)).itemView.performClick();
        Dialog redeem = ShadowDialog.getLatestDialog();
        assertEquals("Total Rewards Accumulated : 3", ((TextView) redeem.findViewById(R.id.reward_text)).getText().toString());
        // button1 is the dialog's positive button.
        redeem.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("Points successfully redeemed."));
        // 1 point is left (3 - 2), and a start time is now stored in place of null.
        waitFor(() -> RewardManager.readRewardState().startsWith("1_") && !RewardManager.readRewardState().endsWith("_null"));

        rv.findViewHolderForAdapterPosition(settings.adapter.indexOfId(8)).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("Accumulated reward points is not sufficient"));
    }

    @Test
    public void adFreeTimeEnds_adsComeBack() throws Exception {
        // redeemed 57 s into a 60 s ad-free time: the main screen waits only what is left
        RewardManager.saveRewardState(app, 0, System.currentTimeMillis() - 57000, true);
        // The save runs in the background, so the test waits for it.
        waitFor(() -> !RewardManager.readRewardState().endsWith("_null"));
        MainActivity act = startMain(new JSONObject().put("ads", ads()));
        assertNull(AdManager.instance);
        // A timer is waiting out the remaining 3 s.
        assertNotNull(act.timer);
        waitFor(() -> AdManager.instance != null);
        // When ad-free time ends, the stored start time goes back to null.
        waitFor(() -> RewardManager.readRewardState().endsWith("_null"));
    }

    @Test
    public void review_firstCallStoresTime_dueRequestLaunchesFlowAndStoresTime() throws Exception {
        MainActivity act = startMain(new JSONObject().put("inapp_review", "0"));
        String first = DialogHelper.stringPreference(act, "sp_last_shown", null);
        assertNotNull(first);

        // due: the Play review flow is asked for; with no Play Store here it fails and nothing is stored
        DialogHelper.stringPreference(act, "sp_last_shown", "1");
        RewardManager.requestReviewIfDue(act, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1", DialogHelper.stringPreference(act, "sp_last_shown", null));
        // with the library's fake review manager the request succeeds: the flow launches and the time is stored
        ReviewManager fake = new FakeReviewManager(act);
        Task<ReviewInfo> request = fake.requestReviewFlow();
        request.addOnCompleteListener(new ReviewRequestListener(fake, act, "sp_last_shown"));
        waitFor(() -> !"1".equals(DialogHelper.stringPreference(act, "sp_last_shown", null)));
        // The stored time is the current time, well above 1.
        assertTrue(Long.parseLong(DialogHelper.stringPreference(act, "sp_last_shown", null)) > 1);
    }
}
