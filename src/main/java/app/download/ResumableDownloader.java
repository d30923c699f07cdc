/*
 * Drives one download from its first request to the saved file. run picks the URL, and
 * startDownload probes the server, then finishes directly, joins finished chunk files, or splits
 * the size into ranges run by DownloadChunk threads. completeDownload then starts a second
 * download for a separate extra stream, merges the two files with FFmpeg, or renames the result
 * into the download folder and starts the next queued entry. Progress is shared through the
 * DownloadInfo taken from DownloadQueue.downloads. Preferences keyed by the download id keep
 * enough state for run to resume the extra stream later, and errors go through setError and
 * failDownload.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.Spanned;
import android.text.format.Formatter;
import android.view.View;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import app.util.DownloadStore;
import app.util.StringAppender;
import app.util.XmlUtils;
import androidx.core.app.NotificationManagerCompat;
import com.arthenica.ffmpegkit.FFmpegSession;
import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.R;
import brivelin.app.lee.SlowSpeedDialog;
import brivelin.app.lee.dlqwert.DlqwertServiceQw;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a file in parallel chunks and, when a separate extra stream was downloaded, merges it with Ffmpeg
 */

public class ResumableDownloader implements Runnable {

    /**
     * Ranges of the chunks still in flight; trackChunk is the synchronized way to change the set
     * and read its size.
     */
    public HashSet<String> activeChunks = new HashSet<>();
    /**
     * Set by setError and checked by startDownload after each request; nothing in this class sets
     * it back to false.
     */
    public boolean cancelled;
    /**
     * When true, failDownload deletes the files and shows neither the progress update nor the
     * error notification.
     */
    public boolean discardPartial;
    public Context context;
    public DownloadInfo downloadInfo;
    /**
     * Prefix for the target file name: null for the main file, then extra and extra_exit as
     * completeDownload moves through the merge.
     */
    public String fileKey;
    public DownloadNotification downloadNotification;
    /**
     * Non-null while the progress timer runs; startProgressTimer and cancelProgressTimer use it to
     * keep a single timer.
     */
    public DownloadWatcher progressTimer;

    /**
     * Looks up the download by its id
     */
    public ResumableDownloader(Context context, long downloadID) {
        this.context = context;
        // The id must already be a key of DownloadQueue.downloads, because map lookup gives null
        // for a missing id and later methods read downloadInfo without a check.
        this.downloadInfo = DownloadQueue.downloads.get(downloadID);
    }

    /**
     * Marks the download as stopping
     */
    public void pause() {
        // Only the shared fields change; cancelled is left alone. The -1 progress and null texts
        // make case 3 of DownloadNotifier keep the bar and hide the time view.
        downloadInfo.state = 2;
        downloadInfo.message = DownloadUtils.toSpanned("Stopping");
        downloadInfo.progress = -1;
        downloadInfo.speedText = null;
        downloadInfo.timeLeft = null;
    }

    /**
     * Counts active chunks/files using a hashset
     */
    public synchronized int trackChunk(String range, boolean add) {
        // Adding a range already present, or removing one that is absent, leaves the count
        // unchanged. The count after the change is returned, e.g. three ranges added and one
        // removed gives 2.
        if (add){
            activeChunks.add(range);
        } else {
            activeChunks.remove(range);
        }
        return activeChunks.size();
    }

    /**
     * Starts a timer to work on download progress notification
     */
    public void startProgressTimer(){
        // The null check lets startDownload and a re-entered download call this freely without a
        // second timer. The task first runs after 1000 ms and then every 1000 ms.
        if(progressTimer == null){
            DownloadWatcher watcher = new DownloadWatcher(
                    this.context,
                    this
            );
            progressTimer = watcher;
            watcher.timerTask = new ProgressTask(watcher);
            (watcher.timer = new Timer()).schedule(watcher.timerTask, 1000L, 1000L);
        }
    }

