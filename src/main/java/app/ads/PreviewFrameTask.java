/*
 * Fetches one seek-preview frame off the UI thread for the seek position the controller held when
 * the task was built, and shows it. After that, while the finger is still down and the position
 * has moved on, it starts a new task for the newer position; otherwise it clears the controller's
 * request flag so the next move can ask again.
 */
package app.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class PreviewFrameTask extends AsyncTask<Void, Void, Bitmap> {

    public final SeekPreviewController controller;
    public long position;

    public PreviewFrameTask(SeekPreviewController controller) {
        this.controller = controller;
        this.position = controller.seekPosition;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        if (position != -1) {
            FFmpegMediaMetadataRetriever retriever = controller.retriever;
            if (retriever != null) {
                // Positions are in milliseconds and the retriever takes microseconds, hence the
                // factor of 1000.
                return retriever.getScaledFrameAtTime(
                        position * 1000, FFmpegMediaMetadataRetriever.OPTION_PREVIOUS_SYNC, controller.previewWidth, controller.previewHeight);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        controller.previewImage.setImageBitmap(bitmap);
        if (!controller.touching) {
            return;
        }
        if (position != controller.seekPosition) {
            new PreviewFrameTask(controller).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            controller.previewRequested = false;
        }
    }
}
