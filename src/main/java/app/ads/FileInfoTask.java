/*
 * Builds a description of the player's current media file off the main thread, then hides the
 * player's progress bar and shows the text in an info dialog. The text chains Key=Value pairs
 * joined by "<|>", for example "File=clip.mp4<|>...<|>Type=video/mp4<|>Size=...", and
 * showInfoDialog receives it in that form.
 */
package app.ads;

import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;

import app.filebrowser.FileUtils;
import brivelin.app.lee.NewExoAct;

import java.io.File;

public class FileInfoTask extends AsyncTask<Void, Void, String> {

    public final long duration;
    public final NewExoAct activity;

    public FileInfoTask(NewExoAct activity, long duration) {
        this.activity = activity;
        this.duration = duration;
    }

    @Override
    protected String doInBackground(Void... voids) {
        File videoFile = activity.mediaFile;
        String type = activity.mimeType;
        // The MIME prefix decides whether appendMediaMetadata treats the file as a video.
        boolean isVideo = type.startsWith("video");

        String info = "File=" + videoFile.getName();

        String durationText = FileUtils.formatDuration(duration);
        info = FileUtils.appendMediaMetadata(info, durationText, videoFile, isVideo);
        info += "<|>Type=" + type;
        info += "<|>Size=";
        info += Formatter.formatFileSize(activity, videoFile.length());
        info += "<|>Added=";
        info += FileUtils.formatDate(videoFile.lastModified());

        info += "<|>Storage=";
        info += videoFile.getParent();

        //show the scanned result under a dialog
        return info;
    }

    @Override
    protected void onPostExecute(String info) {
        super.onPostExecute(info);
        activity.progressBar.setVisibility(View.GONE);
        FileUtils.showInfoDialog(activity, "Info", info);
    }
}