    /**
     * Cancels download progress timer
     */
    public void cancelProgressTimer() {
        // Cancelling the task and the timer, then purging, stops further runs. Nulling
        // progressTimer lets a later startProgressTimer create a fresh one.
        if (progressTimer != null) {
            if(progressTimer.timerTask != null) {
                progressTimer.timerTask.cancel();
                progressTimer.timerTask = null;
            }
            if(progressTimer.timer != null) {
                progressTimer.timer.cancel();
                progressTimer.timer.purge();
                progressTimer.timer = null;
            }
            progressTimer = null;
        }
    }

    /**
     * Records the first error of the download and marks it as cancelled
     */
    public synchronized void setError(Context context, String error) {
        // Only the first error is kept in error; later errors still cancel but do not replace
        // it.
        if (!cancelled) {
            cancelled = true;
        }
        if (downloadInfo.error == null) {
            // A message becomes OUT OF MEMORY whenever XmlUtils.hasLowStorage reports the download
            // path as low, whatever the caller passed in.
            if (!error.equals("OUT OF MEMORY") && XmlUtils.hasLowStorage(context, DownloadQueue.downloadPath)) {
                error = "OUT OF MEMORY";
            }
            downloadInfo.error = error;
        }
    }

    /**
     * Creates a directory within the download directory to store the chunk files of a specific file
     */
    public String ensureChunkFolder() {
        // Returns null on success or an error text meant for setError. For id 12 the folder is
        // downloadPath/.12, and an existing folder is reused.
        File dir = new File(getChunkDirPath(downloadInfo.id));
        if (!dir.exists() && !dir.mkdirs()) {
            return "Resumeable downloads folder creation failure";
        }
        return null;
    }


