/*
 * Rewrites the views of a download's ongoing notification according to a numeric option, then can
 * forward the download's info to the activity's handler. Each case edits the RemoteViews and
 * builder held by the downloader's DownloadNotification, then calls notifyOngoing to push the
 * change. The notification object must therefore already have its views set up.
 */
package app.download;

import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import brivelin.app.lee.R;
import brivelin.app.lee.dlqwert.DlqwertActivityQw;

/**
 *
 * Updates a notification view based on what is currently happening with a particular download,
 * such as progress bar visibility or error status
 *
 * */
public class DownloadNotifier {

    /**
     * Options 1 to 4 each pick a layout. Any other value matches no case, such as the 0 that
     * ResumableDownloader passes when a download finishes or fails. Such a call only reaches the
     * handler step, and only when notifyList is true.
     */
    public static void updateNotification(ResumableDownloader resumableDownloader, int option, boolean notifyList) {
        DownloadInfo downloadInfo = resumableDownloader.downloadInfo;

        DownloadNotification downloadNote = resumableDownloader.downloadNotification;

        // update notification based on option
        switch (option) {
            // Option 1 hides the progress, speed, close and time views, shows the message as the
            // only text and switches the small icon to the error icon.
            case 1:
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_progress, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_speed, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_time, View.GONE);
                downloadNote.remoteViews.setTextViewText(R.id.fxdl_dl_percent, downloadInfo.message);
                downloadNote.builder.setSmallIcon(android.R.drawable.stat_notify_error);
                downloadNote.notifyOngoing();
                break;
            case 2:
                // Option 2 keeps the progress bar but makes it indeterminate with max 0 and
                // progress 0, and hides the other detail views.
                downloadNote.remoteViews.setProgressBar(R.id.fxdl_dl_progress, 0, 0, true);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_speed, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_time, View.GONE);
                downloadNote.remoteViews.setTextViewText(R.id.fxdl_dl_percent, downloadInfo.message);
                downloadNote.notifyOngoing();
                break;
            case 3:

                RemoteViews remoteViews = downloadNote.remoteViews;

                // speedShown means the speed view was already made visible (or stays hidden
                // before API 21), so it is shown only once.
                if (!downloadNote.speedShown) {
                    downloadNote.speedShown = true;
                    remoteViews.setViewVisibility(R.id.fxdl_dl_speed, View.VISIBLE);
                }

                remoteViews.setTextViewText(R.id.fxdl_dl_speed, downloadInfo.speedText);

                // A progress of -1, as set by pause, leaves the bar at its last value. Any other
                // value is read out of 100, so 45 fills 45% of the bar.
                if (downloadInfo.progress != -1) {
                    remoteViews.setProgressBar(R.id.fxdl_dl_progress, 100, downloadInfo.progress, false);
                }

                // A null timeLeft hides the time view rather than leaving old text visible.
                if (downloadInfo.timeLeft != null) {
                    remoteViews.setViewVisibility(R.id.fxdl_dl_time, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.fxdl_dl_time, downloadInfo.timeLeft);
                } else {
                    remoteViews.setViewVisibility(R.id.fxdl_dl_time, View.GONE);
                }

                // The close button stays visible only while state is 1; any other state hides it.
                if (downloadInfo.state != 1) {
                    remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.GONE);
                }

                remoteViews.setTextViewText(R.id.fxdl_dl_percent, downloadInfo.message);
                downloadNote.notifyOngoing();
                break;
            case 4:

                // Option 4 hides the same views as option 1, but also refreshes the title with the
                // current file name and uses the download-done icon.
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_progress, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_speed, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.GONE);
                downloadNote.remoteViews.setViewVisibility(R.id.fxdl_dl_time, View.GONE);
                downloadNote.remoteViews.setTextViewText(R.id.fxdl_dl_title, resumableDownloader.downloadInfo.fileName);
                downloadNote.remoteViews.setTextViewText(R.id.fxdl_dl_percent, downloadInfo.message);
                downloadNote.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                downloadNote.notifyOngoing();
                break;
        }
        // =================
        // notify the activity's handler
        // ================

        if (notifyList) {
            Handler handler = DlqwertActivityQw.handler;
            // When the static handler is null, the update is dropped without error.
            if (handler != null) {
                // The message carries what code 10 with the DownloadInfo as its object, and
                // sendToTarget delivers it on the handler's own thread.
                handler.obtainMessage(10, downloadInfo).sendToTarget();
            }
        }
    }
}
