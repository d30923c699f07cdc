package brivelin.app.lee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.LocalServer;

/** Issue 3: the main screen from its start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory the tests run in.
        server = LocalServer.start(new File("stubs/www"), true);
        // Must be set before launch so the config is fetched from the local server.
        MainActivity.appInitUrl = server.url("app_init.json");
        app = RuntimeEnvironment.getApplication();
        // Cleared so start() waits for this test's own config load and not one left from an
        // earlier test.
        App.initConfig = null;
    }

    @After
    public void tearDown() {
        server.stop();
        App.initConfig = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shared with DownloadsTest; it idles only the main looper and gives up after 10 s.
     */
    public static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    /**
     * getShownDialogs also returns dialogs already dismissed, so only those still showing are
     * read.
     */
    static List<String> shownTexts() {
        java.util.ArrayList<String> all = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) all.addAll(StartApp.texts(d.getWindow().getDecorView()));
        }
        return all;
    }

    private MainActivity start() throws Exception {
        MainActivity a = StartApp.launch(MainActivity.class, null);
        waitFor(() -> App.initConfig != null);
        return a;
    }

    private Intent nextStarted(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startShowsScreenAndLoaderThenAppliesConfig() throws Exception {
        // Launched without waiting, so the loader can be seen before the config arrives.
        MainActivity a = StartApp.launch(MainActivity.class, null);
        List<String> screen = StartApp.texts(a.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("Browser") && screen.contains("Open Facebook app"));
        Dialog loader = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (StartApp.texts(d.getWindow().getDecorView()).contains("Loading...")) loader = d;
        }
        assertNotNull("loader shown while loading", loader);
        // The clipboard service is started at launch.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(InstafbClipboardServiceQw.class.getName(), service.getComponent().getClassName());

        waitFor(() -> App.initConfig != null);
        assertFalse("loader gone", loader.isShowing());
        assertTrue(App.fbHosts.contains("facebook.com"));
        assertEquals("Enjoying the app?", App.rateExitDialog.title);
        assertEquals(App.initConfig.getJSONObject("dl_btn").getString("name"), App.downloadButton.text);
        assertEquals(1800000L, App.rewardDuration);
        assertNotNull(App.jsParser);
        assertEquals(2, SlowSpeedDialog.speedSettings.threads);
        // 1024 * 1024 = 1,048,576 bytes per chunk.
        assertEquals(1024 * 1024, SlowSpeedDialog.speedSettings.chunkBytes);
    }

    @Test
    public void configTheServerCannotGiveShowsError() throws Exception {
        // A file the server does not have makes the config load fail, and the app shows an error
        // dialog.
        MainActivity.appInitUrl = server.url("missing.json");
        StartApp.launch(MainActivity.class, null);
        waitFor(() -> shownTexts().contains("Error"));
        assertTrue(shownTexts().toString(), shownTexts().contains("IOException on Http[@HTTP_CALL]"));
        assertNull(App.initConfig);
    }

    @Test
    public void pasteLinkAndGoOpensBrowserOnIt() throws Exception {
        MainActivity a = start();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("l", "https://www.facebook.com/watch?v=1"));
        // A tap on the input field pastes the clipboard link into it.
        a.findViewById(R.id.download_input_text).performClick();
        assertEquals("https://www.facebook.com/watch?v=1", a.urlInputViews.inputText.getText().toString());
        assertEquals(View.VISIBLE, a.urlInputViews.resetButton.getVisibility());

        a.findViewById(R.id.download_input_go).performClick();
        Intent i = nextStarted(a);
        assertEquals(WvqwertActivityQw.class.getName(), i.getComponent().getClassName());
        assertEquals("https://www.facebook.com/watch?v=1", i.getStringExtra("intent_uri_str"));
        assertTrue(i.getBooleanExtra("intent_fb_dl", false));

        a.urlInputViews.resetButton.performClick();
        assertEquals("", a.urlInputViews.inputText.getText().toString());
        a.findViewById(R.id.download_input_go).performClick();
        i = nextStarted(a);
        assertEquals(WvqwertActivityQw.class.getName(), i.getComponent().getClassName());
        // Go with empty input still opens the browser, but with no uri extra.
        assertNull(i.getStringExtra("intent_uri_str"));
    }

    @Test
    public void browserFacebookHowToAndSpeedButtons() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.main_browser).performClick();
        assertEquals(WvqwertActivityQw.class.getName(), nextStarted(a).getComponent().getClassName());

        a.findViewById(R.id.main_launch_fb).performClick();
        Intent i = nextStarted(a);
        assertEquals(WvqwertActivityQw.class.getName(), i.getComponent().getClassName());
        // With no Facebook app installed, the browser opens in its place with this flag set.
        assertTrue(i.getBooleanExtra("intent_fb_not_installed", false));

        ComponentName fb = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        // Registering a launcher activity for the package makes the same button open the app
        // directly.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(fb);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(fb, launcher);
        a.findViewById(R.id.main_launch_fb).performClick();
        assertEquals("com.facebook.katana", nextStarted(a).getComponent().getPackageName());

        a.findViewById(R.id.main_how_to).performClick();
        idle();
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // -1 is MATCH_PARENT while the fragment shows; the container goes back to height 0 once it
        // is popped.
        assertEquals(-1, a.fragmentContainer.getLayoutParams().height);
        a.download_from_fb_back(null);
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, a.fragmentContainer.getLayoutParams().height);

        a.findViewById(R.id.main_slow_speed).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner threads = d.findViewById(R.id.slow_speed_threads);
        // The default of 2 threads comes from the loaded config.
        assertEquals("2 threads", threads.getSelectedItem());
        threads.setSelection(2); // "4 threads"
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, DialogHelper.intPreference(a, "sp_slow_speed_threads", -1));
        assertEquals(1024, DialogHelper.intPreference(a, "sp_slow_speed_chunks", -1));
        assertNull("user choice replaces the config default", SlowSpeedDialog.speedSettings);
    }

    @Test
    public void optionsMenuOpensEachScreen() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.main_act_folder);
        Intent i = nextStarted(a);
        assertEquals(FileqwertFolderActivityQw.class.getName(), i.getComponent().getClassName());
        assertEquals(MainActivity.getDownloadDir(a), i.getStringExtra("dir_path"));
        shadowOf(a).clickMenuItem(R.id.main_act_share);
        i = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).clickMenuItem(R.id.main_act_dl_stat);
        assertEquals(DlqwertActivityQw.class.getName(), nextStarted(a).getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.main_act_settings);
        assertEquals(InstafbAppSettingsActivityQw.class.getName(), nextStarted(a).getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.main_act_remove_ads);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.ads_new_purchase));
        assertNotNull(d.findViewById(R.id.ads_restore_purchase));
    }

    @Test
    public void backPopsHowToThenShowsRateExitDialogThenLeaves() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.main_how_to).performClick();
        idle();
        // The first back press only pops the how-to fragment.
        a.onBackPressed();
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        idle();
        assertTrue(shownTexts().contains("Enjoying the app?"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Exit"
        idle();
        assertTrue(a.isFinishing());

        App.rateExitDialog = null;
        // Launched without storage permission, so b's config never loads.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity b = StartApp.launch(MainActivity.class, null);
        App.rateExitDialog = null; // the config of b is not loaded yet: no rate/exit dialog
        b.onBackPressed();
        // With no rate/exit dialog to show, back finishes at once.
        assertTrue(b.isFinishing());
    }

    @Test
    public void storagePermissionRequestAndDenial() throws Exception {
        // The storage permission is requested during setup, with request code 1.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // After a denial the screen asks again and offers Retry, and the config is never loaded.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        List<String> screen = StartApp.texts(a.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("Please grant access to \"STORAGE\" permission."));
        assertTrue(screen.contains("Retry") || screen.contains("RETRY"));
        assertNull(App.initConfig);
    }
}