    /**
     * Called when the file has been completely downloaded from its sources
     */
    public void completeDownload(String filePath) {
        // fileKey is null for the main file, "extra" after the extra stream was downloaded, and
        // "extra_exit" once the merge has succeeded and the call re-enters itself.
        if (fileKey != null) {

            // extra_exit is the re-entry after a merge, where filePath already names the merged
            // output, so it falls through to the final rename.
            if (fileKey.equals("extra_exit")) {
                // do nothing
            }
            else {

                // have a check on the file size vs available sdcard space
                File vFile 	= new File(getFilePath(downloadInfo.id, null));
                File xFile 	= new File(getFilePath(downloadInfo.id, "extra"));
                // A merge happens only when both the main file and the extra file exist.
                if(vFile.exists() && xFile.exists()){
                    long _vFileSize = vFile.length();
                    long _xFileSize = xFile.length();
                    long _fileSize = _vFileSize + _xFileSize;
                    long _sdcardFreeSize = new File(DownloadQueue.downloadPath).getUsableSpace();
                    // The merge needs room for both inputs plus 15 MB. For example, 40 MB and 10
                    // MB inputs need 65 MB of usable space, or the download fails with both sizes
                    // in the message.
                    long _suggestedFreeSize = _fileSize + (15 * 1024 * 1024);
                    if(_sdcardFreeSize<_suggestedFreeSize){
                        setError(context, "Ffmpeg - Not sufficient storage available" + "\n\n" + "Minimum storage needed: "+Formatter.formatFileSize(context, _suggestedFreeSize)+"\n"+"Available space: "+Formatter.formatFileSize(context, _sdcardFreeSize));
                        failDownload();
                        return;
                    }

                    // totalSize becomes the combined input size, e.g. 50 MB in the example above.
                    downloadInfo.totalSize = _fileSize;

                    // update progress
                    downloadInfo.state = 50;
                    downloadInfo.speedText = "Building...";

                    // start ffmpeg
                    String _saveFile 	= FilePaths.buildFilePath(downloadInfo);
                    // Arguments are built as -i main -i extra -c copy, then any extra arguments
                    // from FilePaths.ffmpegExtraArgs, then the output path last. This copies
                    // streams without re-encoding.
                    List vfBuilder = new ArrayList();
                    vfBuilder.add("-i");
                    vfBuilder.add(vFile.getAbsolutePath());
                    vfBuilder.add("-i");
                    vfBuilder.add(xFile.getAbsolutePath());
                    vfBuilder.add("-c");
                    vfBuilder.add("copy");
                    String _extraArgs = FilePaths.ffmpegExtraArgs;
                    if(_extraArgs!=null){
                        // Pattern.quote makes the separator literal; otherwise | would act as
                        // regex alternation.
                        String xtraMaps[] = _extraArgs.split(Pattern.quote("<|xtra|>"));
                        List _xtraMapsAsList = Arrays.asList(xtraMaps);
                        vfBuilder.addAll(_xtraMapsAsList);
                    }
                    vfBuilder.add(_saveFile);
                    String[] mergeComm = (String[]) vfBuilder.toArray(new String[vfBuilder.size()]);
                    FFmpegSession ffmpegMergeTask = FFmpegSession.create(mergeComm);
                    FFmpegKitConfig.ffmpegExecute(ffmpegMergeTask);

                    // A return code of 0 counts as success. Anything else deletes any partial
                    // output and fails the download.
                    boolean success = ffmpegMergeTask.getReturnCode().getValue() == 0;

                    if(success){

                        DownloadInfo _downloadInfo = this.downloadInfo;
                        File _vFile = new File(getFilePath(_downloadInfo.id, null));
                        File _xFile = new File(getFilePath(_downloadInfo.id, "extra"));
                        // remove files
                        if(_vFile.exists()){
                            // The inputs are deleted only after a successful merge, so after a
                            // failure both stay on disk for the both-files check in startDownload.
                            _vFile.delete();
                        }
                        if(_xFile.exists()){
                            _xFile.delete();
                        }

                        // recall methods to continue move
                        fileKey = "extra_exit";
                        // Re-entering with extra_exit and the merged path reuses the common
                        // finishing steps below.
                        filePath 	= _saveFile;

                        completeDownload(filePath);
                        return;
                    }
                    else {
                        File saveFile = new File(_saveFile);
                        if(saveFile.exists()){
                            saveFile.delete();
                        }

                        setError(context, "Ffmpeg - Please make sure you have sufficient storage left in your phone. For example, if you are downloading a file which is 50MB in size, make sure you have atleast double the size or 100MB storage free in your phone.");
                        failDownload();
                        return;
                    }
                }
                else if (vFile.exists()) {
                    // no extra stream: finish with the video file
                    filePath = vFile.getPath();
                }
                else {
                    // reset the saved state so the download can start over
                    DownloadInfo _downloadInfo = this.downloadInfo;
                    Context _context = this.context;
                    _downloadInfo.resumable = false;
                    _downloadInfo.totalSize = -1;
                    DownloadUtils.accessLongPref(_context, DownloadStore.suffixCl(_downloadInfo.id), -2930L);
                    // The download entry is saved again only when no preference is stored under
                    // its id. It uses mainUrl when set, so the stored URL is the main one.
                    boolean _hasDownload = DownloadUtils.accessStringPref(_context, String.valueOf(_downloadInfo.id), null) != null;
                    if (!_hasDownload) {
                        String _downloadUrl = _downloadInfo.mainUrl != null ? _downloadInfo.mainUrl : _downloadInfo.url;
                        _downloadInfo.url = _downloadUrl;
                        DownloadStore.saveDownload(_context, _downloadInfo);
                    }
                    // extra file backup
                    String _extraBackup = DownloadUtils.accessStringPref(_context, FilePaths.withExtra(_downloadInfo.id), null);
                    String _extraUrl = null;
                    if (_extraBackup != null) {
                        // A stored value ending in the marker means the extra stream was in
                        // progress. The marker is stripped, and since run resumes only marked
                        // values, it begins again with the main file.
                        if (_extraBackup.endsWith("<|xtra|>")) {
                            _extraUrl = _extraBackup.replaceFirst(Pattern.quote("<|xtra|>") + "$", "");
                        }
                    }
                    else {
                        if (_downloadInfo.extraUrl != null) {
                            _extraUrl = _downloadInfo.extraUrl;
                        }
                    }
                    if (_extraUrl != null) {
                        DownloadUtils.accessStringPref(_context, FilePaths.withExtra(_downloadInfo.id), _extraUrl);
                    }

                    // mainUrl holds the main url while the extra stream is being downloaded, so
                    // it is restored before failing.
                    if(downloadInfo.mainUrl != null){
                        downloadInfo.url 	= downloadInfo.mainUrl;
                    }

                    setError(context, "Ffmpeg - Video file is missing on FfmpegMerge @[return_execution]");
                    failDownload();
                    return;
                }
            }
        }

        else {

            // if meant to be remapped, proceed to do so
            String _mapOpts = DownloadUtils.accessStringPref(context, FilePaths.withExtra(downloadInfo.id), null);
            if (_mapOpts == null) {
                // nothing to remap, finish the download
            }
            else {
                // A stored extra URL means the main file is done and a second download follows.
                // fileKey switches to extra so the data lands in extraN.fxdl, and the marker
                // appended to the stored URL lets run resume this phase. The fields are reset
                // before startDownload runs again on this thread.
                fileKey 					= "extra";
                DownloadUtils.accessStringPref(this.context, FilePaths.withExtra(downloadInfo.id), (_mapOpts + "<|xtra|>"));
                DownloadUtils.accessLongPref(context, DownloadStore.suffixCl(downloadInfo.id), -2930L);
                downloadInfo.totalSize = -1;
                downloadInfo.url = _mapOpts;
                downloadInfo.resumable = false;
                downloadInfo.progress = -1;
                downloadInfo.speedText = null;
                downloadInfo.timeLeft = null;
                downloadInfo.message = null;
                downloadInfo.state = 1;
                startDownload();
                return;
            }
        }

        // finish method execution
        cancelProgressTimer();

        // From here the download is finished: state -1, and a finished text built from the file's
        // size on disk.
        downloadInfo.running = false;
        downloadInfo.state = -1;

        File f = new File(filePath);
        // The size is read before the rename, while f still names the downloaded or merged file.
        String formatedSize = Formatter.formatFileSize(context, f.length());

        downloadInfo.message = DownloadUtils.getFinishedText(formatedSize);

        // The name from downloadInfo is tried first, with getUniqueFile choosing another name when
        // it is taken.
        File file = new File(DownloadQueue.downloadPath, downloadInfo.fileName);
        if (file.exists()) {
            file = DownloadUtils.getUniqueFile(DownloadQueue.downloadPath, downloadInfo.fileName);
        }
        boolean success = f.renameTo(file);
        // If that rename fails, a name is built from the temporary file instead: 12.fxdl with
        // fileName clip.mp4 becomes 12.mp4.
        if (!success) {
            String newName = f.getName().replaceAll(Pattern.quote(".fxdl"), "");
            int index = downloadInfo.fileName.lastIndexOf(".");
            if (index != -1) {
                newName = newName + downloadInfo.fileName.substring(index);
            }
            file = new File(DownloadQueue.downloadPath, newName);
            if (file.exists()) {
                file = DownloadUtils.getUniqueFile(DownloadQueue.downloadPath, newName);
            }
            success = f.renameTo(file);
        }
        if (success) {
            downloadInfo.savedPath = file.getAbsolutePath();
            downloadInfo.fileName = file.getName();
        } else {
            // If both renames fail, savedPath points at the temporary file, which keeps its .fxdl
            // name.
            downloadInfo.savedPath = f.getAbsolutePath();
            downloadInfo.fileName = f.getName();
        }

        clearSavedState(context, String.valueOf(downloadInfo.id));

        DownloadQueue.runningTasks.remove(downloadInfo.id);

        // Option 0 matches no layout case, so this call only sends the final DownloadInfo to the
        // activity's handler.
        DownloadNotifier.updateNotification(this, 0, true);

        final Context appContext = context.getApplicationContext();

        final DownloadInfo downloadInfo = this.downloadInfo;

        String filepath = downloadInfo.savedPath;

        if (filepath != null) {
            String mimeType;
            File _f = new File(filepath);
            mimeType = DownloadUtils.getMimeType(_f.getName());
            // Only audio, video and image types are passed to the media scanner; a null MIME type
            // skips the scan.
            if (mimeType != null && (mimeType.startsWith("audio") || mimeType.startsWith("video") || mimeType.startsWith("image"))) {
                MediaScannerConnection.scanFile(appContext, new String[]{filepath}, new String[]{mimeType}, new ScanCompletedListener(downloadInfo));
            }
        }

        // start the next queued download, or stop the service
        List queuedList = new ArrayList();
        // Any entry whose queueOrder is not -1 is a candidate for starting next; the one with
        // the lowest queueOrder goes first.
        for(Long key : DownloadQueue.downloads.keySet()){
            DownloadInfo dei = DownloadQueue.downloads.get(key);
            if(dei != null && dei.queueOrder!=-1){
                queuedList.add(dei);
            }
        }
        int _flLimit = queuedList.size();

        if(_flLimit>0){

            if(_flLimit>1){
                // The comparator orders by ascending queueOrder, e.g. 5, 2, 9 sorts to 2, 5, 9,
                // and the entry with 2 starts.
                Collections.sort(queuedList, new Comparator() {
                    @Override
                    public int compare(Object _d1, Object _d2) {
                        DownloadInfo d1 = (DownloadInfo) _d1;
                        DownloadInfo d2 = (DownloadInfo) _d2;
                        return d1.queueOrder==d2.queueOrder?0:(d1.queueOrder<d2.queueOrder) ? -1 : 1;
                    }
                });
            }

            // continue download

            showNotification(null, formatedSize);

            Context _context = this.context;
            DownloadInfo _downloadInfo = (DownloadInfo) queuedList.get(0);

            int chunkSize;
            SlowSpeedDialog.SpeedSettings _speedSettings = SlowSpeedDialog.speedSettings;
            // chunkBytes from the in-memory speed settings takes priority. Otherwise a stored 512
            // becomes 524288 bytes, and -1 passes through unchanged.
            if (_speedSettings != null){
                chunkSize = _speedSettings.chunkBytes;
            }
            else {
                DialogHelper.intPreference(_context, "sp_slow_speed_threads", -1);
                int _chunkSize = DialogHelper.intPreference(_context, "sp_slow_speed_chunks", -1);
                // the preference is stored in kilobytes
                chunkSize = _chunkSize != -1 ? _chunkSize * 1024 : -1;
            }

            DownloadQueue.startDownload(_context, _downloadInfo, false, chunkSize);
        }
        else {
            showNotification(null, formatedSize);

            // With nothing queued, the service is stopped and the notification with id 12 is
            // cancelled.
            Intent i = new Intent(context, DlqwertServiceQw.class);
            context.stopService(i);

            downloadNotification.cancel(12);
        }

    }

