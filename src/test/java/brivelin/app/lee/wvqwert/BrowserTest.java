package brivelin.app.lee.wvqwert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ads.DownloadOptionsDialog;
import app.ads.VideoDetailFragment;
import app.ads.VideoListFragment;
import app.download.DownloadInfo;
import app.download.DownloadQueue;
import app.download.DownloadsTest;
import app.webview.PageClient;
import brivelin.app.lee.App;
import brivelin.app.lee.InstafbAppSettingsActivityQw;
import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;
import brivelin.app.lee.WebJsInterface;
import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import button.DownloadButton;
import config.DownloadConfig;
import stubs.LocalServer;

/**
 * Issue 4, the in-app browser. Robolectric's WebView runs no script, so each test calls MYFBJS / TEMPJS the way
 * the init config's scripts (stubs/www/app_init.json) do, with pages and videos on the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private LocalServer server;
    private JSONObject config;
    private ActivityController<WvqwertActivityQw> controller;
    private WvqwertActivityQw act;

    /**
     * Every test reassigns these statics, so a test that clears one (fabWithoutScriptAsksToReopen
     * sets App.jsFab to null) does not carry that into the next test.
     */
    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(new File("stubs/www"), true);
        // The browser's part of the init config, as HttpRequester's http_cb_main stores it.
        config = new JSONObject(new String(Files.readAllBytes(new File("stubs/www/app_init.json").toPath()),
                StandardCharsets.UTF_8));
        App.jsFab = config.getString("js_fab");
        App.jsParser = config.getString("js_parser");
        App.jsVideoCheck = config.getString("js_video_check");
        DownloadConfig.jsOnload = config.getString("js_onload");
        JSONObject btn = config.getJSONObject("dl_btn");
        App.downloadButton = new DownloadButton(btn.getString("name"), btn.getString("js_btn"));
        PageClient.pageScript = config.getString("temp_js_onload");
        // Only the first entry of temp_block_arr is kept; the intercept check in
        // pageDataFetchedForTheScript relies on that entry.
        PageClient.blockedHosts = new java.util.ArrayList<>();
        PageClient.blockedHosts.add(config.getJSONArray("temp_block_arr").getString(0));
        // AsyncTasks (ParseVideosTask, HttpRequester) run their background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Stops this test's server, since setUp starts a new one for every test.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() drives the activity through create, start and resume; settle() then runs what those
     * steps posted to the paused main looper.
     */
    private WvqwertActivityQw open(Intent intent) {
        controller = Robolectric.buildActivity(WvqwertActivityQw.class, intent).setup();
        act = controller.get();
        settle();
        return act;
    }

    private WvqwertActivityQw openPage() {
        return open(new Intent(RuntimeEnvironment.getApplication(), WvqwertActivityQw.class)
                .putExtra("intent_uri_str", server.url("web/videos.html")));
    }

    /**
     * Advances the main looper 5 × 50 ms = 250 ms, running posted tasks and delayed ones due
     * within that time.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * This includes "javascript:" URLs, which is how the tests see which script the activity ran.
     */
    private String lastLoaded(WebView wv) {
        return shadowOf(wv).getLastLoadedUrl();
    }

    private WebJsInterface myfbjs() {
        return (WebJsInterface) shadowOf(act.webView).getJavascriptInterface("MYFBJS");
    }

    private Fragment shownFragment() {
        return act.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Fails the test if no dialog has been created yet; otherwise it is the newest dialog, even if
     * dismissed.
     */
    private static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    private static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    /** The add-download dialog (downloads area) shows this name and address. */
    private static void assertAddDownloadDialog(String name, String url) {
        Dialog d = latestDialog();
        assertTrue(d.isShowing());
        assertEquals(name, ((EditText) d.findViewById(R.id.fxdl_dl_dia_name)).getText().toString());
        assertEquals(url, ((EditText) d.findViewById(R.id.fxdl_dl_dia_url)).getText().toString());
    }

    /**
     * For example, video(2, "Orange clip") gives name "Orange clip.mp4", videoURL web/clip2.mp4,
     * duration "0:02" and videoID "1". The duration is only well formed for n from 1 to 9; n = 10
     * gives "0:010".
     */
    private JSONObject video(int n, String title) throws Exception {
        return new JSONObject().put("name", title + ".mp4").put("videoURL", server.url("web/clip" + n + ".mp4"))
                .put("thumb", server.url("web/thumb" + n + ".png")).put("duration", "0:0" + n)
                .put("videoID", String.valueOf(n - 1)).put("from", server.url("web/videos.html"));
    }

    /**
     * RecyclerView binds holders only after measure and layout, so the 1080×1920 pass is needed.
     * The assert fails if pos is beyond the item count or is not laid out.
     */
    private static RecyclerView.ViewHolder holderAt(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull(h);
        return h;
    }

    // Job 1: opening on a handed-over link runs js_video_check once after the page; a new link reopens it.
    @Test
    public void opensOnHandedLinkAndAgainThroughNewIntent() throws Exception {
        String page = server.url("web/videos.html");
        open(new Intent(RuntimeEnvironment.getApplication(), WvqwertActivityQw.class)
                .putExtra("intent_uri_str", page).putExtra("intent_fb_dl", true));
        assertEquals(page, lastLoaded(act.webView));
        assertEquals(page, act.addressBar.getText().toString());
        // The intent script is held until the first page finishes.
        assertEquals(App.jsVideoCheck, act.intentScript);

        WebViewClient client = shadowOf(act.webView).getWebViewClient();
        String onload = DownloadConfig.jsOnload;
        // With js_onload null, the last load after the page finishes is js_video_check; once
        // restored, js_onload becomes the last load.
        DownloadConfig.jsOnload = null;
        client.onPageFinished(act.webView, page);
        assertEquals("javascript:" + App.jsVideoCheck, lastLoaded(act.webView));
        // The intent script is cleared after one run, so the second onPageFinished does not run it
        // again.
        assertEquals(null, act.intentScript);
        DownloadConfig.jsOnload = onload;
        client.onPageFinished(act.webView, page);
        assertEquals("javascript:" + onload, lastLoaded(act.webView));
        assertEquals(View.GONE, act.progressBar.getVisibility());

        // The same task gets a second link (singleTask): video screens close and the new page loads.
        myfbjs().showVideo(video(1, "Blue clip").toString());
        settle();
        assertTrue(shownFragment() instanceof VideoDetailFragment);
        String page2 = server.url("web/hidden.html");
        // Delivered to the same activity instance through onNewIntent.
        controller.newIntent(new Intent(act, WvqwertActivityQw.class)
                .putExtra("intent_uri_str", page2).putExtra("intent_fb_dl", true));
        settle();
        assertEquals(page2, lastLoaded(act.webView));
        assertEquals(App.jsVideoCheck, act.intentScript);
        // An empty back stack shows that the video screens were popped.
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, act.fab.getVisibility());
        // Visible again because the new page is loading.
        assertEquals(View.VISIBLE, act.progressBar.getVisibility());
    }

    // Job 1: without the Facebook app the browser opens on Facebook's site with its help dialog.
    @Test
    public void opensWithFacebookNotInstalledHelp() {
        open(new Intent(RuntimeEnvironment.getApplication(), WvqwertActivityQw.class)
                .putExtra("intent_fb_not_installed", true));
        assertEquals("https://m.facebook.com/", lastLoaded(act.webView));
        assertEquals("HOW TO DOWNLOAD", dialogText(R.id.cxwbv_cust_title));
        // Without intent_fb_dl no video check is queued.
        assertEquals(null, act.intentScript);
    }

    // Job 2: the address bar edits, clears, loads URLs, turns x.tld into http://x.tld, searches other text,
    // refuses a blank entry; progress and lock follow the page.
    @Test
    public void addressBarLoadsWhatIsTyped() {
        openPage();
        act.addres_bar_click(act.addressBar);
        assertEquals(View.VISIBLE, act.urlEditText.getVisibility());
        assertEquals(View.GONE, act.addressBar.getVisibility());
        assertEquals(server.url("web/videos.html"), act.urlEditText.getText().toString());
        assertEquals(View.VISIBLE, act.clearButton.getVisibility());
        act.clear_add_bar(act.clearButton);
        assertEquals("", act.urlEditText.getText().toString());
        assertEquals(View.GONE, act.clearButton.getVisibility());

        // Input of spaces only counts as blank.
        act.urlEditText.setText("   ");
        act.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Enter a valid URL to proceed.", dialogText(R.id.cxwbv_cust_text));

        act.urlEditText.setText("example.com/clips");
        act.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.com/clips", lastLoaded(act.webView));
        assertEquals(View.GONE, act.lockIcon.getVisibility());
        assertEquals(View.GONE, act.urlEditText.getVisibility());
        assertEquals(View.VISIBLE, act.addressBar.getVisibility());

        act.addres_bar_click(act.addressBar);
        // Text with a space is searched; the space is encoded as %20, not '+'.
        act.urlEditText.setText("funny cats");
        act.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://www.google.com/search?q=funny%20cats", lastLoaded(act.webView));
        assertEquals(View.VISIBLE, act.lockIcon.getVisibility());
        // A new load starts the bar at 5 before the chrome client reports any progress.
        assertEquals(5, act.progressBar.getProgress());

        shadowOf(act.webView).getWebChromeClient().onProgressChanged(act.webView, 40);
        assertEquals(40, act.progressBar.getProgress());
        // onPageStarted sets the bar text and the lock from the page's own URL.
        shadowOf(act.webView).getWebViewClient().onPageStarted(act.webView, "http://127.0.0.1/x", null);
        assertEquals(View.GONE, act.lockIcon.getVisibility());
        assertEquals("http://127.0.0.1/x", act.addressBar.getText().toString());
    }

    // Job 2: web links stay in the browser; links to other apps leave through an intent, or say none can.
    @Test
    public void linksToOtherAppsLeaveThroughAnIntent() {
        openPage();
        WebViewClient client = shadowOf(act.webView).getWebViewClient();
        // false lets the WebView load the page itself, yet the progress bar still restarts at 5.
        assertFalse(client.shouldOverrideUrlLoading(act.webView, "https://example.com/page"));
        assertEquals(5, act.progressBar.getProgress());

        // A video app that opens youtube links.
        ComponentName player = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Player");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("m.youtube.com", null);
        // Robolectric's package manager resolves nothing until the activity and its filter are
        // registered.
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(player, filter);
        // true means the app took the link and started another activity.
        assertTrue(client.shouldOverrideUrlLoading(act.webView, "https://m.youtube.com/watch?v=1"));
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://m.youtube.com/watch?v=1", started.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(act.webView, "intent://nothing/handles/this"));
        assertEquals("No Intent available to handle action", dialogText(R.id.cxwbv_cust_text));
    }

    // Job 3: the FAB runs js_fab; its list opens the grid; a cell opens the detail of that video.
    @Test
    public void fabFindsVideosAndGridCellDownloads() throws Exception {
        openPage();
        act.fab_btn(act.fab);
        assertEquals("javascript:" + App.jsFab, lastLoaded(act.webView));

        myfbjs().showVideoList(new JSONArray().put(video(1, "Blue clip")).put(video(2, "Orange clip")).toString());
        settle();
        VideoListFragment list = (VideoListFragment) shownFragment();
        assertEquals(View.GONE, act.fab.getVisibility());
        assertEquals("Downloadable Videos: 2", list.titleView.getText().toString());
        // Position 1 is the second video, so its duration is "0:02".
        RecyclerView.ViewHolder cell = holderAt(list.recyclerView, 1);
        assertEquals("0:02", ((TextView) cell.itemView.findViewById(R.id.act_vlist_duration)).getText().toString());

        cell.itemView.performClick();
        settle();
        VideoDetailFragment detail = (VideoDetailFragment) shownFragment();
        assertEquals("0:02", detail.durationText.getText().toString());

        // Back leaves the detail for the grid.
        act.onBackPressed();
        settle();
        assertTrue(shownFragment() instanceof VideoListFragment);
    }

    // Job 3: one video opens the detail; the config's dl_btn runs its script with the video stored for it;
    // Download saves the video.
    @Test
    public void oneVideoOpensDetailAndActionButtonRunsItsScript() throws Exception {
        openPage();
        String json = video(1, "Blue clip").toString();
        myfbjs().showVideo(json);
        settle();
        VideoDetailFragment detail = (VideoDetailFragment) shownFragment();
        assertEquals(View.GONE, act.fab.getVisibility());
        assertEquals(View.VISIBLE, detail.secondaryButton.getVisibility());
        assertEquals("Other qualities", detail.secondaryButton.getText().toString());

        detail.secondaryButton.performClick();
        String loaded = lastLoaded(act.webView);
        // Captures the id in the trailing ("id"); the script is called with that id, and
        // getData(id) returns the stored video JSON.
        Matcher m = Pattern.compile("\\(\"([^\"]+)\"\\);$").matcher(loaded);
        assertTrue(loaded, loaded.startsWith("javascript:(function (id)") && m.find());
        assertEquals(json, myfbjs().getData(m.group(1)));

        // The primary button is Download.
        detail.primaryButton.performClick();
        settle();
        assertAddDownloadDialog("Blue clip.mp4", server.url("web/clip1.mp4"));

        // No second stream in the script's video: the download service saves the plain file.
        latestDialog().findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        // Takes whichever entry comes first, so this test expects the queue to hold only this
        // download.
        DownloadInfo info = DownloadQueue.downloads.values().iterator().next();
        // Waits until the download service has written the file.
        DownloadsTest.runUntil(() -> info.savedPath != null);
        // The saved file must match the served one byte for byte, under the name shown in the
        // dialog.
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/web/clip1.mp4").toPath()),
                Files.readAllBytes(new File(MainActivity.getDownloadDir(act), "Blue clip.mp4").toPath()));
    }

    // Job 3 rule: the detail refuses a video without an address or without a name.
    @Test
    public void detailRefusesVideoWithoutAddressOrName() throws Exception {
        openPage();
        JSONObject noUrl = video(1, "Blue clip");
        noUrl.remove("videoURL");
        myfbjs().showVideo(noUrl.toString());
        settle();
        ((VideoDetailFragment) shownFragment()).primaryButton.performClick();
        // android.R.id.message means a plain AlertDialog, while R.id.cxwbv_cust_text is the app's
        // own dialog layout.
        assertEquals("No Available Video To Download", dialogText(android.R.id.message));

        JSONObject noName = video(1, "Blue clip");
        noName.remove("name");
        myfbjs().showVideo(noName.toString());
        settle();
        ((VideoDetailFragment) shownFragment()).primaryButton.performClick();
        assertEquals("Name is missin", dialogText(R.id.cxwbv_cust_text));
    }

    // Job 3: a quality list opens the picker, which refuses to go on with none chosen; the chosen one downloads.
    @Test
    public void qualityPickerDownloadsTheChosenQuality() throws Exception {
        openPage();
        String page = server.url("web/videos.html");
        JSONArray q = new JSONArray()
                .put(new JSONObject().put("name", "Blue clip.mp4").put("quality", "SD 360p").put("url", server.url("web/clip1.mp4")))
                .put(new JSONObject().put("name", "Blue clip.mp4").put("quality", "HD 720p").put("url", server.url("web/clip2.mp4"))
                        .put("simple_hd", true))
                .put(new JSONObject().put("name", "Blue clip.mp4").put("quality", "no url"));
        myfbjs().showQualities(page, q.toString());
        settle();
        AlertDialog picker = (AlertDialog) latestDialog();
        RecyclerView rv = picker.findViewById(R.id.dl_options_rv);
        // Of 3 entries, the one with no "url" is dropped, giving 2.
        assertEquals("the entry without a url is left out", 2, rv.getAdapter().getItemCount());
        // Position 1 is the HD 720p entry.
        DownloadOptionsDialog.QualityAdapter.QualityViewHolder hd =
                (DownloadOptionsDialog.QualityAdapter.QualityViewHolder) holderAt(rv, 1);
        assertEquals("HD 720p", hd.radio.getText().toString());
        assertEquals(View.VISIBLE, hd.others.getVisibility());

        // With no quality chosen, the picker shows a message and stays open.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Select a quality to begin downloading.", dialogText(android.R.id.message));
        assertTrue(picker.isShowing());

        hd.radio.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(picker.isShowing());
        assertAddDownloadDialog("Blue clip.mp4", server.url("web/clip2.mp4"));
    }

    // Job 3 error path: with no page script from the config the FAB asks to reopen the browser.
    @Test
    public void fabWithoutScriptAsksToReopen() {
        // setUp restores this for the next test.
        App.jsFab = null;
        openPage();
        act.fab_btn(act.fab);
        assertEquals("Please close the browser and re-open it again", dialogText(R.id.cxwbv_cust_text));
    }

    // Job 4: a file the page itself downloads reaches the add-download dialog.
    @Test
    public void pageDownloadOpensAddDownloadDialog() {
        openPage();
        String url = server.url("web/clip1.mp4");
        // The dialog's name comes from the last path segment of the URL, giving clip1.mp4.
        shadowOf(act.webView).getDownloadListener().onDownloadStart(url, "UA", "attachment", "video/mp4", 1853);
        settle();
        assertAddDownloadDialog("clip1.mp4", url);
    }

    // Job 5: the app fetches a page for the script (http_cb_web) and runs js_parser on the stored body; the
    // hidden page (TEMPJS) stores its source and runs js_parser too; blocked hosts get an empty answer.
    @Test
    public void pageDataFetchedForTheScript() throws Exception {
        openPage();
        String page = server.url("web/videos.html");
        myfbjs().fetch(page, page, "GET", "{\"Accept\":\"text/html\"}", null, null);
        // The fetch answer arrives off the main thread, so this polls up to 100 times, each a 20
        // ms sleep plus one settle, until a script is loaded.
        for (int i = 0; i < 100 && !lastLoaded(act.webView).startsWith("javascript:"); i++) {
            Thread.sleep(20);
            settle();
        }
        String loaded = lastLoaded(act.webView);
        // The loaded script ends with a call taking {req_id:"…",res_id:"…"}; req_id is the request
        // URL and res_id the key of the stored body.
        Matcher m = Pattern.compile("\\{req_id:\"([^\"]*)\",res_id:\"([^\"]+)\"\\}\\);$").matcher(loaded);
        assertTrue(loaded, m.find());
        // req_id holds the URL with "/" escaped as "\/", as in a JSON string.
        assertEquals(page, m.group(1).replace("\\/", "/"));
        String body = new String(Files.readAllBytes(new File("stubs/www/web/videos.html").toPath()), StandardCharsets.UTF_8);
        // The stored body is the served file with its newlines removed.
        assertEquals(body.replace("\n", ""), myfbjs().getData(m.group(2)));

        String hidden = server.url("web/hidden.html");
        myfbjs().loadHidden(hidden);
        assertEquals(hidden, lastLoaded(act.tempWebView));
        PageClient.JsBridge tempjs = (PageClient.JsBridge) shadowOf(act.tempWebView).getJavascriptInterface("TEMPJS");
        tempjs.setData("page1", "<html><video src=\"clip1.mp4\"></video></html>");
        // Runs js_parser on the main WebView with the id under which the hidden page's source was
        // stored.
        tempjs.parse_on_main(hidden, "page1");
        assertTrue(lastLoaded(act.webView).endsWith(",res_id:\"page1\"});"));
        assertEquals("<html><video src=\"clip1.mp4\"></video></html>", myfbjs().getData("page1"));
        // A non-null response means the blocked host was answered locally and not fetched.
        assertNotNull(shadowOf(act.tempWebView).getWebViewClient()
                .shouldInterceptRequest(act.tempWebView, "http://ads.example/banner.js"));
    }

    // Job 6: Back pops the video screens (bars come back), leaves edit mode, then asks before closing.
    @Test
    public void backPopsScreensThenAsksToClose() throws Exception {
        openPage();
        myfbjs().showVideo(video(1, "Blue clip").toString());
        settle();
        act.onBackPressed();
        settle();
        assertEquals(null, shownFragment());
        assertEquals(View.VISIBLE, act.fab.getVisibility());
        // With the video screens gone, the fragment container is collapsed to height 0.
        assertEquals(0, act.fragmentContainer.getLayoutParams().height);

        act.addres_bar_click(act.addressBar);
        // In edit mode, Back only leaves edit mode and asks nothing.
        act.onBackPressed();
        assertEquals(View.GONE, act.urlEditText.getVisibility());
        assertEquals(View.VISIBLE, act.addressBar.getVisibility());

        act.onBackPressed();
        assertEquals("Are you sure you want to close the browser window?", dialogText(R.id.cxwbv_cust_text));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(act.isFinishing());
    }

    // Job 6: the downloads-list, settings and open-Facebook buttons.
    @Test
    public void bottomButtonsOpenDownloadsSettingsAndFacebook() {
        openPage();
        // These handlers do not use the clicked view, so null works.
        act.dl_stat_btn(null);
        assertEquals(DlqwertActivityQw.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.misc(null);
        assertEquals(InstafbAppSettingsActivityQw.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.open_fb(null);
        // Robolectric's package manager has no Facebook app installed, so this message is shown.
        assertEquals("Sorry, Facebook app is not installed.", dialogText(android.R.id.message));
    }
}
