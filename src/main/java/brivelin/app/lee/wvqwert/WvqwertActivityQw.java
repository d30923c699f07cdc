/*
 * Runs an in-app browser with two WebViews. The visible webView gets the "MYFBJS" bridge and the
 * user agent from DownloadConfig, and its downloads go to VideoDetailFragment.startDownload. The
 * hidden tempWebView gets the "TEMPJS" bridge and settings from PageClient's static fields. Intent
 * extras choose the start URL, may show a help dialog, and set intentScript. Fragments pushed on
 * the back stack cover the browser: while any remain, onResume leaves webView paused, and popping
 * the last one calls showBars. The View-taking handlers drive the address bar, the FAB script, the
 * settings screen and the download list.
 */
package brivelin.app.lee.wvqwert;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import brivelin.app.lee.App;
import brivelin.app.lee.InstafbAppSettingsActivityQw;
import brivelin.app.lee.R;
import brivelin.app.lee.WebJsInterface;
import brivelin.app.lee.dlqwert.DlqwertActivityQw;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.BottomNavMarginListener;
import app.ads.VideoDetailFragment;

import app.webview.ActivityActionListener;
import app.webview.DialogHelper;
import app.webview.DismissClickListener;
import app.webview.DraggableTouchListener;
import app.webview.NavigationWebViewClient;
import app.webview.PageClient;
import app.webview.ProgressChromeClient;
import app.webview.UrlInputHandler;

import config.DownloadConfig;

public class WvqwertActivityQw extends AppCompatActivity {
    public WebView webView;
    public WebView tempWebView;
    public ProgressBar progressBar;
    public boolean longPressed;

    public TextView addressBar;
    public EditText urlEditText;
    public ImageButton clearButton;
    public ImageView lockIcon;

    public FloatingActionButton fab;
    public BottomNavigationView bottomNav;
    public FrameLayout fragmentContainer;
    public String intentScript;
    /**
     * One instance per activity; its perform method just finishes this activity.
     */
    public final ConfirmAction confirmAction = new ConfirmAction();

    /** What Yes in the "close the browser?" dialog does. */
    public class ConfirmAction {
        public void perform() {
            finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wvqwert_webview_act1_qw);

        Intent intent = getIntent();
        // Shows the help dialog only when the caller flags that the Facebook app is missing;
        // loading continues either way.
        boolean noFb = intent.getBooleanExtra("intent_fb_not_installed", false);
        if (noFb) {
            DialogHelper.showErrorDialog(this, "HOW TO DOWNLOAD", "Hello, looks like Facebook app is not intalled yet in your phone. But dont worry, you can still download videos without it. \n\nJust login to your Facebook account, navigate to the videos you want download, and then click on the DOWNLOAD BUTTON located at the bottom right.\n\nOr alternatively, simply copy and paste the link of the videos you want to download into the browser address, and loads it. Once loaded, simply click on the DOWNLOAD button located at the bottom right. ", null);
        }

        boolean fbDownload = intent.getBooleanExtra("intent_fb_dl", false);
        if (fbDownload) {
            // In this class intentScript is only assigned here and in onNewIntent; it is never
            // cleared.
            intentScript = App.jsVideoCheck;
        }
        String intentUriStr = intent.getStringExtra("intent_uri_str");
        String startUrl = (intentUriStr != null) ? intentUriStr : "https://m.facebook.com/";

        // Passing false means an ad is shown only if the ad manager's showOnWebOpen flag is set.
        maybeShowAd(false);

        fragmentContainer = findViewById(R.id.fragment);

        lockIcon = findViewById(R.id.cxwbv_nav_bar_lock);
        addressBar = findViewById(R.id.cxwbv_nav_bar_address_bar);
        urlEditText = findViewById(R.id.cxwbv_nav_bar_edittext);
        progressBar = findViewById(R.id.cxwbv_progress);
        clearButton = findViewById(R.id.cxwbv_nav_bar_clear);
        webView = findViewById(R.id.cxwbv_webview);
        bottomNav = findViewById(R.id.cxwbv_navigation);
        fab = findViewById(R.id.cxwbv_fab);
        tempWebView = findViewById(R.id.cxwbv_temp_webview);
        tempWebView.addJavascriptInterface(new PageClient.JsBridge(this), "TEMPJS");
        // setAcceptThirdPartyCookies exists only from API 21, so older devices keep the default
        // cookie policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(tempWebView, true);
        }
        WebSettings tempSettings = tempWebView.getSettings();