    /**
     * Displays a finished or error notification for the download
     */
    public void showNotification(String error, String formatedSize) {
        // A fresh DownloadNotification is used here, so this result notification does not reuse
        // the running one's views. It is posted under the id derived from downloadID.
        DownloadNotification notification = new DownloadNotification(this.context);
        notification.setupDownloadView(downloadInfo.id);
        long downloadID = downloadInfo.id;

        notification.remoteViews.setViewVisibility(R.id.fxdl_dl_progress, View.GONE);
        notification.remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.GONE);

        Spanned message;
        if (error != null) {
            // The mismatched text is chosen only when the error is MISMATCHED_ERROR and
            // App.mismatchedDialog is set.
            boolean isMismatched = error.equals("MISMATCHED_ERROR") && App.mismatchedDialog != null;
            message = DownloadUtils.getErrorText(formatedSize, isMismatched);
            notification.builder.setSmallIcon(android.R.drawable.stat_notify_error);
        } else {
            // The finished text is HTML: a bold mark and Download finished, plus a bold size after
            // a separator when formatedSize is given, turned into a Spanned by toSpanned.
            StringBuilder sb = new StringBuilder();
            sb.append("<b>");
            sb.append("&#10004; ");
            sb.append("Download finished");
            sb.append("</b>");
            if (formatedSize != null) {
                sb.append(" &#9679; ");
                sb.append("<b>");
                sb.append(formatedSize);
                sb.append("</b>");
            }
            message = DownloadUtils.toSpanned(sb.toString());
            notification.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        }

