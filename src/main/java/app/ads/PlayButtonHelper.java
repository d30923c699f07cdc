/*
 * Keeps the player screen's play button and its background styling in step with the activity's
 * ExoPlayer. togglePlayPause flips playback, records the user's choice in startPaused, and sets
 * the icon to the action the next tap will perform.
 */
package app.ads;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.R;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayButtonHelper {
    public ImageButton playButton;
    public NewExoAct activity;

    public PlayButtonHelper(NewExoAct activity) {
        this.activity = activity;
        playButton = (ImageButton) activity.findViewById(R.id.papp_id_exo_btn_play);
    }

    //setBackgroundResource() doesn't give ripple effect on api < 21
    public void setSelectableBackground(View v, boolean filled) {
        if (filled) {
            v.setBackground(ContextCompat.getDrawable(activity, R.drawable.papp_oval_accent));
        } else {
            TypedValue outValue = new TypedValue();
            // The borderless ripple attribute exists only from API 21, so older versions fall back
            // to the bounded selectable background.
            int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
            // Passing true resolves theme references, so resourceId holds the drawable to apply.
            activity.getTheme().resolveAttribute(attr, outValue, true);
            v.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * startPaused records whether the user chose the pause, separate from other pauses.
     */
    public void togglePlayPause() {
        SimpleExoPlayer player = activity.player;
        // With no player yet, a tap does nothing and the icon is left unchanged.
        if (player != null) {
            if (activity.isPlaying()) {
                activity.startPaused = true;
                player.setPlayWhenReady(false);
                playButton.setImageResource(R.drawable.paap_ic_action_play);
            } else {
                activity.startPaused = false;
                // Without this seek, setting playWhenReady alone would leave an ended player
                // sitting at its end position.
                if (player.getPlaybackState() == Player.STATE_ENDED)
                    player.seekTo(0L);//playback has ended, so restart it from the beginning

                player.setPlayWhenReady(true);
                playButton.setImageResource(R.drawable.paap_ic_action_pause);
            }
        }
    }
}
