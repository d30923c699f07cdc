package brivelin.app.lee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ui.PlayerView;

import j.h_2;

import java.io.File;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;

import k3.a2_2;
import k3.c0_2;
import k3.d1_2;
import k3.e1_2;
import k3.h1_2;
import k3.p0_2;
import k3.u1_2;
import k3.v1_2;
import k3.w1_2;
import k3.z1_2;

import l3.v_2;
import l3.w_2;

import app.ads.AdManager;
import app.ads.FileInfoTask;
import app.ads.PlayButtonHelper;
import app.ads.PlayerUtils;
import app.ads.ProgressUpdater;
import app.ads.SeekPreviewController;
import app.ads.SeekTouchListener;

import z4.o_2;
import z4.p_2;

/**
 * Plays the single local file named by the "intent_file" extra, and hands it to another app once
 * playback keeps failing.
 */
public class NewExoAct extends h_2 {

    public PlayerView playerView;
    public boolean isAudio;
    /**
     * Set only from restored state that recorded a paused player; onResume then leaves playback
     * paused.
     */
    public boolean startPaused;
    public ProgressBar progressBar;
    // Variables
    public PlayButtonHelper controls;
    public u1_2 player;
    public File mediaFile;
    public SeekTouchListener touchListener;
    public View dragView;
    public SeekPreviewController dragHandler;
    /**
     * Never reset, so errors add up over the activity's lifetime. The first three re-prepare the
     * player and the fourth opens an external viewer.
     */
    public int errorCount = 0;
    public StringBuilder formatBuffer = new StringBuilder();
    public Formatter formatter = new Formatter(formatBuffer, Locale.getDefault());
    /**
     * Null when the name has no dot or MimeTypeMap does not know the extension; the share and
     * fallback intents then carry a null type.
     */
    public String mimeType;