        notification.remoteViews.setTextViewText(R.id.fxdl_dl_percent, message);

        NotificationManagerCompat nfy = NotificationManagerCompat.from(notification.context);
        int id = DownloadNotification.toNotificationId(downloadID);
        nfy.notify(id, notification.builder.build());
    }

    /**
     * Called when download fails
     */
    public void failDownload() {
        cancelProgressTimer();

        DownloadInfo downloadInfo = this.downloadInfo;
        downloadInfo.running = false;
        downloadInfo.state = -1;

        String formatedSize = null;
        // Otherwise the message shows the progress text together with either the error text or,
        // when no error is set, the download prompt.
        if (discardPartial) {
            DownloadUtils.deleteFiles(downloadInfo.id, downloadInfo.savedPath);
        } else {
            formatedSize = DownloadUtils.getProgressText(context, downloadInfo);
            if (downloadInfo.error != null) {
                boolean isMismatched = downloadInfo.error.equals("MISMATCHED_ERROR") && App.mismatchedDialog != null;
                downloadInfo.message = DownloadUtils.getErrorText(formatedSize, isMismatched);
            } else {
                downloadInfo.message = DownloadUtils.getDownloadPrompt(formatedSize);
            }
            DownloadNotifier.updateNotification(this, 0, true);
        }

        DownloadQueue.runningTasks.remove(this.downloadInfo.id);

        // The result notification appears only for a kept download that has an error. A download
        // stopped without an error gets none.
        boolean canExposeError = !discardPartial && (this.downloadInfo.error != null);

        String status = this.downloadInfo.error;

        if (canExposeError) {
            showNotification(status, formatedSize);
        }

        // Unlike completeDownload, no queued entry is started here; the service is stopped and
        // notification 12 cancelled.
        Intent i = new Intent(context, DlqwertServiceQw.class);
        context.stopService(i);

        downloadNotification.cancel(12);

    }

    @Override
    public void run() {
        String savedMap = DownloadUtils.accessStringPref(context, FilePaths.withExtra(downloadInfo.id), null);
        String mapOpts;
        // A stored extra URL ending in the marker means the main file finished and the extra
        // stream was in progress, so that phase resumes.
        if (savedMap != null && savedMap.endsWith("<|xtra|>")) {
            mapOpts = savedMap.replaceFirst(Pattern.quote("<|xtra|>") + "$", "");
        } else {
            mapOpts = null;
        }
        if (mapOpts != null) {
            // resume the extra stream download
            fileKey = "extra";
            downloadInfo.extraUrl = mapOpts;
            downloadInfo.url = mapOpts;
            String savedDownload = DownloadUtils.accessStringPref(context, String.valueOf(downloadInfo.id), null);
            if (savedDownload != null) {
                try {
                    JSONObject object = new JSONObject(savedDownload);
                    // mainUrl is restored from the saved entry's dl_url field so completeDownload
                    // can point url back at the main file. An unreadable entry leaves mainUrl
                    // unchanged.
                    downloadInfo.mainUrl = object.getString("dl_url");
                } catch (JSONException e) {
                    // keep the current values when the saved entry can't be read
                }
            }
        } else {
            // Otherwise this is the main phase: mainUrl records the current URL, and extraUrl
            // takes the stored extra URL, or null when none was stored.
            downloadInfo.mainUrl = downloadInfo.url;
            downloadInfo.extraUrl = DownloadUtils.accessStringPref(context, FilePaths.withExtra(downloadInfo.id), null);
        }
        startDownload();
    }

    /*
     * Start a download
     */

    public void startDownload() {

        try {

            // check if files exist already
            String vPath = getFilePath(downloadInfo.id, null);
            String xPath = getFilePath(downloadInfo.id, "extra");

            File xFile 	 = new File(xPath);
            File vFile 	 = new File(vPath);

            // if both files exist, its a merging operation
            if(xFile.exists() && vFile.exists()){
                // call mapping
                downloadInfo.state = 50;
                // With both files on disk only the merge is left, so no request is made and
                // completeDownload decides from fileKey what to do.
                downloadInfo.speedText = "Building...";
                startProgressTimer();
                completeDownload(xPath);

                return;
            }

            // new download
            HttpDownloader.Request request = new HttpDownloader.Request(downloadInfo.url, 0L, 10L);
            // The first request passes 0 and 10 and a null third argument. Its result tells
            // whether ranges are accepted and gives the URL that later requests use.
            HttpDownloader.Result result 	= HttpDownloader.downloadFollowingRedirects(request, this, null);

            if (cancelled) {
                failDownload();
                return;
            }

            // errRetry starts at -1 and the loop stops once it passes 5. A failing request is
            // therefore retried at most 7 times, each after a 2-second sleep, and an interrupt or
            // cancellation ends the retries early.
            int errRetry 	= -1;

            while (result.error != null) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    break;
                }

                if(cancelled) {
                    break;
                }

                result = HttpDownloader.downloadFollowingRedirects(request, this, null);
                errRetry++;
                if(errRetry>5){
                    break;
                }
            }

            if (result.error != null) {
                this.setError(this.context, result.error);
                failDownload();
                return;
            }

            if (!result.acceptsRanges) {
                // Without range support no chunks are made, and the path for the current fileKey
                // goes straight to completeDownload.
                completeDownload(getFilePath(downloadInfo.id, fileKey));
            } else {
                if (downloadInfo.totalSize == -1) {
                    // An unknown size of -1 leads to a second request on the returned URL with -1
                    // and -1, after which the file is completed without chunks.
                    request = new HttpDownloader.Request(result.url, -1L, -1L);
                    result = HttpDownloader.downloadFollowingRedirects(request, this, null);
                    if (cancelled) {
                        failDownload();
                        return;
                    }

                    if (result.error != null) {
                        setError(context, result.error);
                        failDownload();
                        return;
                    }

                    completeDownload(getFilePath(downloadInfo.id, fileKey));
                } else {
                    // When chunkCount is above 1 and the target file exists, the chunk files are
                    // joined into it rather than downloaded.
                    if (downloadInfo.chunkCount > 1 && new File(getFilePath(downloadInfo.id, fileKey)).exists()) {
                        // join the downloaded chunk files into the target file
                        String errMsg = null;
                        downloadInfo.state = 3;
                        downloadInfo.speedText = "Building...";
                        DownloadNotifier.updateNotification(this, 3, true);

                        FileChannel toChannel = null;
                        RandomAccessFile raf = null;
                        FileInputStream fin = null;
                        try {
                            boolean isfirst = true;
                            raf = new RandomAccessFile(getFilePath(downloadInfo.id, fileKey), "rw");
                            File chunkFolder = new File(getChunkDirPath(downloadInfo.id));
                            if (chunkFolder.exists()) {
                                File[] chunkFiles = chunkFolder.listFiles(new FxdlFileFilter());
                                if (chunkFiles != null && chunkFiles.length > 0) {
                                    // Chunks are sorted by FileNumberComparator and written back
                                    // to back, so one seek to the first chunk's start offset
                                    // places them all. A first name beginning 0- seeks to 0.
                                    Arrays.sort(chunkFiles, new FileNumberComparator());
                                    for (File chunkFile : chunkFiles) {
                                        if (isfirst) {
                                            raf.seek(Long.valueOf(chunkFile.getName().split(Pattern.quote("-"))[0]));
                                            toChannel = raf.getChannel();
                                            isfirst = false;
                                        }
                                        fin = new FileInputStream(chunkFile);
                                        FileChannel fromChannel = fin.getChannel();
                                        fromChannel.transferTo(0, fromChannel.size(), toChannel);
                                        fromChannel.force(true);
                                        fin.close();
                                        // Each chunk is deleted right after its bytes are copied,
                                        // and the folder is removed after the loop.
                                        chunkFile.delete();
                                    }
                                    File chunkFolderPath = new File(getChunkDirPath(downloadInfo.id));
                                    chunkFolderPath.delete();
                                }
                            }
                        } catch (IOException ioe) {
                            errMsg = "IOException on DlChunks[@IS_RESUMEABLE_DOWNLOADED]";
                        } finally {
                            if (raf != null) {
                                try {
                                    raf.close();
                                } catch (IOException ioex) {
                                    //Ignore exception
                                }
                            }
                            if (fin != null) {
                                try {
                                    fin.close();
                                } catch (IOException ioex) {
                                    //Ignore exception
                                }
                            }
                        }
                        if (errMsg != null) {
                            setError(context, errMsg);
                            failDownload();
                        } else {
                            completeDownload(getFilePath(downloadInfo.id, fileKey));
                        }
                    } else {
                        // Otherwise a fresh chunked download starts: the chunk folder is made, the
                        // timer started and the close button given the pause icon.
                        String errMsg = this.ensureChunkFolder();
                        if (errMsg != null) {
                            setError(this.context, errMsg);
                            failDownload();
                        } else {
                            this.startProgressTimer();
                            this.downloadNotification.remoteViews.setImageViewResource(R.id.fxdl_dl_close, R.drawable.fxdl_ic_pause_d);
                            DownloadChunk[] chunks = new DownloadChunk[downloadInfo.chunkCount];
                            // chunkCount is the divisor and must be at least 1. For example,
                            // totalSize 1000 with 3 chunks gives chunkSize 333 and ranges 0-332,
                            // 333-665 and 666-999, the last taking the remainder. The long
                            // chunkSize keeps the products from int overflow.
                            long chunkSize = downloadInfo.totalSize / downloadInfo.chunkCount;
                            int i = 0;
                            while (i < downloadInfo.chunkCount) {
                                int nextIndex = i + 1;
                                long start = (nextIndex * chunkSize) - chunkSize;
                                long end = nextIndex == downloadInfo.chunkCount ? downloadInfo.totalSize - 1 : (nextIndex * chunkSize) - 1;
                                DownloadChunk chunk = new DownloadChunk(this, result.url, start, end);
                                // Every range is registered before any thread starts, so
                                // activeChunks holds all chunks while the first ones run.
                                this.trackChunk(chunk.range, true);
                                chunks[i] = chunk;
                                i = nextIndex;
                            }
                            i = 0;
                            while (i < chunks.length) {
                                new Thread(chunks[i]).start();
                                ++i;
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable th2) {
            // Any Throwable, checked ones included, is rethrown unchanged. The outer throw is
            // never reached, because rethrowUnchecked always throws.
            throw ResumableDownloader.<RuntimeException>rethrowUnchecked(th2);
        }
    }

    /**
     * Writes the [fxdl_sp_remove] value to the id and extra keys and resets the long preference
     * with the same value used elsewhere. It then drops the id from the sp_dl_ids set by saving a
     * new copy.
     */
    public static void clearSavedState(Context context, String downloadID) {
        DownloadUtils.accessStringPref(context, downloadID, "[fxdl_sp_remove]");
        DownloadUtils.accessStringPref(context, FilePaths.withExtra(downloadID), "[fxdl_sp_remove]");

        DownloadUtils.accessLongPref(context, DownloadStore.suffixCl(downloadID), -2930L);
        Set<String> downloadIds = DownloadUtils.accessStringSetPref(context, "sp_dl_ids", null);
        if (downloadIds != null) {
            downloadIds.remove(downloadID);
            DownloadUtils.accessStringSetPref(context, "sp_dl_ids", new HashSet<>(downloadIds));
        }
    }

    // ===
    // file paths
    // ===

    public static String getFilePath(long downloadID, String fileKey) {
        // For example, id 12 gives downloadPath/12.fxdl for the main file and
        // downloadPath/extra12.fxdl for fileKey extra.
        return DownloadQueue.downloadPath
                + File.separator
                + (fileKey == null ? "" : fileKey)
                + downloadID
                + ".fxdl";
    }

    public static String getChunkDirPath(long downloadID) {
        // The leading dot gives downloadPath/.12 for id 12: the folder that ensureChunkFolder
        // creates and the join step empties.
        return DownloadQueue.downloadPath
                + File.separator
                + "."
                + downloadID;
    }

    /**
     * Path of a single chunk file inside the chunk folder
     */
    public String chunkPath(String chunkNum) {
        // Combines the chunk folder path, the separator, chunkNum and the .fxdl suffix, e.g.
        // downloadPath/.12/ followed by chunkNum and .fxdl.
        return StringAppender.joinThree(
                new StringBuilder(getChunkDirPath(downloadInfo.id)),
                File.separator,
                chunkNum,
                ".fxdl");
    }

    // rethrows the original throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is,
        // neither declared nor wrapped.
        throw (T) thrown;
    }

}
