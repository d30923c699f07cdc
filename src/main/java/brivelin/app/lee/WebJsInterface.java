package brivelin.app.lee;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.BottomNavMarginListener;
import app.ads.DownloadOptionsDialog;
import app.ads.VideoDetailFragment;
import app.ads.VideoListFragment;
import app.webview.DialogHelper;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;

/**
 * The browser's JavaScript bridge, added to the main WebView as "MYFBJS". The config's page
 * scripts (js_fab, js_parser, js_onload, js_video_check, dl_btn) call these methods; each one does
 * its UI work on the UI thread, since the bridge is called on a WebView thread.
 */
public class WebJsInterface {

    /** Texts handed between the app and the page scripts, by id (TEMPJS.setData, http_cb_web, dl_btn). */
    public static final Map<String, String> DATA_HOLDER = Collections.synchronizedMap(new HashMap<String, String>());

    public final WvqwertActivityQw activity;

    public WebJsInterface(WvqwertActivityQw activity) {
        this.activity = activity;
    }

    /** Hides the browser chrome so a video screen fills the window: the reverse of showBars(). */
    public static void hideBars(WvqwertActivityQw activity) {
        // The page's WebView is paused while the video screen covers it.
        activity.webView.onPause();
        activity.fragmentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        activity.fragmentContainer.requestLayout();
        activity.fab.setVisibility(View.GONE);
        // The animation runs from 0 to minus one action bar height over 500 ms and is fed to the
        // bottom nav's listener.
        int deltaY = -activity.getResources().getDimensionPixelSize(R.dimen.cxwbv_actionBarSize);
        ValueAnimator animator = ValueAnimator.ofInt(0, deltaY);
        animator.setDuration(500L);
        animator.addUpdateListener(new BottomNavMarginListener(activity.bottomNav));
        animator.start();
    }

    /** A JSON array of videos: the "Downloadable Videos" grid. */
    @JavascriptInterface
    public void showVideoList(final String videos) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The JSON is parsed inside the UI runnable, so bad input shows an error dialog
                // instead of throwing back into the page.
                try {
                    VideoListFragment fragment = new VideoListFragment();
                    fragment.videos = new JSONArray(videos);
                    // Adding to the back stack lets back return to the page.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, fragment).addToBackStack(null).commit();
                } catch (JSONException e) {
                    DialogHelper.showErrorDialog(activity, "Error", e.getMessage(), null);
                }
            }
        });
    }

    /** One video as a JSON object: the detail screen, with no list before it. */
    @JavascriptInterface
    public void showVideo(final String video) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoDetailFragment fragment = new VideoDetailFragment();
                    fragment.setVideoInfo(new JSONObject(video));
                    Bundle args = new Bundle();
                    args.putBoolean("bundle_no_vid_list", true);
                    fragment.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment, fragment).addToBackStack(null).commit();
                } catch (JSONException e) {
                    DialogHelper.showErrorDialog(activity, "Error", e.getMessage(), null);
                }
            }
        });
    }

    /** A JSON array of qualities of one video: the quality picker. */
    @JavascriptInterface
    public void showQualities(final String title, final String qualities) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadOptionsDialog.show(activity, title, new JSONArray(qualities));
                } catch (JSONException e) {
                    DialogHelper.showErrorDialog(activity, "Error", e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Fetches url in the app ("http_cb_web"); the body is then stored in DATA_HOLDER and the
     * config's js_parser runs with {req_id: reqId, res_id: the body's id}. headers is a JSON object
     * or null.
     */
    @JavascriptInterface
    public void fetch(final String url, final String reqId, final String method, final String headers,
                      final String cookie, final String body) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpRequester.RequestParams params = new HttpRequester.RequestParams();
                params.requestId = reqId;
                params.method = method;
                params.cookie = cookie;
                params.body = body;
                // A null headers string sends no headers. Malformed headers show the error dialog
                // and stop the request, so nothing is fetched.
                if (headers != null) {
                    try {
                        JSONObject obj = new JSONObject(headers);
                        params.headers = new HashMap<>();
                        Iterator<String> keys = obj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.headers.put(key, obj.getString(key));
                        }
                    } catch (JSONException e) {
                        DialogHelper.showErrorDialog(activity, "Error", e.getMessage(), null);
                        return;
                    }
                }
                // The result reaches the "http_cb_web" callback, not this call; fetch itself
                // returns at once.
                HttpRequester.execute(activity, url, "http_cb_web", params, null);
            }
        });
    }

    /** Loads url in the hidden WebView (TEMPJS), whose temp_js_onload script reports back. */
    @JavascriptInterface
    public void loadHidden(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView methods must be called on the UI thread, so even this single call is
                // posted.
                activity.tempWebView.loadUrl(url);
            }
        });
    }

    /** A text stored under id, or null. */
    @JavascriptInterface
    public String getData(String id) {
        // This read runs directly on the bridge thread and relies on DATA_HOLDER being
        // synchronized. An unknown id gives the page null.
        return DATA_HOLDER.get(id);
    }

    /** A message dialog. */
    @JavascriptInterface
    public void message(final String title, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Plain messages reuse the error dialog.
                DialogHelper.showErrorDialog(activity, title, text, null);
            }
        });
    }
}