    /**
     * Every button except back restarts the hide timer, so the controls stay up while they are
     * being used.
     */
    public void btn_click_controller(View view) {
        if (view.getId() != R.id.papp_id_exo_btn_back) {
            touchListener.restartHideTimer();
        }
        PlayButtonHelper helper = controls;
        SeekTouchListener seekListener;
        int touchAreaId;
        switch (view.getId()) {
            case R.id.papp_id_exo_btn_back:
                helper.activity.onBackPressed();
                return;
            // Fast-forward and rewind share the seek call after the switch and differ only in the
            // touch area: right for ff, left for fr.
            case R.id.papp_id_exo_btn_ff:
                helper.activity.touchListener.onSeekButtonPressed(view);
                seekListener = helper.activity.touchListener;
                touchAreaId = R.id.papp_id_exo_touchr;
                break;
            case R.id.papp_id_exo_btn_fr:
                helper.activity.touchListener.onSeekButtonPressed(view);
                seekListener = helper.activity.touchListener;
                touchAreaId = R.id.papp_id_exo_touchl;
                break;
            case R.id.papp_id_exo_btn_full: {
                Drawable drawable;
                // Preference value 1 means full screen is on. PlayerView resize mode 0 fits the
                // video and 4 zooms to fill, and the icon shows the action the next tap will take.
                if (PlayerUtils.intPref(helper.activity, "sp_display_full", -1) == 1) {
                    drawable = g0.a_2.c(helper.activity, R.drawable.papp_ic_action_fullscreen);
                    helper.activity.playerView.setResizeMode(0);
                    PlayerUtils.intPref(helper.activity, "sp_display_full", -19278);
                } else {
                    drawable = g0.a_2.c(helper.activity, R.drawable.papp_ic_action_fullscreen_exit);
                    helper.activity.playerView.setResizeMode(4);
                    PlayerUtils.intPref(helper.activity, "sp_display_full", 1);
                }
                ((ImageButton) view).setImageDrawable(drawable);
                return;
            }
            case R.id.papp_id_exo_btn_info: {
                NewExoAct activity = helper.activity;
                activity.progressBar.setVisibility(0);
                long duration = activity.player.getDuration();
                new FileInfoTask(activity, duration).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            // Any nonzero mode from F() counts as looping and is switched to 0, otherwise 1 is
            // set; the button background mirrors the new state.
            case R.id.papp_id_exo_btn_loop:
                if (helper.activity.player.F() != 0) {
                    helper.setSelectableBackground(view, false);
                    helper.activity.player.z(0);
                    return;
                }
                helper.setSelectableBackground(view, true);
                helper.activity.player.z(1);
                return;
            case R.id.papp_id_exo_btn_play:
                helper.togglePlayback();
                return;
            // Restarts the current item at position 0, since the player only ever holds one item.
            case R.id.papp_id_exo_btn_prev:
                helper.activity.player.Z(0L);
                return;
            // Orientation preference 1 means landscape; any other stored value falls back to
            // portrait in setOrientation.
            case R.id.papp_id_exo_btn_rotate:
                if (PlayerUtils.intPref(helper.activity, "sp_orientation", -1) == 1) {
                    PlayerUtils.intPref(helper.activity, "sp_orientation", -19278);
                    helper.activity.setOrientation(-1);
                    return;
                }
                PlayerUtils.intPref(helper.activity, "sp_orientation", 1);
                helper.activity.setOrientation(1);
                return;
            // getUriForFile throws IllegalArgumentException if mediaFile lies outside the paths
            // configured for this authority. Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so the
            // receiving app can read the content URI.
            case R.id.papp_id_exo_btn_share: {
                NewExoAct activity = helper.activity;
                Uri uri = FileProvider.getUriForFile(activity, "brivelin.app.lee", activity.mediaFile);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType(activity.mimeType);
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.addFlags(1);
                activity.startActivity(Intent.createChooser(intent, "Send to"));
                return;
            }
            default:
                helper.setSelectableBackground(view, true);
                return;
        }
        // Reached only from the ff and fr cases, which set both locals.
        seekListener.seekFromTouchArea(touchAreaId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means nothing stored, which setOrientation turns into sensor portrait.
        int a_ori_default = -1;

          int a_ori = PlayerUtils.intPref(this,"sp_orientation",a_ori_default);
        setOrientation(a_ori);
        setContentView(R.layout.papp_exo_player_activity);
        AdManager.showAds(this, null, true);
        // Get file
        mediaFile = new File(getIntent().getStringExtra("intent_file"));
        // The "intent_file" extra above is required: new File(null) throws NullPointerException.
        String fileName = mediaFile.getName();
        String mimeType1 = null;
        if (fileName != null) {
            String extension = null;
            // The extension keeps its dot and is lowercased, so "clip.MKV" gives ".mkv". A name
            // without a dot gets no type.
            int index = fileName.lastIndexOf(".");
            if (index != -1) extension = fileName.substring(index);
            if (extension != null) {
                // These five extensions get fixed types. Any other extension has its dot stripped
                // and is looked up in MimeTypeMap, and the result is lowercased.
                switch (extension.toLowerCase()) {
                    case ".webm":
                        mimeType1 = "video/webm";
                        break;
                    case ".weba":
                        mimeType1 = "audio/webm";
                        break;
                    case ".opus":
                        mimeType1 = "audio/ogg";
                        break;
                    case ".mkv":
                        mimeType1 = "video/x-matroska";
                        break;
                    case ".webp":
                        mimeType1 = "image/webp";
                        break;
                    default:
                        mimeType1 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase().substring(1));
                        if (mimeType1 != null) mimeType1 = mimeType1.toLowerCase();
                        break;
                }
            }
        }
        mimeType = mimeType1;
        // Saved instance state
        long start = -1;
        boolean play = true;
        // start stays -1 when there is no saved state, and then no seek happens.
        if (savedInstanceState != null) {
            start = savedInstanceState.getLong("st_seek", -1);
            play = savedInstanceState.getBoolean("st_play", true);
            if (!play) startPaused = true;
        }
        // Get player ready
        controls = new PlayButtonHelper(this);
        // Marks the rotate button as selected when landscape was saved.
        if (a_ori == 1) {
            controls.setSelectableBackground(findViewById(R.id.papp_id_exo_btn_rotate), true);
        }
        progressBar = (ProgressBar) findViewById(R.id.papp_id_exo_pb);
        // Drag
        View touchL = findViewById(R.id.papp_id_exo_touchl);
        View touchR = findViewById(R.id.papp_id_exo_touchr);
        touchListener = new SeekTouchListener(this);
        touchL.setOnTouchListener(touchListener);
        touchR.setOnTouchListener(touchListener);
        dragView = findViewById(R.id.papp_id_exo_drag);
        dragHandler = new SeekPreviewController(this);
        dragView.setOnTouchListener(dragHandler);
        // Player
        u1_2.b_2 b = new u1_2.b_2(this);
        z4.a_2.d(!b.s);
        b.s = true;
        player = new u1_2(b);
        // Player view
        playerView = (PlayerView) findViewById(R.id.papp_id_exo_player_view);
        player.f(play);
        // Full
        int a_full_default = -1;
        int a_full = PlayerUtils.intPref(this, "sp_display_full", a_full_default);
        // Restores a saved full-screen choice: exit icon plus zoom resize mode.
        if (a_full == 1) {
            ImageButton previewRotateButton = (ImageButton) findViewById(R.id.papp_id_exo_btn_full);
            previewRotateButton.setImageDrawable(g0.a_2.c(this, R.drawable.papp_ic_action_fullscreen_exit));
            playerView.setResizeMode(4);
        }
        // Set art
        playerView.setDefaultArtwork(g0.a_2.c(this, R.drawable.papp_ngaosa));
        player.f(play);
        playerView.requestFocus();
        playerView.setPlayer(player);
        // Set attributes
        u1_2 exoPlayer = player;
        // Skipped entirely once K is set, which onDestroy does at release. Components and
        // listeners are told only when the attributes differ from D. n is updated and
        // play-when-ready is recomputed from its answer either way.
        m3.d_2 audioAttributes = new m3.d_2(3, 0, 1, 1, null);
        exoPlayer.m0();
        if (!exoPlayer.K) {
            if (!z4.f0_2.a(exoPlayer.D, audioAttributes)) {
                exoPlayer.D = audioAttributes;
                exoPlayer.h0(1, 3, audioAttributes);
                exoPlayer.o.c(z4.f0_2.t(1));
                exoPlayer.l.k(audioAttributes);
                for (m3.f_2 audioListener : exoPlayer.h) {
                    audioListener.k(audioAttributes);
                }
            }
            exoPlayer.n.c(audioAttributes);
            boolean playWhenReady = exoPlayer.m();
            int playerCommand = exoPlayer.n.e(playWhenReady, exoPlayer.p());
            exoPlayer.l0(playWhenReady, playerCommand, u1_2.e0(playWhenReady, playerCommand));
        }
        // Progress
        ProgressUpdater updater = new ProgressUpdater(this, new Handler());
        // Listeners
        player.n(new h1_2.e_2() {
            @Override
            public void k0(boolean isPlaying) {
                updater.updateProgress();
                final ImageButton playButton = controls.playButton;
                if (isPlaying) {
                    if (!playerView.getKeepScreenOn()) playerView.setKeepScreenOn(true);
                    playButton.setImageResource(R.drawable.paap_ic_action_pause);
                } else {
                    if (playerView.getKeepScreenOn()) {
                        playerView.setKeepScreenOn(false);
                    }
                    playButton.setImageResource(R.drawable.paap_ic_action_play);
                }
            }

            @Override
            public void a0(d1_2 error) {
                errorCount++;
                if (errorCount > 3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(NewExoAct.this, "brivelin.app.lee", mediaFile), mimeType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        DialogHelper.showMessageDialog(NewExoAct.this, null, "No application found that can open this type of file");
                    }
                } else {
                    player.d();
                }
            }

        });
        // Title
        TextView titleText = (TextView) findViewById(R.id.papp_id_exo_title);
        titleText.setText(mediaFile.getName());
        // Is audio
        if (mimeType != null && mimeType.startsWith("audio")) isAudio = true;
        Uri fileUri = Uri.fromFile(mediaFile);
        // Create media item
        p0_2.c_2 itemBuilder = new p0_2.c_2();
        itemBuilder.b = fileUri;
        p0_2 mediaItem = itemBuilder.a();
        // Set media item
        player.i0(Collections.singletonList(mediaItem), true);
        // Prepare
        player.d();
        // Load frame
        dragHandler.loadPreviewFrame(mediaFile);
        dragHandler.loadPreviewFrame(mediaFile);
        // Seek
        if (start != -1) player.Z(start);
        // Hide the controls
        SeekTouchListener.hideControls(this);
    }

