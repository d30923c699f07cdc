package brivelin.app.lee;

import static brivelin.app.lee.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.ads.PlayerUtils;

/**
 * The video player (issue 7), started as the file browser starts it, on real media files the tests
 * make. The real ExoPlayer plays them; it finds no video decoder here, so a video plays on the
 * player's own clock. FFmpegMediaMetadataRetriever's native side does not exist on the JVM: its
 * package is instrumented (robolectric.properties) so that its native calls return nothing, which
 * is the retriever failing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NewExoAct> controller;
    private NewExoAct act;

    @After
    public void tearDown() {
        // The activity is torn down only when a player was made, so the player and its playback
        // thread are released before the next test.
        if (act != null && act.player != null) controller.pause().stop().destroy();
    }

    private File video(String name, int seconds) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        // This needs ffmpeg on the PATH. It makes a 64x48 MPEG-4 clip at one frame per second,
        // seconds long, and a non-zero exit fails the test.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=1", "-t", String.valueOf(seconds), "-c:v", "mpeg4",
                f.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return f;
    }

    private File wav(String name, int seconds) throws Exception {
        // The file is 16-bit mono PCM at 8000 Hz with a 44-byte header. For 20 s, n = 160000
        // samples, so the data is 320000 bytes, the RIFF size is 320036 and the file is 320044
        // bytes.
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        // An amplitude of 8000 stays well inside the short range, so no sample wraps.
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(i * 0.3)));
        File f = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b.array());
        }
        return f;
    }

    private Intent intentFor(File f) {
        return new Intent(app, NewExoAct.class).putExtra("intent_file", f.getAbsolutePath());
    }

    private NewExoAct open(File f) {
        controller = Robolectric.buildActivity(NewExoAct.class, intentFor(f)).setup();
        act = controller.get();
        run(0);
        return act;
    }

    /** Lets the clock move on by ms, the player's thread and the main looper working on the way. */
    private void run(long ms) {
        // The clock moves in 10 ms steps, so ms is in effect rounded up to a multiple of 10, and
        // run(0) only drains the loopers once. The main looper is idled on both sides of the
        // playback looper so messages posted either way are handled within the same step.
        for (long t = 0; ; t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (act.player != null) shadowOf(act.player.getPlaybackLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            if (t >= ms) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Each retry loads the file on ExoPlayer's own thread, in real time: run until the fourth error, 10 s at most. */
    private void runUntilFourthError() throws InterruptedException {
        waitFor(() -> {
            run(100);
            return act.errorCount >= 4;
        });
    }

    private boolean touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        boolean handled = v.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    private void tap(int id) {
        View v = act.findViewById(id);
        touch(v, MotionEvent.ACTION_DOWN, 20);
        touch(v, MotionEvent.ACTION_UP, 20);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        run(0);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageButton) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertNear(long expected, long position) {
        // The window is [expected, expected + 100) because playback moves on within the run step
        // after the seek.
        assertTrue("position " + position, position >= expected && position < expected + 100);
    }

    private static String dialogText(Dialog d) {
        ListView list = d.findViewById(R.id.lxfm_fol_act_info_lv);
        // The info dialog shows a list of rows; an error dialog shows a plain message instead.
        if (list == null) return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        ListAdapter a = list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) s.append(a.getItem(i)).append('\n');
        return s.toString();
    }

    // Job 1: full-screen player, title, playback starts, the place is kept across rotation.
    @Test
    public void opensTheFileAndKeepsItsPlaceAcrossRotation() throws Exception {
        open(video("clip.mp4", 20));
        assertEquals("clip.mp4", text(R.id.papp_id_exo_title));
        assertTrue(act.isPlaying());
        assertFalse(act.isAudio);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.getRequestedOrientation());
        assertEquals(R.drawable.paap_ic_action_pause, icon(R.id.papp_id_exo_btn_play));

        run(5000);
        long before = act.player.getCurrentPosition();
        // At 5000 ms of clock, allowing for start-up, the position must have reached at least
        // 4900.
        assertTrue(before >= 4900);
        controller.recreate();
        act = controller.get();
        run(0);
        assertTrue(act.isPlaying());
        long after = act.player.getCurrentPosition();
        // After rotation the place is kept within 200 ms; a restart would put it near 0.
        assertTrue(after >= before && after < before + 200);

        // A user's pause is kept across rotation as well.
        click(R.id.papp_id_exo_btn_play);
        controller.recreate();
        act = controller.get();
        run(500);
        assertTrue(act.startPaused);
        assertFalse(act.isPlaying());
        assertTrue(act.player.getCurrentPosition() >= after);
    }

    // Job 1, audio: the artwork placeholder shows, for the player and for the seek preview.
    @Test
    public void audioShowsTheArtworkPlaceholder() throws Exception {
        open(wav("tone.wav", 20));
        assertTrue(act.isAudio);
        // The sound plays out at once here (the audio track takes it all), so only its start is seen.
        assertTrue(act.player.getPlayWhenReady());
        assertTrue(act.player.getPlaybackState() != Player.STATE_IDLE);
        assertEquals(R.drawable.papp_ngaosa, shadowOf(act.playerView.getDefaultArtwork()).getCreatedFromResId());
        assertNotNull(act.dragHandler.previewImage.getDrawable());
    }

    // Job 2: play/pause, replay from the end, previous, loop.
    @Test
    public void playPausePreviousAndLoop() throws Exception {
        open(video("clip.mp4", 20));
        run(3000);
        click(R.id.papp_id_exo_btn_play);
        assertFalse(act.isPlaying());
        assertTrue(act.startPaused);
        assertEquals(R.drawable.paap_ic_action_play, icon(R.id.papp_id_exo_btn_play));
        long paused = act.player.getCurrentPosition();
        run(2000);
        // While paused, the position does not move at all across 2 s of clock.
        assertEquals(paused, act.player.getCurrentPosition());
        click(R.id.papp_id_exo_btn_play);
        assertTrue(act.isPlaying());
        assertEquals(R.drawable.paap_ic_action_pause, icon(R.id.papp_id_exo_btn_play));

        click(R.id.papp_id_exo_btn_prev);
        assertTrue(act.player.getCurrentPosition() < 100);

        click(R.id.papp_id_exo_btn_loop);
        assertEquals(Player.REPEAT_MODE_ONE, act.player.getRepeatMode());
        View loop = act.findViewById(R.id.papp_id_exo_btn_loop);
        assertEquals(R.drawable.papp_oval_accent, shadowOf(loop.getBackground()).getCreatedFromResId());
        // 25 s runs past the 20 s end. With REPEAT_MODE_ONE the player is still ready and playing.
        run(25000);
        assertEquals(Player.STATE_READY, act.player.getPlaybackState());
        assertTrue(act.isPlaying());

        click(R.id.papp_id_exo_btn_loop);
        assertEquals(Player.REPEAT_MODE_OFF, act.player.getRepeatMode());
        // With loop off, 21 s is enough to reach the end; play then starts again from 0.
        run(21000);
        assertEquals(Player.STATE_ENDED, act.player.getPlaybackState());
        assertEquals(R.drawable.paap_ic_action_play, icon(R.id.papp_id_exo_btn_play));
        click(R.id.papp_id_exo_btn_play);
        assertTrue(act.isPlaying());
        assertTrue(act.player.getCurrentPosition() < 100);
    }

    // Job 3: double taps seek 10 s a tap with the overlay; a single tap shows the controls,
    // which hide by themselves after 3 s.
    @Test
    public void tapsSeekAndToggleTheControls() throws Exception {
        // The clip is 60 s so that jumping 20 s from about 20 s cannot reach the end.
        open(video("clip.mp4", 60));
        run(20000);
        View controls = act.findViewById(R.id.papp_ui_exo_controller);
        assertEquals(View.INVISIBLE, controls.getVisibility());

        long start = act.player.getCurrentPosition();
        // Three taps give "20 seconds": the double tap counts 10 and each further tap adds 10.
        // Playback pauses while the overlay shows, then after 600 ms it seeks once by the total
        // and resumes.
        tap(R.id.papp_id_exo_touchr);
        tap(R.id.papp_id_exo_touchr);
        tap(R.id.papp_id_exo_touchr);
        assertEquals(View.VISIBLE, act.findViewById(R.id.papp_id_exo_forward_cont).getVisibility());
        assertEquals("20 seconds", text(R.id.papp_id_exo_forward_text));
        assertFalse(act.isPlaying());
        run(600);
        assertEquals(View.GONE, act.findViewById(R.id.papp_id_exo_forward_cont).getVisibility());
        assertTrue(act.isPlaying());
        long pos = act.player.getCurrentPosition();
        assertTrue(pos >= start + 20000 && pos < start + 20200);

        tap(R.id.papp_id_exo_touchl);
        tap(R.id.papp_id_exo_touchl);
        assertEquals(View.VISIBLE, act.findViewById(R.id.papp_id_exo_rewind_cont).getVisibility());
        assertEquals("10 seconds", text(R.id.papp_id_exo_rewind_text));
        run(600);
        long back = act.player.getCurrentPosition();
        assertTrue(back >= pos - 10000 && back < pos - 9800);
        // Seeking taps leave the controls hidden.
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // A single tap only counts once the double-tap window has passed, hence run(600) before
        // the check. The controls then hide by themselves after 3 s more.
        tap(R.id.papp_id_exo_touchl);
        run(600);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue(act.player.getCurrentPosition() > back);
        run(3000);
        assertEquals(View.INVISIBLE, controls.getVisibility());
    }

    // Job 4: drag the thumb (time and preview frame), release to seek; tap the bar to jump;
    // the timers and the bar follow playback.
    @Test
    public void seekBarPreviewsSeeksAndFollowsPlayback() throws Exception {
        open(video("clip.mp4", 20));
        run(5000);
        // 5 of 20 s is 0.25, so the filled bar is round(thumbRange*0.25) wide and the thumb sits
        // at thumbMinX + thumbRange*0.25.
        assertEquals("00:05", text(R.id.papp_id_exo_timer1));
        assertEquals("00:20", text(R.id.papp_id_exo_timer2));
        app.ads.SeekPreviewController bar = act.dragHandler;
        assertEquals(Math.round(bar.thumbRange * 0.25f),
                act.findViewById(R.id.papp_id_exo_seekbar_dynamic).getLayoutParams().width);
        assertEquals(bar.thumbMinX + bar.thumbRange * 0.25f, act.dragView.getX(), 1f);

        View thumb = act.dragView;
        float x0 = thumb.getX();
        assertTrue(touch(thumb, MotionEvent.ACTION_DOWN, 0));
        // The move x is relative to the thumb, which sits at x0. Adding the target minus x0 puts
        // the finger at 75% of the range, which is 15 s of 20.
        assertTrue(touch(thumb, MotionEvent.ACTION_MOVE, bar.thumbMinX + bar.thumbRange * 0.75f - x0));
        assertEquals(View.VISIBLE, act.findViewById(R.id.papp_id_exo_preview).getVisibility());
        assertEquals("00:15", text(R.id.papp_id_exo_preview_duration));
        // The preview frame comes from the retriever, which has no frame to give here.
        waitFor(() -> !bar.previewRequested);
        // The retriever returns nothing here, so once the request has finished the preview holds
        // no bitmap.
        assertNull(((BitmapDrawable) bar.previewImage.getDrawable()).getBitmap());
        touch(thumb, MotionEvent.ACTION_UP, 0);
        run(0);
        assertEquals(View.GONE, act.findViewById(R.id.papp_id_exo_preview).getVisibility());
        assertNear(15000, act.player.getCurrentPosition());

        View track = act.findViewById(R.id.papp_id_exo_seekbar_cont);
        // The x is taken from the left of the track. Half the range is 10 s of 20.
        touch(track, MotionEvent.ACTION_DOWN, bar.thumbRange / 2f);
        touch(track, MotionEvent.ACTION_UP, bar.thumbRange / 2f);
        run(0);
        assertNear(10000, act.player.getCurrentPosition());
    }

    // The bar touched before the player knows the duration (C.TIME_UNSET) must still work later.
    @Test
    public void seekBarTouchedBeforeTheDurationIsKnownStillSeeksLater() throws Exception {
        // Only create() runs, so the duration is still TIME_UNSET. The touch is refused, and it
        // must not leave the bar stuck once the clip loads.
        controller = Robolectric.buildActivity(NewExoAct.class, intentFor(video("clip.mp4", 20))).create();
        act = controller.get();
        View thumb = act.dragView;
        assertEquals(com.google.android.exoplayer2.C.TIME_UNSET, act.player.getDuration());
        assertFalse(touch(thumb, MotionEvent.ACTION_DOWN, 0));
        controller.start().postCreate(null).resume().visible();
        run(1000);
        app.ads.SeekPreviewController bar = act.dragHandler;
        float x0 = thumb.getX();
        assertTrue(touch(thumb, MotionEvent.ACTION_DOWN, 0));
        touch(thumb, MotionEvent.ACTION_MOVE, bar.thumbMinX + bar.thumbRange * 0.5f - x0);
        touch(thumb, MotionEvent.ACTION_UP, 0);
        run(0);
        assertNear(10000, act.player.getCurrentPosition());
    }

    // Job 5: fit/zoom and rotation kept in preferences, share, back.
    @Test
    public void zoomRotateShareAndBack() throws Exception {
        open(video("clip.mp4", 20));
        click(R.id.papp_id_exo_btn_full);
        // Resize mode 4 is ExoPlayer's zoom and 0 is fit. The preference holds 1 while on and is
        // absent, read here as -1, while off.
        assertEquals(4, act.playerView.getResizeMode());
        assertEquals(1, PlayerUtils.intPref(act, "sp_display_full", -1));
        assertEquals(R.drawable.papp_ic_action_fullscreen_exit, icon(R.id.papp_id_exo_btn_full));
        click(R.id.papp_id_exo_btn_rotate);
        assertEquals(1, PlayerUtils.intPref(act, "sp_orientation", -1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());

        controller.recreate();
        act = controller.get();
        run(0);
        assertEquals(4, act.playerView.getResizeMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
        assertEquals(R.drawable.papp_oval_accent,
                shadowOf(act.findViewById(R.id.papp_id_exo_btn_rotate).getBackground()).getCreatedFromResId());

        click(R.id.papp_id_exo_btn_full);
        assertEquals(0, act.playerView.getResizeMode());
        assertEquals(-1, PlayerUtils.intPref(act, "sp_display_full", -1));
        click(R.id.papp_id_exo_btn_rotate);
        assertEquals(-1, PlayerUtils.intPref(act, "sp_orientation", -1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.getRequestedOrientation());

        click(R.id.papp_id_exo_btn_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content URI under the package's own authority. The read grant is needed
        // for the receiving app to open it.
        assertEquals("brivelin.app.lee", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/clip.mp4"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(R.id.papp_id_exo_btn_back);
        assertTrue(act.isFinishing());
    }

    // Job 6: the info dialog.
    @Test
    public void infoShowsTheFileDetails() throws Exception {
        File f = video("clip.mp4", 20);
        // Width and height come from the platform retriever's shadow, which is given the clip's
        // real size.
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        open(f);
        click(R.id.papp_id_exo_btn_info);
        // Details load in the background: the progress bar shows until the dialog appears.
        assertEquals(View.VISIBLE, act.progressBar.getVisibility());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, act.progressBar.getVisibility());
        String info = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(info, info.contains("File=clip.mp4"));
        assertTrue(info, info.contains("Screen=64x48"));
        assertTrue(info, info.contains("Duration=0:20"));
        assertTrue(info, info.contains("Type=video/mp4"));
        assertTrue(info, info.contains("Size="));
        assertTrue(info, info.contains("Added="));
        assertTrue(info, info.contains("Storage=" + f.getParent()));
    }

    // Job 7: a file the player can't play is handed to another app after three retries.
    @Test
    public void anUnplayableFileIsHandedToAnotherApp() throws Exception {
        File f = new File(app.getExternalFilesDir(null), "broken.mp4");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write("this is not a video".getBytes());
        }
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        open(f);
        runUntilFourthError();
        // Four errors are the first try plus three retries.
        assertEquals(4, act.errorCount);
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals("video/mp4", handed.getType());
        assertTrue(handed.getData().toString().endsWith("/broken.mp4"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnplayableFileWithNoAppToOpenItTellsTheUser() throws Exception {
        File f = new File(app.getExternalFilesDir(null), "broken.mp4");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write("this is not a video".getBytes());
        }
        open(f);
        runUntilFourthError();
        assertEquals(4, act.errorCount);
        // With no app able to open the file, nothing is started and a message dialog tells the
        // user.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("No application found that can open this type of file",
                dialogText(ShadowDialog.getLatestDialog()));
    }
}
