/*
 * Plays a local media file, named by the "intent_file" extra, in an ExoPlayer with an on-screen
 * control bar whose buttons are dispatched by view id in btn_click_controller. onCreate derives
 * the MIME type from the file extension, restores the saved position and paused flag, hands this
 * activity to the touch, seek-preview, button and progress helpers, then prepares the player and
 * seeks. The lifecycle methods share the player field: onPause pauses it, onResume restarts it
 * unless startPaused is set, onSaveInstanceState stores position and paused flag, and onDestroy
 * releases and nulls it. After repeated playback errors the file is handed to another app instead.
 */
package brivelin.app.lee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.Collections;
import java.util.Formatter;
import java.util.Locale;

import app.ads.AdManager;
import app.ads.FileInfoTask;
import app.ads.PlayButtonHelper;
import app.ads.PlayerUtils;
import app.ads.ProgressUpdater;
import app.ads.SeekPreviewController;
import app.ads.SeekTouchListener;

public class NewExoAct extends AppCompatActivity {

    public PlayerView playerView;
    public boolean isAudio;
    /**
     * Set when the user pauses (PlayButtonHelper) or from restored state that recorded a paused
     * player; onResume then leaves playback paused.
     */
    public boolean startPaused;
    public ProgressBar progressBar;
    // Variables
    public PlayButtonHelper controls;
    public SimpleExoPlayer player;
    public File mediaFile;
    public SeekTouchListener touchListener;
    public View dragView;
    public SeekPreviewController dragHandler;
    /**
     * Counts playback errors over the whole life of the activity; it is never reset, and the
     * fourth error stops the retries.
     */
    public int errorCount = 0;
    /**
     * Text written through formatter accumulates in formatBuffer, formatted with the device's
     * default locale.
     */
    public StringBuilder formatBuffer = new StringBuilder();
    public Formatter formatter = new Formatter(formatBuffer, Locale.getDefault());
    /**
     * Set once in onCreate from the file extension; stays null when the name has no dot or the
     * extension is unknown, and feeds the share type, the external-open fallback and the isAudio
     * check.
     */
    public String mimeType;

