package brivelin.app.lee;

import static brivelin.app.lee.MainScreenTest.idle;
import static brivelin.app.lee.MainScreenTest.shownTexts;
import static brivelin.app.lee.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadInfo;
import app.download.DownloadQueue;
import app.tracking.SettingsItem;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** Issue 9: settings, clipboard watcher, paste dialog and message screen. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Static fields can carry over from one test to the next. The init config, the download map
     * and the media-scan flag are put back here to what a fresh app start would see, so the order
     * of tests does not matter.
     */
    @org.junit.After
    public void tearDown() {
        App.initConfig = null;
        DownloadQueue.downloads = null;
        FileqwertFolderActivityQw.mediaAutoScan = -1;
    }

    private InstafbAppSettingsActivityQw settings() {
        // Storage permission is granted before the activity is built, so the screen is set up as
        // for a user who has already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InstafbAppSettingsActivityQw a = Robolectric.buildActivity(InstafbAppSettingsActivityQw.class).setup().get();
        idle();
        return a;
    }

    private static void clickRow(InstafbAppSettingsActivityQw a, int id) {
        RecyclerView rv = a.recyclerView;
        // The RecyclerView has no real window here. Measuring and laying it out at 480x4000 gives
        // every row a view holder, so findViewHolderForAdapterPosition does not return null for a
        // row further down.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        // Rows are found by id through indexOfId, never by position, so a change in row order
        // keeps the clicks on the right rows.
        rv.findViewHolderForAdapterPosition(a.adapter.indexOfId(id)).itemView.performClick();
        idle();
    }

    private static String rowText(InstafbAppSettingsActivityQw a, int id) {
        return (String) a.adapter.items[a.adapter.indexOfId(id)].text;
    }

    @Test
    public void settingsRowsSpeedFolderAndMediaPlayer() throws Exception {
        InstafbAppSettingsActivityQw a = settings();
        // Seven rows. The ids used here are 1 speed, 2 download folder, 3 media scan, 4 licences,
        // 5 privacy and 7 cache.
        assertEquals(7, a.adapter.getItemCount());
        assertEquals(MainActivity.getDownloadDir(a), rowText(a, 2));
        assertEquals("Yes", rowText(a, 3));

        clickRow(a, 1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.slow_speed_threads));
        ShadowDialog.getLatestDialog().dismiss();

        // One running download makes the folder row refuse with a message. The map goes back to
        // null afterwards so the rows after it see no downloads.
        DownloadQueue.downloads = new HashMap<>();
        DownloadInfo running = new DownloadInfo();
        running.id = 5;
        running.running = true;
        DownloadQueue.downloads.put(5L, running);
        clickRow(a, 2);
        assertTrue(shownTexts().contains("You can't change the download destination path while some downloads are still ongoing."));
        ShadowDialog.getLatestDialog().dismiss();
        DownloadQueue.downloads = null;

        clickRow(a, 3);
        Dialog d = ShadowDialog.getLatestDialog();
        CheckBox box = d.findViewById(R.id.app_settings_media_radio);
        assertTrue(box.isChecked());
        box.setChecked(false);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("No", rowText(a, 3));
        // Unchecking stores 2 in the static flag. Setting it to -1 acts as a new start, so the new
        // SettingsItem must read "No" from what was saved rather than from the field.
        assertEquals(2, FileqwertFolderActivityQw.mediaAutoScan);
        FileqwertFolderActivityQw.mediaAutoScan = -1; // a new start of the app
        assertEquals("No", new SettingsItem(a, 3).text);
        clickRow(a, 3);
        assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.app_settings_media_radio)).isChecked());
    }

    @Test
    public void licencesPrivacyAndClearCache() throws Exception {
        InstafbAppSettingsActivityQw a = settings();
        clickRow(a, 4);
        View glide = a.findViewById(R.id.licence_glide);
        assertNotNull("licence list shown", glide);
        glide.performClick();
        idle();
        WebView web = a.findViewById(R.id.app_settings_frag_webview);
        assertEquals("file:///android_asset/glide_license.txt", shadowOf(web).getLastLoadedUrl());
        assertEquals("Glide", ((TextView) a.findViewById(R.id.app_settings_frag_title)).getText().toString());
        assertNotNull(a.getAssets().open("glide_license.txt"));
        a.onBackPressed();
        idle();
        assertNotNull(a.findViewById(R.id.licence_glide));
        a.onBackPressed();
        idle();
        // The second back closes the licence screen by collapsing its container to height 0
        // without finishing. Only a back press with no page shown finishes the activity.
        assertEquals(0, a.fragmentContainer.getLayoutParams().height);
        assertFalse(a.isFinishing());

        clickRow(a, 5);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy"));

        // A 4096-byte file in the cache dir gives the cache dialog something to count. Its absence
        // after SUCCESS shows the clearing really ran.
        File junk = new File(a.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        clickRow(a, 7);
        android.app.AlertDialog cache = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView size = cache.findViewById(R.id.cache_text);
        // The freeable size is worked out off the main thread, so this polls until the text is
        // shown.
        waitFor(() -> size.getVisibility() == View.VISIBLE);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("of space can be freed up"));
        cache.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownTexts().contains("SUCCESS"));
        assertFalse(junk.exists());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void clipboardWatcherOpensBrowserOrAsksForTheMainPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built from the intent the main screen recorded, as the system would
        // create it.
        InstafbClipboardServiceQw service = Robolectric.buildService(InstafbClipboardServiceQw.class, started)
                .create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InstafbFbDlDia.class.getName(), tap.getComponent().getClassName());

        // With no init config and no host list, a copied link opens the message screen instead of
        // the browser.
        App.initConfig = null;
        App.fbHosts = null;
        shadowOf(app).clearNextStartedActivities();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("l", "https://m.facebook.com/story.php?id=2"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleDia.class.getName(), i.getComponent().getClassName());

        App.initConfig = new JSONObject("{}");
        // The non-matching link in between starts nothing. Copying the same link again after it is
        // still acted on, and exactly one activity is started, which the last null check proves.
        cm.setPrimaryClip(ClipData.newPlainText("l", "https://example.org/x"));
        cm.setPrimaryClip(ClipData.newPlainText("l", "https://m.facebook.com/story.php?id=2"));
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(WvqwertActivityQw.class.getName(), i.getComponent().getClassName());
        assertEquals("https://m.facebook.com/story.php?id=2", i.getStringExtra("intent_uri_str"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        App.initConfig = null;
    }

    @Test
    public void pasteDialogPastesGoesCancelsAndStops() throws Exception {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("l", "https://www.facebook.com/v/3"));
        App.initConfig = null;
        InstafbFbDlDia d = Robolectric.buildActivity(InstafbFbDlDia.class).setup().get();
        d.linkEditText.performClick();
        assertEquals("https://www.facebook.com/v/3", d.linkEditText.getText().toString());
        assertEquals(View.VISIBLE, d.resetButton.getVisibility());
        d.resetButton.performClick();
        assertEquals("", d.linkEditText.getText().toString());
        d.linkEditText.performClick();

        // Without an init config, go only shows a message. With one, it opens the browser on the
        // pasted link and finishes.
        d.copy_link_go(null);
        assertTrue(shownTexts().contains("Please go to the main home page of the app and re-initialize the app."));
        App.initConfig = new JSONObject("{}");
        d.copy_link_go(null);
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(WvqwertActivityQw.class.getName(), i.getComponent().getClassName());
        assertEquals("https://www.facebook.com/v/3", i.getStringExtra("intent_uri_str"));
        assertTrue(d.isFinishing());
        App.initConfig = null;

        InstafbFbDlDia c = Robolectric.buildActivity(InstafbFbDlDia.class).setup().get();
        c.copy_link_cancel(null);
        assertTrue(c.isFinishing());
        InstafbFbDlDia s = Robolectric.buildActivity(InstafbFbDlDia.class).setup().get();
        // Confirm stops the clipboard service as well as closing the dialog.
        s.copy_link_confirm(null);
        assertEquals(InstafbClipboardServiceQw.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void messageScreenShowsTextAndCloses() {
        Intent i = new Intent(app, SimpleDia.class).putExtra("intent_simple_dia_text", "Hello there");
        SimpleDia s = Robolectric.buildActivity(SimpleDia.class, i).setup().get();
        assertEquals("Hello there", ((TextView) s.findViewById(R.id.simple_dia_text)).getText().toString());
        s.simple_dia_click(null);
        assertTrue(s.isFinishing());
    }
}
