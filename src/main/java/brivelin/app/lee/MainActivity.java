/*
 * Runs the app's main screen: it starts a clipboard service, asks for storage permission, and,
 * once permission is held, clears the static configuration held in several helper classes and
 * refetches a remote init config through HttpRequester. The handlers for browsing and opening the
 * external app first pass the storage check with request code 2, then require App.initConfig to be
 * loaded; a pending or refused check makes them return, and onRequestPermissionsResult refetches
 * the config after a grant. Billing results arrive in onPurchasesUpdated, and onDestroy releases
 * the timer, the billing connection and the service started in onCreate.
 */
package brivelin.app.lee;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.snackbar.Snackbar;

import androidx.core.content.ContextCompat;

import config.DownloadConfig;

import app.filebrowser.FileUtils;

import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;

import app.download.FilePaths;

import app.ads.AdManager;
import app.ads.DownloadFromFbFragment;
import app.ads.DownloadInputHelper;
import app.ads.PermissionClickListener;
import app.ads.PurchaseClickListener;
import app.ads.PurchaseHelper;

import app.webview.PageClient;

/**
 * Activity for download manager.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * True from onCreate until onDestroy, so code holding this activity can check whether it is
     * still live.
     */
    public boolean isAlive;
    public MenuItem removeAdsItem;
    /**
     * Dismissed and cleared as soon as a billing result arrives in onPurchasesUpdated.
     */
    public AlertDialog purchaseDialog;
    public FrameLayout fragmentContainer;
    public ConstraintLayout rootLayout;
    /**
     * Wraps the URL input field and its reset button; browse_fb reads the text and onResume checks
     * the button.
     */
    public DownloadInputHelper urlInputViews;
    /**
     * When non-null, its connection is ended in onDestroy.
     */
    public BillingClient billingClient;
    /**
     * Static, so it outlives this activity; onCreate sets it to false.
     */
    public static boolean isFirstLaunch;
    /**
     * Base address of the init config request; resetAndFetchInit appends a timestamp query to it.
     */
    public static String appInitUrl = "https://apps.example/static/app_init4.json";
    /**
     * Cancelled, purged and set to null in onDestroy.
     */
    public Timer timer;
    /** Set by DialogHelper's constructor. */
    public static String decryptedValue;

    public interface RatingCallback {
        void onRatingDialogClosed();
    }

    /** The rate/exit dialog of the back press was answered: leave the app. */
    public RatingCallback ratingCallback = new RatingCallback() {
        public void onRatingDialogClosed() {
            finish();
        }
    };

    /**
     * Static so it can be called with any Context. Nulls the cached ad unit ids, dialogs, scripts,
     * headers and page settings, marks HttpRequester unverified, and only then starts the request.
     * Clearing first means no value from an earlier config survives the reload.
     */
    public static void resetAndFetchInit(Context context, @Nullable String toastMsg) {
        // Clear cached state before reloading the init config
        AdManager.bannerId = null;
        AdManager.interstitialId = null;
        AdManager.rectBannerId = null;
        AdManager.rewardedId = null;
        AdManager.rewardedInterstitialId = null;
        AdManager.instance = null;
        App.jsFab = null;
        App.rewardMilestone = -1;
        App.rewardDuration = -1L;
        App.jsParser = null;
        PurchaseHelper.sku = null;
        App.rateExitDialog = null;
        App.fileVideoDialog = null;
        App.mismatchedDialog = null;
        SlowSpeedDialog.speedLabels = null;
        DownloadConfig.headers = null;
        DownloadConfig.downloadByGet = null;
        DownloadConfig.userAgent = null;
        SlowSpeedDialog.speedSettings = null;
        // These three numeric settings are set back to fixed defaults (4, 5120 and 102400) rather
        // than nulled.
        DownloadConfig.partialMismatchedCompareSize = 4;
        DownloadConfig.partialMismatchedTruncateSize = 5120L;
        DownloadConfig.bufferSize = 102400;
        App.jsVideoCheck = null;
        App.downloadButton = null;
        App.initConfig = null;
        HttpRequester.verified = false;
        FilePaths.ffmpegExtraArgs = null;
        PageClient.tempUserAgent = null;
        PageClient.jsEnabled = false;
        PageClient.blockImages = false;
        PageClient.pageScript = null;
        PageClient.blockedHosts = null;
        // The timestamp makes each URL unique, e.g. at 1700000000000 ms the request goes to
        // appInitUrl + "?t=1700000000000", so an earlier cached response is not reused.
        HttpRequester.execute(context, appInitUrl + "?t=" + System.currentTimeMillis(), "http_cb_main", null, toastMsg);
    }

    /**
     * Puts DownloadFromFbFragment in the main_act_fragment container and adds it to the back
     * stack, so the next back press pops it instead of taking the exit path.
     */
    public void download_from_fb(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.main_act_fragment, new DownloadFromFbFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // With fragments on the stack, back pops one; when the count was 1 that pop empties the
        // stack, so the container height is set to 0 to collapse it. With an empty stack, the
        // rate/exit dialog is shown when configured, else ExitHelper exits.
        if (backStackCount > 0) {
            fragmentManager.popBackStack();

            if (backStackCount == 1) {
                fragmentContainer.getLayoutParams().height = 0;
            }
        } else {
            App.DialogConfig promoDialogConfig = App.rateExitDialog;
            if (promoDialogConfig != null) {
                DialogHelper.showPromoDialog(this, promoDialogConfig);
            } else {
                ExitHelper.exitApp(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isFirstLaunch = false;
        isAlive = true;
        fragmentContainer = findViewById(R.id.main_act_fragment);
        rootLayout = findViewById(R.id.main_act_layout);
        urlInputViews = new DownloadInputHelper(this);

        setSupportActionBar(findViewById(R.id.main_act_toolbar));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(null);
        }

        // Started here and stopped in onDestroy, so the service runs alongside this activity.
        Intent clipboardServiceIntent = new Intent(MainActivity.this, InstafbClipboardServiceQw.class);
        // From API 26 a service started this way must go through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(clipboardServiceIntent);
        } else {
            startService(clipboardServiceIntent);
        }

        // Load app init config
        if (checkStoragePermission(1)) {
            resetAndFetchInit(this, null);
            getDownloadDir(this); // init
        }

        // Static flag, so trimMemory runs once per process rather than on every activity creation.
        if (!FileqwertFolderActivityQw.initialized) {
            FileqwertFolderActivityQw.initialized = true;
            // Image loader setup, done once per process
            Glide.get(this).trimMemory(3);
        }

        // Only a value of -1 is replaced with 1; any other value set earlier is kept.
        if (FilePaths.unsetId == -1) {
            FilePaths.unsetId = 1;
        }
    }

    @Override
    public void onDestroy() {
        isAlive = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (billingClient != null) {
            billingClient.endConnection();
        }

        // Stops the clipboard service started in onCreate.
        Intent clipboardServiceIntent = new Intent(this, InstafbClipboardServiceQw.class);
        stopService(clipboardServiceIntent);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item uses request code 2; without permission the tap is consumed and nothing
        // opens, and after a grant the user is asked to tap again.
        if (!checkStoragePermission(2)) {
            // Permission check failed
            return true;
        }

        Intent i;
        switch (item.getItemId()) {
            case R.id.main_act_folder:
                i = new Intent(this, FileqwertFolderActivityQw.class);
                // Opens the folder screen at the current download directory, which getDownloadDir
                // creates when needed.
                i.putExtra("dir_path", getDownloadDir(this));
                i.putExtra("intent_label_info", true);
                break;
            case R.id.main_act_share:
                i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, "Hi, download this awesome app. Now you can download true HD quality videos from Facebook at a click of a button. https://play.google.com/store/apps/details?id=brivelin.app.lee");
                i.setType("text/plain");
                // Wraps the send intent in a chooser so the user picks the target app each time.
                i = Intent.createChooser(i, "Send To");
                break;
            case R.id.main_act_dl_stat:
                i = new Intent(this, DlqwertActivityQw.class);
                break;
            case R.id.main_act_settings:
                i = new Intent(this, InstafbAppSettingsActivityQw.class);
                break;
            case R.id.main_act_remove_ads:
                // Inflated with a null parent because the AlertDialog supplies its own container.
                View adsRemoveViews = LayoutInflater.from(this).inflate(R.layout.instafb_ads_remove_qw, null);
                AlertDialog adsRemoveDialog = new AlertDialog.Builder(this)
                        .setView(adsRemoveViews)
                        .create();
                Button adsRemoveNewPurchaseButton = adsRemoveViews.findViewById(R.id.ads_new_purchase);
                Button adsRemoveRestoreOldPurchaseButton = adsRemoveViews.findViewById(R.id.ads_restore_purchase);

                // Each button gets its own PurchaseClickListener built from the same dialog and
                // this activity.
                adsRemoveNewPurchaseButton.setOnClickListener(new PurchaseClickListener(adsRemoveDialog, this));
                adsRemoveRestoreOldPurchaseButton.setOnClickListener(new PurchaseClickListener(adsRemoveDialog, this));

                adsRemoveDialog.show();
                // Returns here because no activity is launched for this item.
                return true;
            default:
                // Unknown items are consumed without launching anything.
                return true;
        }

        startActivity(i);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both codes come from checkStoragePermission; code 1 is the startup load, while
                // code 2 follows a user tap that was dropped, so its toast asks for another click.
                if (requestCode == 1 || requestCode == 2) {
                    String toastMsg = (requestCode == 1) ? null : "Please click again to proceed";
                    resetAndFetchInit(this, toastMsg);
                    getDownloadDir(this); // init
                }
            } else {
                String message = null;
                final String permission;

                // Only code 1 gets a message; for code 2 message stays null and no snackbar is
                // shown.
                switch (requestCode) {
                    case 1: {
                        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        message = "Please grant access to \"STORAGE\" permission.";
                        break;
                    }
                    default: {
                        permission = null;
                    }
                }

                if (message != null) {
                    Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry re-requests the same permission with the original
                                    // code, so its result comes back to this method.
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
                                }
                            });
                    snackbar.show();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A response code of 7 counts as success even when purchases is null, skipping the
     * acknowledgement; code 0 with a null list counts as failure and shows "Error Code: 0".
     */
    public void onPurchasesUpdated(BillingResult br, @Nullable List<Purchase> purchases) {
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }
        int errorCode = br.getResponseCode();
        // 0 = OK, 7 = item already owned
        boolean okay = (errorCode == 0 && purchases != null) || errorCode == 7;
        if (okay) {
            // Ack the purchase
            if (purchases != null) {
                // Only the first purchase in the list is checked and acknowledged.
                Purchase p = purchases.get(0);
                boolean acknowledged = p.isAcknowledged();
                if (!acknowledged) {
                    // Ack the payment
                    PurchaseHelper.connectAndHandle(this, "purchase_ack", null, p);
                }
            }

            // Purchase successful!
            DialogHelper.stringPreference(this, "sp_ads_remove", "ph_ads_removed_ok");
            DialogHelper.showCustomTextDialog(this, "Purchase Successful", "Please close the app and restart again to enjoy a seamless ads-free experiance :)");
        } else {
            // Purchase Failed
            String errorMsg = "Error Code: " + errorCode;
            DialogHelper.showCustomTextDialog(this, "IN APP PURCHASE ERROR", errorMsg);
        }
    }

    /**
     * Returns false whenever the permission is not yet held, so callers abort; the user's answer
     * then arrives in onRequestPermissionsResult under the same requestCode.
     */
    public boolean checkStoragePermission(int requestCode) {
        ConstraintLayout rootLayout = this.rootLayout;
        new DialogHelper(requestCode);
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean granted = true;
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // The rationale check is only made from API 23; older versions go straight to the
            // request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) : false) {
                Snackbar snackbar = Snackbar.make(rootLayout, "Please grant access to \"STORAGE\" permission.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new PermissionClickListener(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode));
                snackbar.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            granted = false;
        }
        return granted;
    }

    /**
     * Uses the saved location while its folder exists; otherwise builds "Download/HD FB
     * Downloader" under the first storage root, creating it when absent. A saved path whose folder
     * was deleted also falls back to this default.
     */
    public static String getDownloadDir(Context context) {
        String path = DialogHelper.stringPreference(context, "sp_save_loc", null);
        if (path == null || !new File(path).exists()) {
            ArrayList<File> storageRoots = FileUtils.getStorageRoots(context);
            File downloadDir = new File(storageRoots.get(0).getAbsoluteFile() + "/Download/HD FB Downloader");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            path = downloadDir.getAbsolutePath();
        }
        return path;
    }

    public void browse_fb(View view) {
        if (!checkStoragePermission(2)) {
            return;
        }

        // Config not loaded yet: a refetch starts and the user must click again.
        if (App.initConfig == null) {
            resetAndFetchInit(this, "Please click the BROWSER BUTTON again.");
            return;
        }

        Intent launchIntent = new Intent(this, WvqwertActivityQw.class);
        // A start URL is passed only when the go button triggered this and the trimmed text is
        // non-empty; otherwise the browser opens without one.
        if (view != null && view.getId() == R.id.download_input_go) {
            String url = urlInputViews.inputText.getText().toString().trim();
            if (!url.equals("")) {
                launchIntent.putExtra("intent_uri_str", url);
                launchIntent.putExtra("intent_fb_dl", true);
            }
        }

        startActivity(launchIntent);
    }

    /**
     * Layout click handler that reuses the back logic to pop the fragment and collapse its
     * container.
     */
    public void download_from_fb_back(View view) {
        onBackPressed();
    }

    public void launch_fb(View view) {
        if (!checkStoragePermission(2)) {
            return;
        }

        if (App.initConfig == null) {
            resetAndFetchInit(this, "Please click the OPEN FACEBOOK APP BUTTON again.");
            return;
        }

        String packageName = "com.facebook.katana";
        // getLaunchIntentForPackage returns null when the package is not installed, so addFlags
        // throws NullPointerException and control moves to the next fallback.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            // NEW_TASK starts the other app in its own task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } catch (NullPointerException e1) {
            String packageLiteName = "com.facebook.lite";
            launchIntent = getPackageManager().getLaunchIntentForPackage(packageLiteName);
            try {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
                // Neither package is installed, so the in-app browser opens with a flag saying so.
                launchIntent = new Intent(MainActivity.this, WvqwertActivityQw.class);
                launchIntent.putExtra("intent_fb_not_installed", true);
                startActivity(launchIntent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.instafb_act_qw, menu);
        // Kept so other code can reach the remove-ads menu item.
        removeAdsItem = menu.findItem(R.id.main_act_remove_ads);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (urlInputViews != null) {
            // Shows the reset button again when the field still holds text but the button is
            // hidden.
            if (urlInputViews.resetButton.getVisibility() != View.VISIBLE && !urlInputViews.inputText.getText().toString().equals("")) {
                urlInputViews.resetButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Layout click handler that opens the slow-speed dialog.
     */
    public void slow_dowload_speed(View view) {
        SlowSpeedDialog.showSlowSpeedDialog(this);
    }
}
