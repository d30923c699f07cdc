package brivelin.app.lee.dlqwert;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.download.DownloadNotification;
import app.download.DownloadNotifier;
import app.download.DownloadQueue;
import app.download.ResumableDownloader;
import app.util.DownloadStore;

/**
 * Foreground service that runs the downloads. "action_download" starts the download of
 * "intent_dl_id" in its own thread; "action_close" (the notification's pause button) stops it as
 * the row's stop button does. The downloader stops the service when nothing is left to run.
 */
public class DlqwertServiceQw extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is guarded here; with START_NOT_STICKY there is nothing to resume.
        if (intent == null) return START_NOT_STICKY;

        long downloadId = intent.getLongExtra("intent_dl_id", -1);
        // the process may have died since the download was queued
        if (DownloadQueue.downloads == null) DownloadStore.loadDownloads(this);

        if ("action_download".equals(intent.getAction())) {
            // An id that is not in the list starts nothing.
            if (DownloadQueue.downloads.get(downloadId) == null) return START_NOT_STICKY;
            ResumableDownloader downloader = new ResumableDownloader(this, downloadId);
            downloader.downloadNotification = new DownloadNotification(this);
            downloader.downloadNotification.setupDownloadView(downloadId);
            // 12 is the id DownloadNotification.notifyOngoing posts the ongoing notification under
            startForeground(12, downloader.downloadNotification.builder.build());
            // The downloader is registered before its thread starts, so popupStart's running check
            // sees it at once.
            DownloadQueue.runningTasks.put(downloadId, downloader);
            new Thread(downloader).start();
        } else if ("action_close".equals(intent.getAction())) {
            ResumableDownloader downloader = DownloadQueue.runningTasks.get(downloadId);
            if (downloader != null) {
                // The progress timer is stopped first so no progress update lands after the paused
                // notification.
                downloader.cancelProgressTimer();
                downloader.cancelled = true;
                downloader.pause();
                DownloadNotifier.updateNotification(downloader, 2, true);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
