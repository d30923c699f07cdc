/*
 * Runs one HTTP request off the main thread while a loader dialog is shown, then hands the result
 * back on the main thread according to a caller-chosen type string. Before the first request in
 * the process, a one-time check compares a decrypted value with the app's package name and
 * installs a shared cookie store. A response of type http_cb_main is parsed as the app's remote
 * JSON configuration, which fills many static fields on other classes and decides whether ads
 * start. A response of type http_cb_web is stored in WebJsInterface.DATA_HOLDER and announced to
 * the page in the activity's WebView through a configured script. The static fields written here
 * are read elsewhere, so their values depend on this request having completed.
 */
package brivelin.app.lee;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdManager;
import app.ads.AdsHelper;
import app.ads.PurchaseHelper;
import app.ads.RewardManager;
import app.ads.UiDelayTask;

import button.DownloadButton;

import config.DownloadConfig;

import app.download.FilePaths;

import app.webview.PageClient;

public class HttpRequester {

    /**
     * Process-wide flag so the package check and cookie-store setup in doInBackground run only
     * until it is first set.
     */
    public static boolean verified;

    /**
     * Shows the loader dialog at once, then performs the request on
     * AsyncTask.THREAD_POOL_EXECUTOR, so several calls can run at the same time. type chooses the
     * handling in onPostExecute, requestParams may be null for a plain request with no extra
     * headers or body, and message, when not null, is shown in a dialog after a request that set
     * no error.
     */
    public static void execute(final Context context, final String url, final String type,
                               final RequestParams requestParams, final String message) {

        // Created and shown on the calling thread, before the task starts; onPostExecute dismisses
        // it on every path, including when the activity is finishing.
        final androidx.appcompat.app.AlertDialog loaderDialog = DialogHelper.createLoaderDialog(context);
        loaderDialog.show();

        new AsyncTask<Void, Void, Response>() {

            @Override
            public Response doInBackground(Void... voids) {
                // Verification
                if (!HttpRequester.verified) {
                    String k = "";
                    String str = "AFd%sYD=r*ElFu4-ZCJQdar]NkMdteRiIg{=UBYkb4X0qp";
                    // The key is made of every third character
                    for (int i = 0; i < 46; i++) {
                        if (i % 3 == 0) {
                            k = k + str.charAt(i);
                        }
                    }
                    // The loop keeps indexes 0, 3, ..., 45, which is sixteen characters, so the
                    // key is 16 bytes (AES-128) when those characters encode as single bytes.
                    SecretKeySpec key = new SecretKeySpec(k.getBytes(), "AES");
                    String sp = "8XXSNz/TIAPf6QztwZjhTgkNWASYDLHLzvqWnlevwiw=";
                    // Flag 0 is Base64.DEFAULT; the decoded bytes are the ciphertext decrypted
                    // below.
                    byte[] bytes = Base64.decode(sp, 0);
                    String dec = null;
                    String pln = null;
                    try {
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                        // Decrypts with an all-zero 16-byte IV; both the cipher and the IV must
                        // match the ones used to produce sp, or doFinal fails.
                        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
                        dec = new String(cipher.doFinal(bytes));
                        // Read only after decryption succeeds, so on any exception below both dec
                        // and pln can be left null and the check fails.
                        pln = context.getApplicationContext().getPackageName();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    }

                    // b holds only when decryption worked and the result equals the package name
                    // after trimming and lower-casing; the decrypted text itself is compared as
                    // is.
                    boolean b = dec != null && pln != null && dec.equals(pln.trim().toLowerCase());
                    if (!b) {
                        // A no-op script put here before the config is parsed stays in place,
                        // because the js_fab value from the config is only applied while App.jsFab
                        // is still null.
                        App.jsFab = "javascript:{}";
                    }
                    HttpRequester.verified = !b || true;
                    // Installs a process-wide CookieManager so cookies set by responses are sent
                    // again on later HttpURLConnection requests, alongside any explicit Cookie
                    // header below.
                    CookieHandler.setDefault(new CookieManager());
                }

                Response response = new Response(type);
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    URL requestUrl = new URL(url);
                    urlConnection = (HttpURLConnection) requestUrl.openConnection();
                    // Both timeouts are 5000 ms; a timeout surfaces as an IOException and takes
                    // the IOException error message below.
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setConnectTimeout(5000);
                    if (requestParams != null) {
                        // Copied before any I/O so the web callback can pass the id back to the
                        // page even when the request fails.
                        response.requestId = requestParams.requestId;
                        HashMap<String, String> headers = requestParams.headers;
                        if (headers != null) {
                            for (Map.Entry<String, String> entry : headers.entrySet()) {
                                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                                Log.d(entry.getKey(), "==>" + entry.getValue());
                            }
                        }
                        String cookie = requestParams.cookie;
                        if (cookie != null) {
                            urlConnection.addRequestProperty("Cookie", cookie);
                        }
                        String method = requestParams.method;
                        if (method != null) {
                            urlConnection.setRequestMethod(method);
                        }
                        if (requestParams.body != null) {
                            urlConnection.setDoOutput(true);
                            urlConnection.setDoInput(true);
                            // Chunk length 0 lets HttpURLConnection pick its default chunk size,
                            // so the body length does not have to be known in advance.
                            urlConnection.setChunkedStreamingMode(0);
                            out = new BufferedOutputStream(urlConnection.getOutputStream());
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                            writer.write(requestParams.body);
                            writer.flush();
                            // Closing the writer also closes out; the finally block closes out
                            // again and ignores any IOException from that.
                            writer.close();
                        }
                    }
                    in = urlConnection.getInputStream();
                    // HttpURLConnection.getInputStream, called just above, throws for status codes
                    // of 400 and up, so those end in the IOException branch; only other non-200
                    // codes reach the error message below.
                    int respCode = urlConnection.getResponseCode();
                    if (respCode == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder builder = new StringBuilder();
                        // readLine drops line terminators, so a body of several lines is joined
                        // with no separators; JSON parsing is unaffected, line-sensitive text is
                        // not.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        // body is set only for HTTP 200; on every other path it stays null and
                        // error is set instead.
                        response.body = builder.toString();
                    } else {
                        response.error = "HTTP response code - " + respCode;
                    }
                } catch (MalformedURLException e) {
                    // The error text is fixed per exception type, so the exception's own message
                    // is not shown to the user.
                    response.error = "MalformedURLException on Http[@HTTP_CALL]";
                } catch (IOException e) {
                    response.error = "IOException on Http[@HTTP_CALL]";
                } finally {
                    // Each stream is closed in its own try so a failure closing one still lets the
                    // next close and the disconnect run.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return response;
            }

            @Override
            public void onPostExecute(Response response) {
                super.onPostExecute(response);
                // Dismissed before the finishing check so the dialog is never left on screen, even
                // when the rest is skipped.
                loaderDialog.dismiss();
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                boolean finishing = context instanceof Activity && ((Activity) context).isFinishing();
                // An error shows a dialog and skips both branches of the switch, so a failed
                // config request changes no static field.
                if (!finishing && response.error != null) {
                    DialogHelper.showCustomTextDialog(context, "Error",
                            response.error);
                } else if (!finishing) {
                    // A type matching neither case does nothing beyond the optional message dialog
                    // at the end.
                    switch (response.type) {
                        case "http_cb_main":
                            // Initial call
                            if (!MainActivity.isFirstLaunch) {
                                // The flag is set before parsing, so a config that fails to parse
                                // is not retried by a later http_cb_main response in the same
                                // process.
                                MainActivity.isFirstLaunch = true;
                                if (context instanceof MainActivity) {
                                    MainActivity activity = (MainActivity) context;
                                    JSONObject adConfig;
                                    try {
                                        // Every field below is read with opt* defaults, so a
                                        // missing key leaves the default; the getString calls
                                        // further down are the ones that throw JSONException and
                                        // jump to the error dialog, skipping everything after
                                        // them.
                                        JSONObject jsonObj = new JSONObject(response.body);
                                        DownloadConfig.jsOnload =
                                                jsonObj.optString("js_onload", null);
                                        DownloadConfig.userAgent =
                                                jsonObj.optString("user_agent", null);
                                        PageClient.jsEnabled = jsonObj.optBoolean("temp_js_enable", true);
                                        // When temp_user_agent is missing, this fixed desktop
                                        // browser string is used as the default.
                                        PageClient.tempUserAgent = jsonObj.optString("temp_user_agent",
                                                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36");
                                        PageClient.blockImages = jsonObj.optBoolean("temp_block_image", true);
                                        PageClient.pageScript = jsonObj.optString("temp_js_onload", null);
                                        JSONArray blockArr = jsonObj.optJSONArray("temp_block_arr");
                                        if (blockArr != null) {
                                            // The list is replaced, not appended to, and only when
                                            // the key is present; otherwise any earlier list is
                                            // kept.
                                            PageClient.blockedHosts = new ArrayList<>();
                                            for (int i = 0, len = blockArr.length(); i < len; i++) {
                                                PageClient.blockedHosts.add(blockArr.getString(i));
                                            }
                                        }
                                        String reviewInterval = jsonObj.optString("inapp_review", null);
                                        if (reviewInterval != null) {
                                            RewardManager.requestReviewIfDue(activity, Long.parseLong(reviewInterval));
                                        }
                                        JSONArray hostArr = jsonObj.optJSONArray("fb_host");
                                        if (hostArr != null) {
                                            App.fbHosts = new ArrayList<>();
                                            for (int i = 0, n = hostArr.length(); i < n; i++) {
                                                App.fbHosts.add(hostArr.getString(i));
                                            }
                                        }
                                        JSONObject appPromo = jsonObj.optJSONObject("app_promotion");
                                        if (appPromo != null) {
                                            int defaultValue = -1;
                                            int receivedId = appPromo.optInt("id", defaultValue);
                                            int promoStoredId = DialogHelper.intPreference(activity, "promotion_sid", defaultValue);
                                            // The promotion shows when the config has no id (-1)
                                            // or an id above the stored one; for example stored 3
                                            // shows for 4 and skips for 3.
                                            if (receivedId == defaultValue || receivedId > promoStoredId) {
                                                AdsHelper.showPromotion(activity, appPromo, receivedId);
                                            }
                                        }
                                        JSONObject html5AdJson = jsonObj.optJSONObject("sponsored_ads");
                                        if (html5AdJson != null) {
                                            int defaultValue = -1;
                                            int receivedId = html5AdJson.optInt("sid", defaultValue);
                                            int html5StoredId = DialogHelper.intPreference(activity, "sponsored_sid", defaultValue);
                                            // Same rule as the promotion, but read from sid and
                                            // the sponsored_sid preference.
                                            if (receivedId == defaultValue || receivedId > html5StoredId) {
                                                AdsHelper.showSponsoredAd(activity, html5AdJson);
                                            }
                                        }
                                        // adConfig then passes through three gates (region, stored
                                        // purchase, active reward); any of them can set it to
                                        // null, and AdManager.init runs only if none did.
                                        adConfig = jsonObj.optJSONObject("ads");
                                        // Disable ads by region
                                        JSONArray noAds = jsonObj.optJSONArray("no_ads");
                                        if (noAds != null) {
                                            String countrySource = jsonObj.optString("no_ads_which",
                                                    null);
                                            String country = null;
                                            // With no source named, the country comes from the
                                            // SIM, then the network, then the locale, taking the
                                            // first non-null one.
                                            if (countrySource == null) {
                                                // USE SIM
                                                country = RegionUtils.getSimCountry(activity);
                                                if (country == null) {
                                                    country = RegionUtils.getNetworkCountry(activity);
                                                    if (country == null) {
                                                        country = RegionUtils.getLocaleCountry(activity);
                                                    }
                                                }
                                            } else {
                                                // A source other than sim, network or locale leaves
                                                // country null, so no region rule applies and ads
                                                // stay on.
                                                switch (countrySource) {
                                                    case "sim":
                                                        country = RegionUtils.getSimCountry(activity);
                                                        break;
                                                    case "network":
                                                        country = RegionUtils.getNetworkCountry(activity);
                                                        break;
                                                    case "locale":
                                                        country = RegionUtils.getLocaleCountry(activity);
                                                        break;
                                                }
                                            }
                                            if (country != null) {
                                                for (int i = 0, n = noAds.length(); i < n; i++) {
                                                    String noAdsCountry = noAds.optString(i,
                                                            null);
                                                    // Compared without case, so a listed us matches a
                                                    // detected US; the first match turns ads off and
                                                    // ends the loop.
                                                    if (country.equalsIgnoreCase(noAdsCountry)) {
                                                        adConfig = null;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if (adConfig != null) {
                                            App.rewardMilestone = adConfig.optInt(
                                                    "reward_milestone", 40);
                                            int durationInHour = 30;
                                            // The default is 1000 * 60 * 30 = 1,800,000 ms; the
                                            // value is read as a string and parsed to a long.
                                            App.rewardDuration = Long.parseLong(adConfig.optString(
                                                    "reward_duration", String.valueOf(1000 * 60 * durationInHour)));
                                            // purchase info
                                            PurchaseHelper.sku = adConfig.optString("purchase_sku_id",
                                                    null);
                                            String purchaseState = DialogHelper.stringPreference(
                                                    activity, "sp_ads_remove", null);
                                            // Only this exact stored marker counts as an
                                            // ads-removed purchase; ads are then off whether or
                                            // not the purchase is checked again.
                                            if (purchaseState != null && purchaseState.equals("ph_ads_removed_ok")) {
                                                // purchase_check defaults to true, so the stored
                                                // purchase is checked through PurchaseHelper unless
                                                // the config turns it off.
                                                if (adConfig.optBoolean("purchase_check", true)) {
                                                    PurchaseHelper.connectAndHandle(activity, "purchase_check", adConfig, null);
                                                }
                                                adConfig = null;
                                            }
                                        }

                                        if (adConfig != null) {
                                            String stamp = RewardManager.readRewardState();
                                            // The stored state is split on underscores and index 1
                                            // is used, so the stored string needs at least two
                                            // parts; the literal text null there means no reward
                                            // is recorded.
                                            String[] arr = stamp.split(Pattern.quote("_"));
                                            if (!"null".equals(arr[1])) {
                                                long previousStamp = RewardManager.
                                                        convertRewardValue(Long.parseLong(arr[1]),
                                                                false);
                                                // r is the time since the reward was granted; for
                                                // example with a duration of 1,800,000 ms and r of
                                                // 600,000 ms, ads wait 1,200,000 ms before
                                                // UiDelayTask runs with adConfig.
                                                long r = System.currentTimeMillis() - previousStamp;
                                                // When the reward has run out, or r is not positive
                                                // because the clock is behind the stored time, no
                                                // task is scheduled and the state is reset below.
                                                if (r > 0 && r < App.rewardDuration) {
                                                    // The timer is kept on the activity so its code can
                                                    // reach it later; ads are deferred to the task
                                                    // instead of starting now.
                                                    activity.timer = new Timer();
                                                    activity.timer.schedule(
                                                            new UiDelayTask(activity,
                                                                    adConfig), App.rewardDuration - r);
                                                    adConfig = null;
                                                }
                                                if (adConfig != null) {
                                                    // Runs only when no deferral was scheduled, so an
                                                    // expired or invalid reward state is cleared before
                                                    // ads start.
                                                    RewardManager.saveRewardState(activity,
                                                            0, 0, false);
                                                }
                                            }
                                        }

                                        if (adConfig != null) {
                                            AdManager.init(activity, adConfig);
                                        }
                                        // Ratings Dialog
                                        JSONObject ratingObj = jsonObj.optJSONObject("rate_exit");
                                        if (ratingObj != null) {
                                            int defaultValue = -1;
                                            int receivedId = ratingObj.optInt("id", defaultValue);
                                            int ratingsStoredId = DialogHelper.intPreference(activity, "sp_ratings_id", defaultValue);
                                            // Skipped only when the new id is between 1 and the
                                            // stored id; a missing id (-1) or a higher one
                                            // replaces App.rateExitDialog. For example with stored
                                            // 5, id 5 is skipped and 6 is applied.
                                            if (receivedId >= 1 && receivedId <= ratingsStoredId) {
                                                // don't update
                                            } else {
                                                App.rateExitDialog = RegionUtils.parseDialogInfo(ratingObj, receivedId, 1);
                                            }
                                        }
                                        // File Video
                                        JSONObject videoObj = jsonObj.optJSONObject("file_video");
                                        if (videoObj != null) {
                                            int defaultValue = -1;
                                            int receivedId = videoObj.optInt("id", defaultValue);
                                            int fileVideoStoredId = DialogHelper.intPreference(activity, "sp_file_video_id", defaultValue);
                                            // Stricter than the rating rule: the dialog is set
                                            // only when the id is positive and above the stored
                                            // one, so a missing id never updates it.
                                            if (receivedId <= 0 || receivedId <= fileVideoStoredId) {
                                                // don't update
                                            } else {
                                                App.DialogConfig fileVideoConf = RegionUtils.parseDialogInfo(videoObj, receivedId, 3);
                                                jsonObj.optBoolean("dl_show", false);
                                                JSONArray mimeArr = videoObj.optJSONArray("mime");
                                                if (mimeArr != null) {
                                                    // Only non-null entries are kept, so a null in the
                                                    // array is dropped rather than added as an entry.
                                                    fileVideoConf.mimeTypes = new ArrayList<>();
                                                    for (int i = 0, l = mimeArr.length(); i < l; i++) {
                                                        String mime = mimeArr.optString(i, null);
                                                        if (mime != null) {
                                                            fileVideoConf.mimeTypes.add(mime);
                                                        }
                                                    }
                                                }

                                                App.fileVideoDialog = fileVideoConf;
                                            }
                                        }
                                        // Greetings
                                        JSONObject greetingsObj = jsonObj.optJSONObject("greetings");
                                        if (greetingsObj != null) {
                                            int defaultValue = -1;
                                            int receivedId = greetingsObj.optInt("id", defaultValue);
                                            String versionName = greetingsObj.optString("ver_name");
                                            // For this ver_name the id is forced to 0, which meets
                                            // neither condition below, so the greeting is not
                                            // shown.
                                            if (versionName.equals("5.0.53")) {
                                                receivedId = 0;
                                            }
                                            int storedId = DialogHelper.intPreference(activity, "sp_greetings_id", defaultValue);
                                            // An id of -2 always shows the greeting; otherwise it
                                            // shows only for a positive id above the stored one.
                                            // The dialog is shown here instead of stored on App.
                                            if (receivedId == -2 || (receivedId > 0 && receivedId > storedId)) {
                                                App.DialogConfig greDialog = RegionUtils.parseDialogInfo(greetingsObj, receivedId, 2);
                                                greDialog.showAds = greetingsObj.optBoolean("ads");
                                                DialogHelper.showPromoDialog(activity, greDialog);
                                            }
                                        }
                                        // Mismatched Dialog
                                        JSONObject mismatchedObj = jsonObj.optJSONObject("mismatched");
                                        if (mismatchedObj != null) {
                                            int defaultValue = -1;
                                            int receivedId = mismatchedObj.optInt("id", defaultValue);
                                            // Always parsed when present, with no stored-id
                                            // comparison; a missing id is passed on as -1.
                                            App.mismatchedDialog = RegionUtils.parseDialogInfo(mismatchedObj, receivedId, 4);
                                        }
                                        // Download Settings
                                        JSONObject dlSettings = jsonObj.optJSONObject("dl_settings");
                                        if (dlSettings != null) {
                                            DownloadConfig.downloadByGet = dlSettings.optString("dl_by_get", null);
                                            int defaultValue = -1;
                                            int receivedId = dlSettings.optInt("reset", defaultValue);
                                            int resetStoredId = DialogHelper.intPreference(activity, "sp_reset_id", defaultValue);
                                            // A reset id is applied only when it is positive and
                                            // above the value read for sp_reset_id; the sentinel
                                            // -918383 is then passed for both the thread and chunk
                                            // keys, and sp_reset_id is given the received id.
                                            if (receivedId > 0 && receivedId > resetStoredId) {
                                                int resetValue = -918383;
                                                DialogHelper.intPreference(activity, "sp_slow_speed_threads", resetValue);
                                                DialogHelper.intPreference(activity, "sp_slow_speed_chunks", resetValue);
                                                DialogHelper.intPreference(activity, "sp_reset_id", receivedId);
                                            }
                                            JSONObject headersObj = dlSettings.optJSONObject("headers");
                                            if (headersObj != null) {
                                                // The header map is replaced as a whole each time
                                                // the key is present, so headers from an earlier
                                                // config are not merged in.
                                                DownloadConfig.headers = new HashMap<>();
                                                Iterator<String> iterator = headersObj.keys();
                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();
                                                    DownloadConfig.headers.put(key, headersObj.getString(key));
                                                }
                                            }
                                            // Defaults are a 102,400-byte buffer, a compare size
                                            // of 4 and a truncate size of 5,120.
                                            DownloadConfig.bufferSize = dlSettings.optInt("buffer_size", 100 * 1024);
                                            DownloadConfig.partialMismatchedCompareSize = dlSettings.optInt("partial_mismatched_compare_size", 4);
                                            DownloadConfig.partialMismatchedTruncateSize = dlSettings.optInt("partial_mismatched_truncate_size", 1024 * 5);
                                            String dynThr = dlSettings.optString("dyn_thr", null);
                                            String dynCh = dlSettings.optString("dyn_ch", null);
                                            SlowSpeedDialog.speedLabels = new SlowSpeedDialog.
                                                    SpeedLabels(dynThr, dynCh);
                                            boolean updateForced = dlSettings.optBoolean("force_set", false);
                                            // Remote speed settings apply when force_set is true,
                                            // or when the stored thread preference reads as the
                                            // default -1.
                                            boolean useRemote = updateForced || DialogHelper.intPreference(activity, "sp_slow_speed_threads", -1) == -1;
                                            if (useRemote) {
                                                // Defaults are 1 thread and a partial range of -1
                                                // when the keys are missing.
                                                int speedThreads = dlSettings.optInt("threads_default", 1);
                                                int speedPartial = dlSettings.optInt("partial_download_range", -1);
                                                SlowSpeedDialog.speedSettings = new SlowSpeedDialog.SpeedSettings(speedThreads, speedPartial, updateForced);
                                            }

                                        }
                                        // Download Button
                                        JSONObject dlButton = jsonObj.optJSONObject("dl_btn");
                                        if (dlButton != null) {
                                            // getString throws JSONException when either key is
                                            // missing; the catch then shows an error dialog and
                                            // nothing after this line is set.
                                            App.downloadButton = new DownloadButton(dlButton.getString("name"),
                                                    dlButton.getString("js_btn"));
                                        }
                                        App.jsParser = jsonObj.optString("js_parser",
                                                null);
                                        if (App.jsFab == null) {
                                            App.jsFab = jsonObj.optString("js_fab",
                                                    null);
                                        }
                                        App.jsVideoCheck = jsonObj.optString("js_video_check",
                                                null);
                                        FilePaths.ffmpegExtraArgs = jsonObj.optString("ffmpeg_extra", null);
                                        // Stored last, so App.initConfig is only set when every
                                        // earlier step finished without a JSONException.
                                        App.initConfig = jsonObj;
                                    } catch (JSONException je) {
                                        DialogHelper.showMessageDialog(activity, "Error",
                                                je.getMessage());
                                    }
                                }
                            }
                            break;
                        case "http_cb_web":
                            if (App.jsParser != null) {
                                // The cast assumes context is a WvqwertActivityQw whenever type is
                                // http_cb_web; another context type throws ClassCastException
                                // here.
                                WvqwertActivityQw activity = (WvqwertActivityQw) context;
                                if (activity != null && activity.webView != null) {
                                    // A random number as a string serves as the key; the page gets
                                    // this key and uses it to fetch the body from DATA_HOLDER
                                    // instead of receiving the body inline.
                                    String resId = String.valueOf(Math.random());
                                    WebJsInterface.DATA_HOLDER.put(resId,
                                            response.body);
                                    // String.valueOf turns a null requestId into the text null,
                                    // which is then quoted like any other string.
                                    String jsObj = "{req_id:" + jsStringLiteral(String.valueOf(response.requestId)) +
                                            ",res_id:" + jsStringLiteral(resId) + "}";
                                    // Pattern.quote makes the placeholder match literally, and
                                    // Matcher.quoteReplacement keeps a $ or backslash in jsObj
                                    // from being read as a group reference; only the first
                                    // placeholder is replaced.
                                    String script = App.jsParser.replaceFirst(Pattern.quote("<|lee_replace|>"),
                                            Matcher.quoteReplacement(jsObj));
                                    activity.webView.loadUrl("javascript:" + script);
                                }
                            }
                            break;
                    }
                }
                // Reached on both the success and the error path, but shows the message only when
                // no error was set; the finishing case returned earlier.
                if (response.error == null && message != null) {
                    DialogHelper.showCustomTextDialog(context, "Message", message);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String jsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Result passed from doInBackground to onPostExecute; error non-null marks failure, and body
     * is set only on an HTTP 200 response.
     */
    public static class Response {
        public String type;
        public String error;
        public String requestId;
        public String body;

        public Response(String type) {
            this.type = type;
        }
    }

    /**
     * Every field is optional: a null method keeps the connection's default, a non-null body is
     * written as UTF-8 with chunked streaming, and requestId is copied into the Response.
     */
    public static class RequestParams {
        public HashMap<String, String> headers;
        public String cookie;
        public String method;
        public String requestId;
        public String body;
    }
}