        // PageClient's static fields must already hold their values before this activity is
        // created; a null tempUserAgent keeps the WebView's built-in agent.
        if (PageClient.tempUserAgent != null)
            tempSettings.setUserAgentString(PageClient.tempUserAgent);
        tempSettings.setJavaScriptEnabled(PageClient.jsEnabled);

        if (PageClient.blockImages) {
            tempSettings.setLoadsImagesAutomatically(false);
            tempSettings.setBlockNetworkImage(true);
        }
        tempSettings.setDomStorageEnabled(true);
        tempSettings.setDatabaseEnabled(true);
        tempWebView.setWebViewClient(new PageClient(this));

        addressBar.setText(startUrl);

        new UrlInputHandler(this);

        fab.setOnTouchListener(new DraggableTouchListener(this));
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longPressed = true;
                return true;
            }
        });

        webView.addJavascriptInterface(new WebJsInterface(this), "MYFBJS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        WebSettings webSettings = webView.getSettings();
        // The stock agent is recorded on every create, before the custom one is applied. An unset
        // userAgent falls back to it, so an agent already stored in DownloadConfig carries over to
        // later browser instances.
        DownloadConfig.defaultUserAgent = webSettings.getUserAgentString();
        if (DownloadConfig.userAgent == null) {
            DownloadConfig.userAgent = DownloadConfig.defaultUserAgent;
        }
        webSettings.setUserAgentString(DownloadConfig.userAgent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new NavigationWebViewClient(this));
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                String fileName = Uri.parse(url).getLastPathSegment();
                VideoDetailFragment.startDownload(WvqwertActivityQw.this, fileName, url, webView.getUrl(), null);
            }
        });
        webView.loadUrl(startUrl);

        // The selection is set before the listener is attached, so it triggers no callback. The
        // listener returns false, so later taps do not change the selected item.
        bottomNav.setSelectedItemId(R.id.cxwbv_bnav_folder);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return false;
            }
        });
    }

    public void showBars() {
        webView.onResume();
        // A height of zero collapses the fragment area so the web page fills the space again.
        fragmentContainer.getLayoutParams().height = 0;
        fab.setVisibility(View.VISIBLE);
        // With an action bar size of 56 px, the animator runs from -56 to 0 over 500 ms and hands
        // each value to BottomNavMarginListener, sliding the bar back in.
        int deltaY = -getResources().getDimensionPixelSize(R.dimen.cxwbv_actionBarSize);
        // animate the bottom navigation back from its hidden offset
        ValueAnimator animator = ValueAnimator.ofInt(deltaY, 0);
        animator.setDuration(500L);
        animator.addUpdateListener(new BottomNavMarginListener(bottomNav));
        animator.start();
    }

    @Override
    public void onBackPressed() {
        // Back first pops a fragment. If none is showing, it ends URL editing, and only when
        // neither applies does it ask to close.
        if (!popFragment()) {
            // Either view being visible means the user is editing. The typed text is discarded,
            // and the address bar goes back to the page's current URL.
            if (urlEditText.getVisibility() == View.VISIBLE
                    || clearButton.getVisibility() == View.VISIBLE) {
                urlEditText.clearFocus();
                addressBar.setText(webView.getUrl());
                urlEditText.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                addressBar.setVisibility(View.VISIBLE);
            } else {
                View dialogView = LayoutInflater.from(this).inflate(R.layout.wvqwert_custom_dia_qw, null);
                TextView titleView = dialogView.findViewById(R.id.cxwbv_cust_title);
                TextView textView = dialogView.findViewById(R.id.cxwbv_cust_text);
                titleView.setText("Confirmation");
                textView.setText("Are you sure you want to close the browser window?");
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
                // Yes is handled by ActivityActionListener; No only dismisses the dialog.
                builder.setPositiveButton("Yes", new ActivityActionListener(this)).setNegativeButton("No", new DismissClickListener());
                builder.create().show();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.onPause();
            webView.destroy();
        }

        if (tempWebView != null) {
            tempWebView.onPause();
            tempWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean fbDownload = intent.getBooleanExtra("intent_fb_dl", false);
        if (fbDownload) {
            intentScript = App.jsVideoCheck;
            FragmentManager mgr = getSupportFragmentManager();
            int countBefore = mgr.getBackStackEntryCount();
            // countBefore is read before popping, so the loop pops every entry present on arrival.
            // The bars are restored only once, and only if something was popped, because
            // popFragment is not used here.
            for (int i = 0; i < countBefore; i++) {
                mgr.popBackStackImmediate();
            }
            if (countBefore > 0) {
                showBars();
            }
            // Showing the bar at 5 gives immediate feedback before the chrome client reports real
            // progress. A new intent without the download flag is ignored.
            progressBar.setProgress(5);
            progressBar.setVisibility(View.VISIBLE);
            String linkStr = intent.getStringExtra("intent_uri_str");
            webView.loadUrl(linkStr);
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            FragmentManager mgr = getSupportFragmentManager();
            int countBefore = mgr.getBackStackEntryCount();
            // While a fragment covers the browser, webView stays paused. showBars resumes it once
            // the last fragment is popped.
            if (countBefore > 0)
                return;
            webView.onResume();
        }
    }

    public void addres_bar_click(View v) {
        String url = webView.getUrl().trim();
        urlEditText.setText(url);
        v.setVisibility(View.GONE);
        urlEditText.setVisibility(View.VISIBLE);
        // The whole URL is selected, so the first keystroke replaces it, and the soft keyboard is
        // requested for the field.
        urlEditText.setSelection(0, url.length());
        urlEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(urlEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void clear_add_bar(View v) {
        // Hides the clear button and empties the field; the edit field itself stays visible.
        v.setVisibility(View.GONE);
        urlEditText.setText(null);
    }

    public void dl_stat_btn(View v) {
        startActivity(new Intent(this, DlqwertActivityQw.class));
    }

    public void fab_btn(View v) {
        if (App.jsFab != null && webView != null) {
            // The "javascript:" prefix makes loadUrl run App.jsFab inside the current page. If the
            // script or the WebView is null, the user is told to reopen the browser instead.
            webView.loadUrl(new StringBuilder("javascript:").append(App.jsFab).toString());
        } else {
            DialogHelper.showErrorDialog(this, "Message", "Please close the browser and re-open it again", null);
        }
    }

    public void fragment_back(View v) {
        popFragment();
    }

    public void misc(View v) {
        startActivity(new Intent(this, InstafbAppSettingsActivityQw.class));
    }

    public void open_fb(View v) {
        PackageManager packageManager = getPackageManager();
        // getLaunchIntentForPackage returns null for an app that is not installed. The
        // NullPointerException from addFlags serves as that signal, first for the main app and
        // then for the lite app.
        Intent intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (NullPointerException e1) {
            intent = packageManager.getLaunchIntentForPackage("com.facebook.lite");
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
                brivelin.app.lee.DialogHelper.showMessageDialog(WvqwertActivityQw.this, "Message", "Sorry, Facebook app is not installed.");
            }
        }
    }

    public void maybeShowAd(boolean fbDl) {
        // && binds tighter than ||, so this reads: ad manager present AND (fbDl with showOnWebNav,
        // OR showOnWebOpen). With fbDl false and showOnWebOpen true, an ad is shown.
        if (AdManager.instance != null && (fbDl && AdManager.instance.showOnWebNav || AdManager.instance.showOnWebOpen)) {
            AdManager.showAds(this, null, false);
        }
    }

    /**
     * Pops one entry and returns whether there was one. The bars come back only when the popped
     * entry was the last: with two entries, one remains and the bars stay hidden.
     */
    public boolean popFragment() {
        FragmentManager mgr = getSupportFragmentManager();
        int countBefore = mgr.getBackStackEntryCount();
        if (countBefore > 0) {
            mgr.popBackStackImmediate();
            if (countBefore == 1) {
                showBars();
            }
        }
        return countBefore > 0;
    }

}
