/*
 * Holds the process-wide download registry and starts entries one at a time. addDownload picks
 * thread and chunk settings, creates and persists a DownloadInfo, then calls startDownload.
 * startDownload either marks the entry queued, when findPendingId reports an active download, or
 * clears its run fields and starts the download service with its id. The downloads map is not
 * created here and must exist before addDownload puts into it.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import app.util.DownloadStore;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;
import brivelin.app.lee.SlowSpeedDialog;
import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import brivelin.app.lee.dlqwert.DlqwertServiceQw;

import java.util.HashMap;

public class DownloadQueue {

    /**
     * Set at class load to the public Downloads directory, then replaced by
     * MainActivity.getDownloadDir on each startDownload.
     */
    public static String downloadPath;
    /**
     * Shared counter: newDownloadId and the notification request codes both pre-increment it.
     */
    public static int idCounter = 0;

    public static HashMap<Long, DownloadInfo> downloads;
    /**
     * Keyed by download id; findPendingId treats any key here as an active download even if its
     * info is not marked running.
     */
    public static HashMap<Long, ResumableDownloader> runningTasks = new HashMap<>();

    /**
     * Computed lazily by startDownload and read by DownloadUtils.getFinishedText for the
     * finished-text colour.
     */
    public static String primaryColorHex;

    static {
        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static void addDownload(Context context, String fileName, String url, String from, String extraUrl, long linkId) {
        DownloadInfo info;
        int threadCount;
        int chunkSize;

        // thread and chunk settings come from the slow speed dialog, else from the preferences
        if (SlowSpeedDialog.speedSettings != null) {
            // Settings from the dialog take priority over the stored preferences.
            SlowSpeedDialog.SpeedSettings settings = SlowSpeedDialog.speedSettings;
            threadCount = settings.threads;
            chunkSize = settings.chunkBytes;
        } else {
            threadCount = DialogHelper.intPreference(context, "sp_slow_speed_threads", -1);
            // A missing preference reads as -1 and falls back to a single thread.
            if (threadCount == -1) threadCount = 1;

            chunkSize = DialogHelper.intPreference(context, "sp_slow_speed_chunks", -1);
            if (chunkSize != -1) {
                // The preference is in KiB: 512 becomes 524288 bytes. A missing preference stays
                // -1 and is passed on unchanged.
                chunkSize = chunkSize * 1024;
            } else {
                chunkSize = -1;
            }
        }

        // isNew is decided before linkId is replaced; a caller's existing id restarts that entry
        // under the same id.
        boolean isNew = linkId == -1;
        if (linkId == -1) linkId = newDownloadId();

        info = new DownloadInfo();
        // The extra URL is stored only when given, under a preference key derived from the id.
        if (extraUrl != null) DownloadUtils.accessStringPref(context, FilePaths.withExtra(linkId), extraUrl);
        info.id = linkId;
        info.fileName = fileName;
        info.url = url;
        info.from = from;
        info.chunkCount = threadCount;

        // put replaces any entry with the same id; the entry is persisted before it is started.
        downloads.put(linkId, info);
        DownloadStore.saveDownload(context, info);

        startDownload(context, info, isNew, chunkSize);
    }

    public static void startDownload(Context context, DownloadInfo info, boolean isNew, int chunkSize) {
        info.chunkSize = chunkSize;

        if (primaryColorHex == null) {
            // getColor returns an ARGB int, and substring(2) drops the alpha digits of an opaque
            // colour: 0xFF3F51B5 gives "ff3f51b5", then "3f51b5".
            primaryColorHex = Integer.toHexString(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary)).substring(2);
        }

        downloadPath = MainActivity.getDownloadDir(context);

        Activity activity;
        // Any active download makes this one wait. If the active one is this same entry, its
        // queueOrder is left unchanged.
        long pendingId = findPendingId();
        if (pendingId != -1) {
            // queueOrder other than -1 is the queued marker read by buildDisplayInfo, so it
            // must not stay -1 here.
            if (info.id != pendingId) info.queueOrder = isNew ? info.id : newDownloadId();
            // In the queued branch only new entries are sent to the handler, using code 11.
            if (isNew && DlqwertActivityQw.handler != null) {
                DlqwertActivityQw.handler.obtainMessage(11, info).sendToTarget();
            }

            activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null)
                activity.runOnUiThread(new ToastRunnable(activity, "Files added to the queue for download..."));
        } else {
            activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null) activity.runOnUiThread(new ToastRunnable(activity, "Download started..."));

            // Clears leftovers from an earlier run so buildDisplayInfo shows it as running, not as
            // finished, failed or queued; with state 1 and progress -1 the row reads
            // "Downloading...".
            info.speedText = null;
            info.timeLeft = null;
            info.message = null;
            info.savedPath = null;
            info.error = null;
            info.queueOrder = -1;
            info.running = true;
            info.state = 1;
            info.progress = -1;

            Handler handler = DlqwertActivityQw.handler;
            // New entries are sent with code 11 and restarts with code 10.
            if (handler != null) handler.obtainMessage(isNew ? 11 : 10, info).sendToTarget();

            Intent intent = new Intent(context, DlqwertServiceQw.class);
            intent.setAction("action_download");
            intent.putExtra("intent_dl_id", info.id);

            // From API 26 a background start must use startForegroundService, and the service then
            // has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Returns the first download that is marked running or has a live task, or -1 when
     * none; HashMap order decides which one among several.
     */
    public static long findPendingId() {
        if (downloads == null) return -1;

        long pendingId = -1;
        for (Long id : downloads.keySet()) {
            DownloadInfo info = downloads.get(id);
            // Null values are skipped rather than counted as active.
            if (info == null) continue;
            if (info.running || runningTasks.containsKey(info.id)) {
                pendingId = info.id;
                break;
            }
        }

        return pendingId;
    }

    public static long newDownloadId() {
        // The counter keeps two calls in the same millisecond apart: at time 1000 with the counter
        // at 4, the calls return 1005, then 1006.
        return System.currentTimeMillis() + (++idCounter);
    }
}