    @Override
    public void onDestroy() {
        // Runs the player's release inline. player is nulled at the end so onPause, onResume,
        // onSaveInstanceState and isPlaying all skip it afterward.
        u1_2 exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.m0();
            if (z4.f0_2.a < 21) {
                AudioTrack audioTrack = exoPlayer.s;
                if (audioTrack != null) {
                    audioTrack.release();
                    exoPlayer.s = null;
                }
            }
            k3.b_2 broadcastHelper = exoPlayer.m;
            boolean interrupted = false;
            broadcastHelper.a(false);
            v1_2 volumeManager = exoPlayer.o;
            v1_2.c_2 volumeReceiver = volumeManager.e;
            // An unregister failure is only logged, so the rest of the release still runs; e is
            // cleared in both cases.
            if (volumeReceiver != null) {
                try {
                    volumeManager.a.unregisterReceiver(volumeReceiver);
                } catch (RuntimeException e) {
                    p_2.c("StreamVolumeManager", "Error unregistering stream volume receiver", e);
                }
                volumeManager.e = null;
            }
            z1_2 lockHolder = exoPlayer.p;
            lockHolder.d = false;
            lockHolder.a();
            a2_2 otherLockHolder = exoPlayer.q;
            otherLockHolder.d = false;
            otherLockHolder.a();
            k3.e_2 audioHelper = exoPlayer.n;
            audioHelper.c = null;
            audioHelper.a();
            k3.f0_2 playerImpl = exoPlayer.d;
            String hash = Integer.toHexString(System.identityHashCode(playerImpl));
            String deviceInfo = z4.f0_2.e;
            HashSet<String> registeredModules = k3.j0_2.a;
            String moduleNames;
            synchronized (k3.j0_2.class) {
                moduleNames = k3.j0_2.b;
            }
            Log.i("ExoPlayerImpl", "Release " + hash + " [" + "ExoPlayerLib/2.15.1" + "] [" + deviceInfo + "] [" + moduleNames + "]");
            k3.i0_2 internalPlayer = playerImpl.h;
            boolean released;
            synchronized (internalPlayer) {
                // Release is requested only if F is not yet set and thread o is alive; otherwise
                // the player counts as released.
                if (!internalPlayer.F && internalPlayer.o.isAlive()) {
                    internalPlayer.n.d(7);
                    long remaining = internalPlayer.B;
                    // Wait until the playback thread reports release or the timeout runs out
                    synchronized (internalPlayer) {
                        // The total wait is bounded by B: remaining is recomputed from a fixed
                        // deadline after each wake, so early wakeups never extend it. With B 500
                        // and a wake after 200, it waits at most 300 more.
                        long deadline = internalPlayer.w.a() + remaining;
                        while (!internalPlayer.F && remaining > 0L) {
                            try {
                                internalPlayer.w.d();
                                internalPlayer.wait(remaining);
                            } catch (InterruptedException e) {
                                // An interrupt does not end the wait early; it is remembered and
                                // re-asserted on the thread afterwards.
                                interrupted = true;
                            }
                            remaining = deadline - internalPlayer.w.a();
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    released = internalPlayer.F;
                } else {
                    released = true;
                }
            }
            // When release was not confirmed in time, listeners get event 11 with c0_2.h before
            // they are cleared.
            if (!released) {
                o_2 implListeners = playerImpl.i_3;
                implListeners.b(11, c0_2.h);
                implListeners.a();
            }
            playerImpl.i_3.c();
            playerImpl.f.h(null);
            v_2 implCollector = playerImpl.o;
            if (implCollector != null) {
                playerImpl.q.g(implCollector);
            }
            e1_2 playbackInfo = playerImpl.D.f(1);
            playerImpl.D = playbackInfo;
            e1_2 resetInfo = playbackInfo.a(playbackInfo.b);
            playerImpl.D = resetInfo;
            resetInfo.q = resetInfo.s;
            playerImpl.D.r = 0L;
            v_2 collector = exoPlayer.l;
            w_2.a_2 eventTime = collector.l0();
            collector.l.put(1036, eventTime);
            l3.p_2 releaseEvent = new l3.p_2(eventTime, 1);
            collector.l.put(1036, eventTime);
            o_2 collectorListeners = collector.m;
            collectorListeners.b(1036, releaseEvent);
            collectorListeners.a();
            z4.l_2 collectorHandler = collector.o;
            z4.a_2.e(collectorHandler);
            collectorHandler.i(new w1_2(collector));
            exoPlayer.g0();
            Surface surface = exoPlayer.u;
            // The surface is released and nulled so no later step touches it.
            if (surface != null) {
                surface.release();
                exoPlayer.u = null;
            }
            if (exoPlayer.J) {
                throw null;
            }
            exoPlayer.G = Collections.emptyList();
            // Setting K makes the audio attributes block in onCreate a no-op from here on.
            exoPlayer.K = true;
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (player != null) {
            if (isPlaying()) player.f(false);
            // GLSurfaceView must be paused and resumed together with the activity, or its render
            // thread keeps running.
            if (playerView.k instanceof GLSurfaceView) {
                ((GLSurfaceView) playerView.k).onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            if (playerView.k instanceof GLSurfaceView) {
                ((GLSurfaceView) playerView.k).onResume();
            }
            // A player restored as paused stays paused across resumes. Otherwise playback restarts
            // unless p() reports 1 or 4.
            if (!startPaused) {
                int state = player.p();
                if (!(state == 1 || state == 4)) player.f(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (player != null) {
            // Stores !startPaused rather than the live state, so only a paused start is carried
            // over. The S() position is restored through Z in onCreate.
            outState.putBoolean("st_play", !startPaused);
            outState.putLong("st_seek", player.S());
        }
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setOrientation(int a_ori) {
        // 1 gives sensor landscape; any other value, including -1, gives sensor portrait.
        setRequestedOrientation(a_ori == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public boolean isPlaying() {
        // Returns false after onDestroy has nulled the player.
        return player != null && player.r();
    }
}
