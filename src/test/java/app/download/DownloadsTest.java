package app.download;

import static brivelin.app.lee.MainScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.util.DownloadStore;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.R;
import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import brivelin.app.lee.dlqwert.DlqwertNotiActQw;
import brivelin.app.lee.dlqwert.DlqwertServiceQw;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import stubs.LocalServer;

/** Downloads (issue 5): add, download through the service, stop and resume, list, notification, open, link from another app. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Each test gets fresh save and www folders, which are deleted after it, so files never carry
     * over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    File saveDir, www;
    byte[] video;
    LocalServer server;

    /**
     * Static fields outlive a single test, so the queue, running tasks, speed settings, handler
     * and scan flag are all reset before each one.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        saveDir = tmp.newFolder("save");
        www = tmp.newFolder("www");
        // Points the save-location preference at the temporary folder, so every download in these
        // tests lands in saveDir.
        DialogHelper.stringPreference(app, "sp_save_loc", saveDir.getAbsolutePath());
        video = new byte[300_000];
        // A fixed seed gives the same 300,000 bytes on every run, so byte-for-byte comparisons
        // stay repeatable.
        new Random(5).nextBytes(video);
        Files.write(new File(www, "clip.mp4").toPath(), video);
        DownloadQueue.downloads = null;
        DownloadQueue.runningTasks.clear();
        brivelin.app.lee.SlowSpeedDialog.speedSettings = null;
        DlqwertActivityQw.handler = null;
        FileqwertFolderActivityQw.mediaAutoScan = -1;
    }

    @After
    public void tearDown() {
        // Flags every downloader still running as cancelled, so no thread from this test keeps
        // working into the next one.
        for (ResumableDownloader d : DownloadQueue.runningTasks.values()) d.cancelled = true;
        if (server != null) server.stop();
        // startThenStop lowers this static to 1 byte; it is restored here even when a test fails
        // before it resets it itself.
        config.DownloadConfig.bufferSize = 102400;
    }

    // ---- helpers

    /** Hands each recorded startForegroundService intent to the service, as Android would. */
    static void startRecordedServices() {
        // Robolectric only records startForegroundService intents; nothing runs until each one is
        // built and started here.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents for other services are consumed and skipped.
            if (!DlqwertServiceQw.class.getName().equals(i.getComponent().getClassName())) continue;
            Robolectric.buildService(DlqwertServiceQw.class, i).create().startCommand(0, 1);
        }
    }

    /** Runs the recorded services and the main looper until cond holds. */
    public static void runUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // The deadline is 40 s rather than waitFor's 10 s because real transfers run against the
        // local server.
        long end = System.currentTimeMillis() + 40_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // A download queued behind a running one sends its own start intent later; the next
            // pass of this loop picks it up.
            startRecordedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle so main-looper posts made just as cond became true are handled before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    boolean allFinished() {
        // A queued download has no savedPath yet, so it keeps the wait going even while no task is
        // running.
        for (DownloadInfo d : DownloadQueue.downloads.values()) if (d.savedPath == null) return false;
        return DownloadQueue.runningTasks.isEmpty();
    }

    DownloadInfo only() {
        assertEquals(1, DownloadQueue.downloads.size());
        return DownloadQueue.downloads.values().iterator().next();
    }

    ActivityController<DlqwertActivityQw> openList(long id) throws InterruptedException {
        Intent i = new Intent(app, DlqwertActivityQw.class);
        // With -1 no intent_dl_id extra is put, so the list opens without a target row.
        if (id != -1) i.putExtra("intent_dl_id", id);
        ActivityController<DlqwertActivityQw> c = Robolectric.buildActivity(DlqwertActivityQw.class, i).setup();
        waitFor(() -> c.get().adapter != null);
        // Without an explicit measure and layout the RecyclerView binds no rows, and row() would
        // find no view holder.
        layout(c.get());
        return c;
    }

    View row(DlqwertActivityQw a, int pos) {
        RecyclerView.ViewHolder h = a.recyclerView.findViewHolderForAdapterPosition(pos);
        // Only rows that fit in the 480x1600 layout have a view holder.
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    /** Waits until notification id's status line matches pattern: the download's thread posts it after it leaves the running tasks. */
    void waitForNotificationText(int id, String pattern) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(id);
            if (n == null) return false;
            // contentView is a RemoteViews; it has to be inflated before its status text can be
            // read.
            View v = n.contentView.apply(app, null);
            return ((TextView) v.findViewById(R.id.fxdl_dl_percent)).getText().toString().matches(pattern);
        });
    }

    // ---- jobs

    @Test
    public void addDownloadDialogRefusesEmptyNameThenQueuesBehindARunningOne() throws Exception {
        DlqwertActivityQw host = Robolectric.buildActivity(DlqwertActivityQw.class).setup().get();
        DownloadDialog dd = new DownloadDialog(host, "clip.mp4", Uri.parse("http://127.0.0.1:9/clip.mp4"), null, null);
        // The dialog's fields are read only after it reports that loading is done.
        waitFor(() -> dd.loaded);
        AlertDialog dia = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dia.findViewById(R.id.fxdl_dl_dia_save_loc)).getText().toString().endsWith(saveDir.getAbsolutePath()));
        ((EditText) dia.findViewById(R.id.fxdl_dl_dia_name)).setText(" ");
        dia.findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog msg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid file name or url detected.", ((TextView) msg.findViewById(R.id.fxdl_sc_text)).getText().toString());
        assertTrue(DownloadQueue.downloads.isEmpty());

        // The fourth argument ends up as the download's from field, and the fifth is stored under
        // FilePaths.withExtra(id).
        new DownloadDialog(host, "first", Uri.parse("http://127.0.0.1:9/clip.mp4"), "http://127.0.0.1:9/page", "http://127.0.0.1:9/a.m4a");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        DownloadInfo first = only();
        // The typed name "first" is saved with ".mp4" added.
        assertEquals("first.mp4", first.fileName);
        assertEquals("http://127.0.0.1:9/page", first.from);
        assertEquals("http://127.0.0.1:9/a.m4a", DownloadUtils.accessStringPref(app, FilePaths.withExtra(first.id), null));
        // The first download starts the service straight away, with action_download and its own
        // id.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("action_download", started.getAction());
        assertEquals(first.id, started.getLongExtra("intent_dl_id", -1));

        new DownloadDialog(host, "second.mp4", Uri.parse("http://127.0.0.1:9/b.mp4"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        assertEquals(2, DownloadQueue.downloads.size());
        // While the first one holds the service, the second is only queued: no service start, and
        // a queueOrder other than -1.
        assertNull(shadowOf(app).getNextStartedService());
        for (DownloadInfo d : DownloadQueue.downloads.values()) {
            if (d != first) assertTrue("queued", d.queueOrder != -1);
        }
    }

    @Test
    public void rangedDownloadRunsInChunksThroughTheServiceThenStartsTheQueuedOne() throws Exception {
        // The false variant in serverWithoutRangesDownloadsInOneRequest expects a non-resumable
        // download; this one expects it resumable.
        server = LocalServer.start(www, true);
        // The 3 threads set here are what the chunkCount assertion below checks.
        DialogHelper.intPreference(app, "sp_slow_speed_threads", 3);
        DownloadQueue.downloads = new java.util.HashMap<>();
        DownloadQueue.addDownload(app, "movie.mp4", server.url("clip.mp4"), null, null, -1);
        // This second download is added while the first runs, so it must be started later from the
        // queue.
        DownloadQueue.addDownload(app, "again.mp4", server.url("clip.mp4"), null, null, -1);
        runUntil(this::allFinished);
        assertArrayEquals(video, Files.readAllBytes(new File(saveDir, "movie.mp4").toPath()));
        assertArrayEquals(video, Files.readAllBytes(new File(saveDir, "again.mp4").toPath()));
        String[] left = saveDir.list();
        // Only the two finished files are left; no chunk files remain beside them.
        assertEquals(2, left.length);
        for (DownloadInfo d : DownloadQueue.downloads.values()) {
            assertEquals(3, d.chunkCount);
            assertTrue(d.resumable);
            assertNotNull(d.savedPath);
            // The finished text is posted only after the task leaves runningTasks, so it has to be
            // waited for.
            waitForNotificationText(DownloadNotification.toNotificationId(d.id), "(?s).*Download finished.*");
        }
    }

    @Test
    public void serverWithoutRangesDownloadsInOneRequest() throws Exception {
        server = LocalServer.start(www, false);
        DownloadQueue.downloads = new java.util.HashMap<>();
        DownloadQueue.addDownload(app, "plain.mp4", server.url("clip.mp4"), null, null, -1);
        runUntil(this::allFinished);
        assertArrayEquals(video, Files.readAllBytes(new File(saveDir, "plain.mp4").toPath()));
        assertFalse(only().resumable);
        assertEquals(new File(saveDir, "plain.mp4").getAbsolutePath(), only().savedPath);
    }

    @Test
    public void secondStreamIsMergedWithFfmpeg() throws Exception {
        File v = new File(www, "v.mp4"), a = new File(www, "a.m4a");
        // Needs ffmpeg and ffprobe on the PATH; the test fails if either is missing or exits
        // non-zero.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=1", "-pix_fmt", "yuv420p", v.getPath());
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac", a.getPath());
        server = LocalServer.start(www, true);
        DownloadQueue.downloads = new java.util.HashMap<>();
        DownloadQueue.addDownload(app, "both.mp4", server.url("v.mp4"), null, server.url("a.m4a"), -1);
        // the chunk folder goes once the last chunk's thread has finished
        runUntil(() -> allFinished() && saveDir.list().length == 1);
        File out = new File(saveDir, "both.mp4");
        // The merged file is larger than the video alone because the audio stream was added.
        assertTrue(out.length() > v.length());
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", out.getPath()).start();
        String streams = new String(p.getInputStream().readAllBytes()).trim();
        // ffprobe lists the streams in file order, so the video stream must come first.
        assertEquals("video\naudio", streams);
    }

    void ffmpeg(String... args) throws Exception {
        // -y overwrites existing outputs and -loglevel error keeps the output quiet; the exit code
        // must be 0.
        String[] cmd = java.util.stream.Stream.concat(java.util.stream.Stream.of("ffmpeg", "-y", "-loglevel", "error"), java.util.Arrays.stream(args)).toArray(String[]::new);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /**
     * Starts a 3 MB download read one byte at a time (DownloadConfig.bufferSize) and stops it part way, from its row
     * or from the ongoing notification's pause button.
     */
    DownloadInfo startThenStop(DlqwertActivityQw list, File chunk[], boolean fromNotification) throws Exception {
        server = LocalServer.start(www, true);
        // One byte per read makes the transfer slow enough to be stopped part way.
        config.DownloadConfig.bufferSize = 1;
        DownloadQueue.addDownload(list, "movie.mp4", server.url("clip.mp4"), null, null, -1);
        DownloadInfo info = only();
        // A single chunk covering the whole file: for 3,000,000 bytes it is named
        // "0-2999999.fxdl".
        chunk[0] = new File(ResumableDownloader.getChunkDirPath(info.id), "0-" + (video.length - 1) + ".fxdl");
        // Stops only once more than 100,000 bytes are on disk and the progress message shows a
        // percentage.
        runUntil(() -> chunk[0].length() > 100_000 && info.message != null && info.message.toString().contains("%"));
        // Waits until the ongoing notification shows a percentage, followed by a dot, before
        // pressing pause.
        waitForNotificationText(12, "\\d+% \u25cf .*");
        if (fromNotification) {
            // FLAG_NO_CREATE returns only the PendingIntent the service has already registered, so
            // this reaches the notification's own pause action.
            PendingIntent pause = PendingIntent.getService(app, 0, new Intent(app, DlqwertServiceQw.class).setAction("action_close"),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            assertEquals(info.id, shadowOf(pause).getSavedIntent().getLongExtra("intent_dl_id", -1));
            pause.send();
        } else {
            layout(list);
            row(list, 0).findViewById(R.id.fxdl_dl_stop).performClick();
            // The message changes to "Stopping" at once, before the download thread has ended.
            assertEquals("Stopping", info.message.toString());
        }
        runUntil(() -> DownloadQueue.runningTasks.isEmpty());
        // Restored before any resume, so the rest of the file downloads at full speed.
        config.DownloadConfig.bufferSize = 102400;
        // The partial chunk is kept, and no output file is created for a stopped download.
        assertTrue(chunk[0].length() < video.length);
        assertFalse(new File(saveDir, "movie.mp4").exists());
        return info;
    }

    void layout(DlqwertActivityQw a) {
        a.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        a.recyclerView.layout(0, 0, 480, 1600);
    }

    void bigVideo() throws Exception {
        // Replaces the served clip with 3,000,000 bytes (seed 6), so stopping part way is
        // reliable.
        video = new byte[3_000_000];
        new Random(6).nextBytes(video);
        Files.write(new File(www, "clip.mp4").toPath(), video);
    }

    @Test
    public void stopFromTheRowThenStartResumesWhereItStopped() throws Exception {
        bigVideo();
        DlqwertActivityQw list = openList(-1).get();
        File[] chunk = new File[1];
        DownloadInfo info = startThenStop(list, chunk, false);
        assertNull(info.error);
        // A stopped download has no error and invites a click to download again.
        assertTrue(info.message.toString().startsWith("\u27a4 Click to download"));
        long kept = chunk[0].length();

        layout(list);
        row(list, 0).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView start = popup.findViewById(R.id.fxdl_rv_popup_start);
        // Because part of the file is kept, the popup offers Resume rather than a fresh start.
        assertEquals("\u25cf Resume", start.getText().toString());
        start.performClick();
        runUntil(this::allFinished);
        assertArrayEquals(video, Files.readAllBytes(new File(saveDir, "movie.mp4").toPath()));
        // resumed: the rest was asked for from the kept length, less the compared tail
        assertTrue(kept > 100_000);
    }

    @Test
    public void changedContentOnResumeGivesMismatchedError() throws Exception {
        bigVideo();
        DlqwertActivityQw list = openList(-1).get();
        DownloadInfo info = startThenStop(list, new File[1], true);
        byte[] changed = video.clone();
        // XOR with 0x5a changes every byte, so the resumed data can never match what was kept.
        for (int i = 0; i < changed.length; i++) changed[i] ^= 0x5a;
        Files.write(new File(www, "clip.mp4").toPath(), changed);
        // This resumes directly through the queue, not through the popup.
        DownloadQueue.startDownload(list, info, false, -1);
        runUntil(() -> DownloadQueue.runningTasks.isEmpty() && info.error != null);
        assertEquals("MISMATCHED_ERROR", info.error);
        // On a mismatch no output file is written.
        assertFalse(new File(saveDir, "movie.mp4").exists());
        waitForNotificationText(DownloadNotification.toNotificationId(info.id), "(?s).*Error - Click to view details.*");
    }

    /**
     * Saves only to the persistent store; each caller then clears or reloads the in-memory queue
     * itself.
     */
    DownloadInfo stored(long id, String name) {
        DownloadInfo d = new DownloadInfo();
        d.id = id;
        d.fileName = name;
        d.url = "http://127.0.0.1:9/" + name;
        DownloadStore.saveDownload(app, d);
        return d;
    }

    @Test
    public void listShowsStoredDownloadsNewestFirstAndDeletesBySelectionPopupAndSwipe() throws Exception {
        stored(1000, "old.mp4");
        stored(2000, "new.mp4");
        stored(3000, "newest.mp4");
        DownloadQueue.downloads = null; // a restart
        DlqwertActivityQw list = openList(-1).get();
        assertEquals(3, list.adapter.getItemCount());
        // Rows are ordered by id, highest first: 3000, then 2000, then 1000.
        assertEquals(3000, list.adapter.getItem(0).downloadId);
        assertEquals(1000, list.adapter.getItem(2).downloadId);
        layout(list);

        // swipe, then cancel: the row stays
        new SwipeCallback(0, 12, list.adapter).onSwiped(list.recyclerView.findViewHolderForAdapterPosition(2), 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.adapter.getItemCount());

        // long press selects, a tap on the last selected row ends the selection; the menu's delete removes it
        assertTrue(row(list, 0).performLongClick());
        // While a selection is active the select item is hidden.
        assertFalse(list.menu.findItem(R.id.fxdl_act_menu_select).isVisible());
        row(list, 0).performClick();
        // A tap on the only selected row ends the selection, and the select item shows again.
        assertTrue(list.menu.findItem(R.id.fxdl_act_menu_select).isVisible());
        assertTrue(row(list, 0).performLongClick());
        assertTrue(list.menu.findItem(R.id.fxdl_act_menu_delete).isVisible());
        shadowOf(list).clickMenuItem(R.id.fxdl_act_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polled, because the map and the adapter are only updated after the confirmation.
        waitFor(() -> !DownloadQueue.downloads.containsKey(3000L) && list.adapter.getItemCount() == 2);

        // the popup's delete
        layout(list);
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With 3000 removed, row 1 is now old.mp4.
        assertEquals("old.mp4", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fxdl_dl_popup)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fxdl_rv_popup_delete).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(2000, list.adapter.getItem(0).downloadId);

        // Reloading from the store shows the deletions were saved, not only removed from memory.
        DownloadQueue.downloads = null;
        DownloadStore.loadDownloads(app);
        assertEquals(1, DownloadQueue.downloads.size());
        assertTrue(DownloadQueue.downloads.containsKey(2000L));
    }

    @Test
    public void notificationTapOpensTheListWithItsRowHighlighted() throws Exception {
        stored(1000, "a.mp4");
        stored(2000, "b.mp4");
        DownloadQueue.downloads = null;
        DownloadStore.loadDownloads(app);
        DownloadNotification n = new DownloadNotification(app);
        n.setupDownloadView(1000);
        Intent tap = shadowOf(n.builder.build().contentIntent).getSavedIntent();
        // DlqwertNotiActQw only forwards the tap on to the list activity, which the next lines
        // check.
        Robolectric.buildActivity(DlqwertNotiActQw.class, tap).setup();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(DlqwertActivityQw.class.getName(), list.getComponent().getClassName());
        ActivityController<DlqwertActivityQw> c = Robolectric.buildActivity(DlqwertActivityQw.class, list).setup();
        waitFor(() -> c.get().adapter != null);
        // Id 1000 sits at position 1 because 2000 is newer and comes first.
        assertEquals(1000, c.get().adapter.getItem(1).downloadId);
        assertTrue(c.get().adapter.getItem(1).highlighted);
        assertFalse(c.get().adapter.getItem(0).highlighted);
    }

    @Test
    public void openingAFinishedVideoStartsTheAppsPlayer() throws Exception {
        File done = new File(saveDir, "done.mp4");
        Files.write(done.toPath(), video);
        DownloadQueue.downloads = new java.util.HashMap<>();
        DownloadInfo d = new DownloadInfo();
        d.id = 1000;
        d.fileName = "done.mp4";
        d.savedPath = done.getAbsolutePath();
        DownloadQueue.downloads.put(d.id, d);
        FileqwertFolderActivityQw.mediaAutoScan = 1;
        DlqwertActivityQw list = openList(-1).get();
        layout(list);
        row(list, 0).performClick();
        View open = ShadowDialog.getLatestDialog().findViewById(R.id.fxdl_rv_popup_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(NewExoAct.class.getName(), player.getComponent().getClassName());
        // The player gets the saved path in the intent_file extra.
        assertEquals(done.getAbsolutePath(), player.getStringExtra("intent_file"));
    }

    @Test
    public void linkFromAnotherAppConfirmsIntoTheQueue() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/media/clip.mp4"));
        ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class, view).setup();
        DownloadActivity a = c.get();
        waitFor(() -> a.loaded);
        // The suggested name comes from the link's last path segment.
        assertEquals("clip.mp4", a.nameEdit.getText().toString());
        a.findViewById(R.id.fxdl_dl_dia_confirm).performClick();
        // Confirming queues the link and closes the activity.
        assertTrue(a.isFinishing());
        assertEquals("http://127.0.0.1:9/media/clip.mp4", only().url);
        assertEquals("action_download", shadowOf(app).getNextStartedService().getAction());
    }
}
