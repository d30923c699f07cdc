/*
 * Refreshes the time labels, the filled seekbar width and, when not dragging, the drag thumb from
 * the player's position, then reposts itself on the handler while playback is neither idle nor
 * ended.
 */
package app.ads;

import android.os.Handler;
import android.view.ViewGroup;

import brivelin.app.lee.NewExoAct;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class ProgressUpdater {


    public NewExoAct activity;
    public Handler handler;
    public final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public ProgressUpdater(NewExoAct activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }


    public void updateProgress() {
        final SeekPreviewController controller = activity.dragHandler;
        long position = 0;
        long duration = 0;
        SimpleExoPlayer player = activity.player;

        if (player != null) {
            position = player.getCurrentPosition();
            duration = player.getDuration();
        }
        // With no player both values are 0 and the ratio is NaN; Math.round then gives 0, so the
        // bar width becomes 0.
        float progressRatio = position / (duration * 1f);
        // A tap count of 1 or more leaves the current-time label and the thumb untouched by this
        // refresh.
        if (activity.touchListener.tapCount < 1) {
            controller.currentTimer.setText(PlayerUtils.formatTime(activity.formatBuffer, activity.formatter, position));
        }
        controller.totalTimer.setText(PlayerUtils.formatTime(activity.formatBuffer, activity.formatter, duration));

        int width = Math.round(controller.thumbRange * progressRatio);
        ViewGroup.LayoutParams params = controller.dynamicSeekbar.getLayoutParams();
        params.width = width;
        controller.dynamicSeekbar.setLayoutParams(params);

        if (!controller.touching) {
            if (activity.touchListener.tapCount < 1) {
                activity.dragView.setX(controller.thumbMinX + progressRatio * controller.thumbRange);
            }
        }

        // Removing any pending post first keeps a single update queued even when this method is
        // called directly.
        handler.removeCallbacks(updateTask);

        int state = (player == null ? Player.STATE_IDLE : player.getPlaybackState());
        if (state != Player.STATE_IDLE && state != Player.STATE_ENDED) {
            long delayMs;
            // Example: at 12300 ms the next run is in 700 ms; at 12850 ms the gap of 150 is under
            // 200, so it waits 1150 ms.
            if (player.getPlayWhenReady() && state == Player.STATE_READY) {
                // reschedule close to the next full second of playback
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            handler.postDelayed(updateTask, delayMs);
        }
    }
}