    /**
     * The back button skips the hide-timer restart; every other button restarts it first.
     * Fast-forward and rewind are the only cases that leave the switch, reaching the single
     * seekOnTap call with the right or left touch area id; every other case returns inside the
     * switch.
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
            case R.id.papp_id_exo_btn_ff:
                helper.activity.touchListener.registerTap(view);
                seekListener = helper.activity.touchListener;
                touchAreaId = R.id.papp_id_exo_touchr;
                break;
            case R.id.papp_id_exo_btn_fr:
                helper.activity.touchListener.registerTap(view);
                seekListener = helper.activity.touchListener;
                touchAreaId = R.id.papp_id_exo_touchl;
                break;
            case R.id.papp_id_exo_btn_full: {
                Drawable drawable;
                // Chooses the branch by whether intPref on "sp_display_full" returns 1, flips
                // between fit and zoom resize modes and swaps the icon to match; onCreate applies
                // the same check at start-up.
                if (PlayerUtils.intPref(helper.activity, "sp_display_full", -1) == 1) {
                    drawable = ContextCompat.getDrawable(helper.activity, R.drawable.papp_ic_action_fullscreen);
                    helper.activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    PlayerUtils.intPref(helper.activity, "sp_display_full", -19278);
                } else {
                    drawable = ContextCompat.getDrawable(helper.activity, R.drawable.papp_ic_action_fullscreen_exit);
                    helper.activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    PlayerUtils.intPref(helper.activity, "sp_display_full", 1);
                }
                ((ImageButton) view).setImageDrawable(drawable);
                return;
            }
            case R.id.papp_id_exo_btn_info: {
                NewExoAct activity = helper.activity;
                activity.progressBar.setVisibility(View.VISIBLE);
                long duration = activity.player.getDuration();
                // Shows the progress bar first; running on the thread pool executor lets this task
                // run alongside other AsyncTasks instead of queuing on the serial default
                // executor.
                new FileInfoTask(activity, duration).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            // Any nonzero repeat mode counts as looping and is switched to 0, otherwise 1 is
            // set; the button background mirrors the new state.
            case R.id.papp_id_exo_btn_loop:
                if (helper.activity.player.getRepeatMode() != Player.REPEAT_MODE_OFF) {
                    helper.setSelectableBackground(view, false);
                    helper.activity.player.setRepeatMode(Player.REPEAT_MODE_OFF);
                    return;
                }
                helper.setSelectableBackground(view, true);
                helper.activity.player.setRepeatMode(Player.REPEAT_MODE_ONE);
                return;
            case R.id.papp_id_exo_btn_play:
                helper.togglePlayPause();
                return;
            case R.id.papp_id_exo_btn_prev:
                // Restarts the current item from position 0; the player is only ever given a
                // single media item.
                helper.activity.player.seekTo(0L);
                return;
            case R.id.papp_id_exo_btn_rotate:
                // Picks the branch by whether intPref on "sp_orientation" returns 1, switching
                // between landscape (1) and portrait (-1) through setOrientation.
                if (PlayerUtils.intPref(helper.activity, "sp_orientation", -1) == 1) {
                    PlayerUtils.intPref(helper.activity, "sp_orientation", -19278);
                    helper.activity.setOrientation(-1);
                    return;
                }
                PlayerUtils.intPref(helper.activity, "sp_orientation", 1);
                helper.activity.setOrientation(1);
                return;
            case R.id.papp_id_exo_btn_share: {
                NewExoAct activity = helper.activity;
                // The FileProvider URI with authority "brivelin.app.lee" plus the read-grant flag
                // is what lets the receiving app open the file; a null mimeType leaves the intent
                // without a type.
                Uri uri = FileProvider.getUriForFile(activity, "brivelin.app.lee", activity.mediaFile);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType(activity.mimeType);
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "Send to"));
                return;
            }
            default:
                // Any other clicked id only gets the selected background and nothing else happens.
                helper.setSelectableBackground(view, true);
                return;
        }
        seekListener.seekOnTap(touchAreaId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int defaultOrientation = -1;

          // As setOrientation shows, 1 requests sensor landscape and any other value sensor
          // portrait.
          int orientation = PlayerUtils.intPref(this,"sp_orientation",defaultOrientation);
        setOrientation(orientation);
        setContentView(R.layout.papp_exo_player_activity);
        AdManager.showAds(this, null, true);
        // Get file
        mediaFile = new File(getIntent().getStringExtra("intent_file"));
        String fileName = mediaFile.getName();
        String fileMimeType = null;
        if (fileName != null) {
            String extension = null;
            // The extension keeps its dot and comes from the last dot, so "clip.tar.webm" gives
            // ".webm"; a few extensions are mapped by hand, the rest go through MimeTypeMap after
            // the dot is stripped and are lowercased. A name without a dot leaves the type null.
            int index = fileName.lastIndexOf(".");
            if (index != -1) extension = fileName.substring(index);
            if (extension != null) {
                switch (extension.toLowerCase()) {
                    case ".webm":
                        fileMimeType = "video/webm";
                        break;
                    case ".weba":
                        fileMimeType = "audio/webm";
                        break;
                    case ".opus":
                        fileMimeType = "audio/ogg";
                        break;
                    case ".mkv":
                        fileMimeType = "video/x-matroska";
                        break;
                    case ".webp":
                        fileMimeType = "image/webp";
                        break;
                    default:
                        fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase().substring(1));
                        if (fileMimeType != null) fileMimeType = fileMimeType.toLowerCase();
                        break;
                }
            }
        }
        mimeType = fileMimeType;
        // Saved instance state
        long start = -1;
        // start -1 means no saved position, so no seek happens later; a saved play of false also
        // sets startPaused so onResume will not restart playback.
        boolean play = true;
        if (savedInstanceState != null) {
            start = savedInstanceState.getLong("st_seek", -1);
            play = savedInstanceState.getBoolean("st_play", true);
            if (!play) startPaused = true;
        }
        // Get player ready
        controls = new PlayButtonHelper(this);
        // Marks the rotate button selected when starting in landscape, so it matches the toggle in
        // btn_click_controller.
        if (orientation == 1) {
            controls.setSelectableBackground(findViewById(R.id.papp_id_exo_btn_rotate), true);
        }
        progressBar = findViewById(R.id.papp_id_exo_pb);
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
        player = new SimpleExoPlayer.Builder(this).build();
        // Player view
        playerView = findViewById(R.id.papp_id_exo_player_view);
        player.setPlayWhenReady(play);
        // Full
        int defaultFull = -1;
        // Only a stored value of 1 starts in zoom mode with the exit-fullscreen icon; otherwise
        // the layout's defaults stay.
        int displayFull = PlayerUtils.intPref(this, "sp_display_full", defaultFull);
        if (displayFull == 1) {
            ImageButton fullButton = findViewById(R.id.papp_id_exo_btn_full);
            fullButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.papp_ic_action_fullscreen_exit));
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }
        // Set art
        playerView.setDefaultArtwork(ContextCompat.getDrawable(this, R.drawable.papp_ngaosa));
        player.setPlayWhenReady(play);
        playerView.requestFocus();
        playerView.setPlayer(player);
        // Set attributes
        // Movie content for media usage, with audio focus handled by the player.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MOVIE).setFlags(0).setUsage(C.USAGE_MEDIA).setAllowedCapturePolicy(C.ALLOW_CAPTURE_BY_ALL).build();
        player.setAudioAttributes(audioAttributes, true);
        // Progress
        ProgressUpdater updater = new ProgressUpdater(this, new Handler());
        // Listeners
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updater.updateProgress();
                final ImageButton playButton = controls.playButton;
                // Keeps the screen on only while playing, and shows the pause icon while playing
                // and the play icon otherwise.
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
            public void onPlayerError(ExoPlaybackException error) {
                // Errors one to three call prepare again to retry; on the fourth, an ACTION_VIEW
                // intent with a FileProvider URI is offered to other apps, or a message dialog is
                // shown when no app resolves it. Since errorCount only grows, any later error goes
                // straight to this external path.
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
                    player.prepare();
                }
            }

        });
        // Title
        TextView titleText = findViewById(R.id.papp_id_exo_title);
        titleText.setText(mediaFile.getName());
        // Is audio
        if (mimeType != null && mimeType.startsWith("audio")) isAudio = true;
        Uri fileUri = Uri.fromFile(mediaFile);
        // Create media item
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        itemBuilder.setUri(fileUri);
        MediaItem mediaItem = itemBuilder.build();
        // Set media item
        player.setMediaItems(Collections.singletonList(mediaItem), true);
        // Prepare
        player.prepare();
        // Load frame
        dragHandler.loadPreviewFrame(mediaFile);
        dragHandler.loadPreviewFrame(mediaFile);
        // Seek
        if (start != -1) player.seekTo(start);
        // Hide the controls
        SeekTouchListener.hideControls(this);
    }

    @Override
    public void onDestroy() {
        // Releases the player. player is nulled at the end so onPause, onResume,
        // onSaveInstanceState and isPlaying all skip it afterward.
        SimpleExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (player != null) {
            // Pauses only when actually playing, so a player that is merely buffering or idle
            // keeps its playWhenReady value.
            if (isPlaying()) player.setPlayWhenReady(false);
            playerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            playerView.onResume();
            // A player restored as paused stays paused across resumes. Otherwise playback restarts
            // unless the playback state is 1 (idle) or 4 (ended).
            if (!startPaused) {
                int state = player.getPlaybackState();
                if (!(state == Player.STATE_IDLE || state == Player.STATE_ENDED)) player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (player != null) {
            // Stores !startPaused rather than the live state, so only a paused start is carried
            // over. The position is restored through seekTo in onCreate.
            outState.putBoolean("st_play", !startPaused);
            outState.putLong("st_seek", player.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setOrientation(int orientation) {
        // Both -1 from the rotate button and any other non-1 stored value request sensor portrait.
        setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public boolean isPlaying() {
        // Returns false once onDestroy has nulled the player, so callers need no null check of
        // their own.
        return player != null && player.isPlaying();
    }
}
