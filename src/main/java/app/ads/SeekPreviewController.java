/*
 * Drives the seekbar drag: it moves the drag thumb within computed limits, turns the thumb
 * position into a seek position, shows a floating preview with frame and time, and seeks the
 * player on release. loadPreviewFrame prepares the retriever and preview size for a new file;
 * PreviewFrameTask and ProgressUpdater read this object's public state. The thumb limits stay -1
 * until the posted layout pass has run.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;

import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.R;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class SeekPreviewController implements View.OnTouchListener {

    public NewExoAct activity;

    public TextView currentTimer;
    public TextView totalTimer;
    public View dynamicSeekbar;
    public RelativeLayout previewLayout;
    public ImageView previewImage;
    public TextView previewDuration;

    /**
     * After loadPreviewFrame these include the border twice, which the preview placement in
     * onTouch relies on.
     */
    public int previewHeight;
    public int previewWidth;
    public int contentLeft = 0;
    public int contentRight = 0;
    /**
     * Thumb x limits in parent pixels, set after layout; thumbRange is their difference.
     */
    public int thumbMinX = -1;
    public int thumbMaxX = -1;
    public int thumbRange = -1;
    public int trackEnd = -1;
    public float lastTouchX = -1;
    public long videoDuration = -1;
    /**
     * Position in ms picked by the current drag, or -1 when none has been picked.
     */
    public long seekPosition = -1;
    public boolean previewVisible;
    public FFmpegMediaMetadataRetriever retriever;
    public boolean touching;
    /**
     * Set by the first move that asks for a frame so later moves start no more; cleared by
     * PreviewFrameTask or a new press.
     */
    public boolean previewRequested;

    public SeekPreviewController(NewExoAct activity) {
        this.activity = activity;

        final View seekbarContainer = activity.findViewById(R.id.papp_id_exo_seekbar_cont);
        seekbarContainer.setOnTouchListener(this);
        currentTimer = (TextView) activity.findViewById(R.id.papp_id_exo_timer1);
        totalTimer = (TextView) activity.findViewById(R.id.papp_id_exo_timer2);
        dynamicSeekbar = activity.findViewById(R.id.papp_id_exo_seekbar_dynamic);
        previewLayout = (RelativeLayout) activity.findViewById(R.id.papp_id_exo_preview);
        previewImage = (ImageView) activity.findViewById(R.id.papp_id_exo_preview_image);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            previewImage.setClipToOutline(true);
        }
        previewDuration = (TextView) activity.findViewById(R.id.papp_id_exo_preview_duration);
        final View controllerView = activity.findViewById(R.id.papp_ui_exo_controller);

        // Posting waits for layout, since sizes read earlier are 0. Example: a container from 100
        // to 900 with a 40 px thumb gives limits 80 and 880 and a range of 800, centring the thumb
        // on the track ends.
        controllerView.post(new Runnable() {
            @Override
            public void run() {
                int thumbWidth = activity.dragView.getWidth();
                thumbMinX = seekbarContainer.getLeft() - thumbWidth / 2;
                thumbMaxX = seekbarContainer.getRight() - thumbWidth / 2;
                thumbRange = thumbMaxX - thumbMinX;
                activity.dragView.setX(thumbMinX);
                contentLeft = controllerView.getLeft();
                contentRight = controllerView.getRight();
                trackEnd = contentLeft + controllerView.getWidth();
            }
        });
    }

    /**
     * Resets videoDuration so the next press rereads it, and replaces any earlier retriever. Audio
     * uses embedded art or a bundled drawable; video uses its reported size and a retriever frame.
     * If the retriever throws, it is released and nulled, so PreviewFrameTask then returns no
     * frame.
     */
    public void loadPreviewFrame(File filePath) {
        videoDuration = -1;
        previewHeight = activity.getResources().getDimensionPixelSize(R.dimen.pappExoPreviewHeight);
        previewWidth = activity.getResources().getDimensionPixelSize(R.dimen.pappExoPreviewWidth);
        if (retriever != null) {
            retriever.release();
        }
        retriever = new FFmpegMediaMetadataRetriever();

        Bitmap frame = null;

        try {
            retriever.setDataSource(filePath.getAbsolutePath());
            String width = null;
            String height = null;
            if (activity.isAudio) {
                byte[] artbytes = retriever.getEmbeddedPicture();
                if (artbytes != null) {
                    frame = BitmapFactory.decodeByteArray(artbytes, 0, artbytes.length);
                }
                if (frame == null) {
                    frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.papp_ngaosa);
                }
                width = String.valueOf(frame.getWidth());
                height = String.valueOf(frame.getHeight());
            } else {
                width = retriever.extractMetadata("video_width");
                height = retriever.extractMetadata("video_height");
            }

            // Fits the preview box to the source aspect ratio, keeping the default size when
            // dimensions are missing or unparsable.
            PreviewSize previewSize = new PreviewSize(width, height, previewWidth, previewHeight);
            if (previewSize.width != -1) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }

            if (activity.isAudio) {
                if (frame != null) {
                    frame = Bitmap.createScaledBitmap(frame, previewWidth, previewHeight, false);
                }
            } else {
                frame = retriever.getScaledFrameAtTime(-1, previewWidth, previewHeight);
            }
        } catch (RuntimeException err) {
            err.printStackTrace();
            if (retriever != null) {
                retriever.release();
                retriever = null;
            }
        }

        if (frame != null) {
            frame = Bitmap.createScaledBitmap(frame, previewWidth, previewHeight, false);
        }
        ViewGroup.LayoutParams previewParams = previewImage.getLayoutParams();
        previewParams.height = previewHeight;
        previewParams.width = previewWidth;
        previewImage.setImageBitmap(frame);
        int border = activity.getResources().getDimensionPixelSize(R.dimen.pappBorder);
        // The border is added after the image is sized, so the image keeps the inner size while
        // placement uses the outer one.
        previewWidth += 2 * border;
        previewHeight += 2 * border;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final View thumb = activity.dragView;
        // Touch x is relative to v. When v is the drag thumb it moves with the finger, so the
        // press point stays the reference and the thumb follows the delta; on the container
        // lastTouchX advances each move.
        boolean reposition = v.getId() == R.id.papp_id_exo_drag;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The duration is read lazily; C.TIME_UNSET means not known yet, and returning
                // false leaves the gesture unclaimed.
                if (videoDuration == -1 && activity.player != null) {
                    videoDuration = activity.player.getDuration();
                    if (videoDuration == C.TIME_UNSET) videoDuration = -1;
                }
                if (videoDuration == -1) {
                    return false;
                }
                activity.touchListener.cancelHideController();
                if (!activity.touchListener.isControllerVisible()) {
                    SeekTouchListener.showControls(activity);
                }
                previewRequested = false;
                seekPosition = -1;
                touching = true;
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!activity.touchListener.isControllerVisible()) {
                    activity.touchListener.cancelHideController();
                    SeekTouchListener.showControls(activity);
                }
                float diffX = event.getX() - lastTouchX;
                float newX = thumb.getX() + diffX;
                if (!reposition) {
                    if (!previewRequested) {
                        // On the container the first move jumps the thumb to the finger, offset by
                        // half the thumb width; later moves follow by delta.
                        newX = event.getX() + Math.round(thumb.getWidth() / 2f);
                    }
                    lastTouchX = event.getX();
                }
                if (newX < thumbMinX) {
                    newX = thumbMinX;
                } else if (newX > thumbMaxX) {
                    newX = thumbMaxX;
                }
                // An unchanged position after clamping, as at either end, skips the update.
                if (newX == thumb.getX()) {
                    return false;
                }

                float ratio = (newX - thumbMinX) / (thumbRange * 1f);
                // Example: limits 80 to 880 with the thumb at 480 give ratio 0.5, so a 600000 ms
                // video seeks to 300000.
                seekPosition = Math.round(videoDuration * ratio);

                if (!previewVisible) {
                    previewVisible = true;
                    previewLayout.setVisibility(View.VISIBLE);
                }
                if (!previewRequested) {
                    previewRequested = true;
                    if (!activity.isAudio) {
                        new PreviewFrameTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                previewDuration.setText(PlayerUtils.formatTime(activity.formatBuffer, activity.formatter, seekPosition));

                // The preview slides across trackEnd minus its width and stays inside the
                // controller bounds; trackEnd 1000, width 200 and ratio 0.5 place it at 400.
                float previewX = (trackEnd - previewWidth) * ratio;
                if (previewX < contentLeft) {
                    previewX = contentLeft;
                } else if (previewX + previewWidth > contentRight) {
                    previewX = contentRight - previewWidth;
                }
                previewLayout.setX(previewX);

                thumb.setX(newX);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A cancel never seeks. A drag seeks when its position differs from playback; a
                // tap on the container with no move seeks by the press x.
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // a cancelled drag ends without seeking
                } else if (seekPosition >= 0 && seekPosition != activity.player.getCurrentPosition()) {
                    activity.player.seekTo(seekPosition);
                } else if (seekPosition == -1 && v.getId() == R.id.papp_id_exo_seekbar_cont) {
                    // Example: x 400 over a range of 800 in a 600000 ms video seeks to 300000.
                    seekPosition = Math.round((event.getX() / (thumbRange * 1f)) * videoDuration);
                    activity.player.seekTo(seekPosition);
                }
                // Drag state is reset on both up and cancel, and hiding the controller is
                // scheduled again.
                seekPosition = -1;
                touching = false;
                previewVisible = false;
                previewLayout.setVisibility(View.GONE);
                activity.touchListener.scheduleHideController();
                return true;
        }
        return false;
    }

    /**
     * Landscape keeps the width and scales the height, portrait the reverse, square keeps both.
     * Example: 1600 by 900 into a 320 by 320 box gives 320 by 180.
     */
    public static class PreviewSize {
        public int width = 0;
        public int height = 0;

        public PreviewSize(String strWidth, String strHeight, int previewWidth, int previewHeight) {
            width = previewWidth;
            height = previewHeight;
            int videoWidth = -1;
            int videoHeight = -1;

            if (strWidth != null && strHeight != null) {
                try {
                    videoWidth = Integer.parseInt(strWidth);
                    videoHeight = Integer.parseInt(strHeight);
                } catch (NumberFormatException ignored) {
                }
            }

            if (videoWidth != -1 && videoHeight != -1) {
                if (videoWidth > videoHeight) {
                    height = Math.round(previewWidth / (videoWidth * 1f) * videoHeight);
                } else if (videoHeight > videoWidth) {
                    width = Math.round(previewHeight / (videoHeight * 1f) * videoWidth);
                }
            }
        }
    }
}
