/*
 * Downloads one byte range of a file into its own chunk file and, when the last active range
 * finishes, produces the final file. run opens the chunk file for appending. downloadFrom keeps
 * requesting segments from where that file ends until it reaches the range size or the shared
 * manager is cancelled, and downloadSegment fetches one segment through HttpDownloader with
 * delayed retries. finish then reports the range to the manager; the last chunk to finish either
 * renames a single chunk into place or checks and concatenates all chunk files, and otherwise
 * records the error and fails the download.
 */
package app.download;

import android.view.View;

import brivelin.app.lee.R;

import config.DownloadConfig;
import app.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class DownloadChunk
implements Runnable {
    
    /**
     * The shared downloader that every chunk of a download reads its cancelled flag, settings,
     * context and paths from, and reports completion to.
     */
    public ResumableDownloader manager;
    public String url;
    /**
     * Start and end are both inclusive byte offsets in the remote file, so a range of 0 to 99
     * covers 100 bytes.
     */
    public long start = -1L;
    public long end = -1L;
    /**
     * Range text such as "0-99" from makeRange; it names the chunk file and identifies this chunk
     * to trackChunk, so it must match what finish recomputes when joining.
     */
    public String range;
    /**
     * Retry counter for the current segment; starting at -1 with a pre-increment checked against
     * 10 allows ten retries, and downloadFrom resets it after each segment.
     */
    public int retryCount = -1;

    public DownloadChunk(ResumableDownloader dlm, String url, long start, long end) {
        manager = dlm;
        this.url = url;
        this.start = start;
        this.end = end;
        this.range = makeRange(start, end);
    }
    
    public static String makeRange(long start, long end) {
        return ""+start+"-"+end;
    }
    
    /**
     * Returns null on completion or cancellation, otherwise an error text. Progress is measured by
     * the chunk file's length, not by a counter, so a resumed download continues from the bytes
     * already on disk. Example: start 1000, end 1999 and a 400-byte file give size 1000 and a next
     * request from offset 1400.
     */
    public final String downloadFrom(RandomAccessFile raf) {
        long end = this.end;
        try {
            long size = end - start + 1L;
            long downloaded;
            for (
                    downloaded = raf.length();
                    downloaded < size
                            &&
                                    (!manager.cancelled)
                    ;
                    downloaded = raf.length(),
                    this.retryCount = -1
            ) {
                
                HttpDownloader.Result result = downloadSegment(start + downloaded, raf);

                if (result.error != null) {
                    return result.error;
                }
            }

        }
        catch (IOException ex) {
            return "IOException on DlChunks[@download_start]";
        }
        
        return null;
    }
    
    public final HttpDownloader.Result downloadSegment(long offset, RandomAccessFile raf) {
        
        long definedEnd = this.end;
        int segmentSize = manager.downloadInfo.chunkSize;
        // Chunk sizes up to 50 KiB (51200 bytes) request the whole rest of the range at once;
        // larger ones cap the request at offset plus chunkSize. For example, offset 0, chunkSize
        // 100000 and end 999999 give an end of 100000.
        long end = (segmentSize <= 50<<10)
                ? definedEnd
                : Math.min(offset+segmentSize, definedEnd);
        
        HttpDownloader.Request request = new HttpDownloader.Request(url, offset, end);
        HttpDownloader.Result result = HttpDownloader.downloadFollowingRedirects(request, manager, raf);
        
        // Retries only while the last attempt failed and the download is not cancelled, waiting
        // two seconds before each attempt.
        while (
                result.error!=null
                        &&
                        (!manager.cancelled)
                        &&
                        ++(retryCount)<10
                ) {
            
            try {
                Thread.sleep(2000L);
            }
            catch (InterruptedException e) {
                // Interruption stops retrying and keeps the earlier error with this note appended.
                result.error += ", Retries thread interrupted on DlChunks[@downloading]";
                break;
            }
            
            try {
                if (result.error.equals("MISMATCHED_ERROR")) {
                    // rewind the chunk file so the mismatched tail is fetched again
                    long currentSize = raf.length();
                    // A mismatch drops the last partialMismatchedTruncateSize plus rewindPadding
                    // bytes of the chunk file, clamped at zero, so the next request restarts
                    // before the bad data; the offset below is then taken from the shorter length.
                    long newSize = currentSize - DownloadConfig.partialMismatchedTruncateSize -DownloadConfig.rewindPadding;
                    if (newSize <= 0L) {
                        newSize = 0L;
                    }
                    raf.setLength(newSize);
                }
                else if (XmlUtils.hasLowStorage(manager.context, DownloadQueue.downloadPath)) {
                    result.error = "OUT OF MEMORY";
                    return result;
                }
                // The retry resumes from whatever the file now holds and uses result.url, the
                // address the failed attempt ended at, rather than the original url.
                offset = start + raf.length();
                end = this.end;
                if (segmentSize >= 50<<10) {
                    end  = Math.min(offset + segmentSize, end);
                }
                request = new HttpDownloader.Request(result.url, offset, end);
                result = HttpDownloader.downloadFollowingRedirects(request, manager, raf);
            }
            catch (IOException e) {
                result.error = (result.error == null)
                        ? "IOException on DlChunks[@downloading]"
                                : result.error +", "+ "IOException on DlChunks[@downloading]";
                break;
            }
        }

        return result;
    }

    @Override
    public void run() {
	// The "rw" mode keeps existing bytes, and seeking to the end makes new data append after an
	// earlier partial download of this range.
	RandomAccessFile raf = null;
        try {
            File file = new File(manager.chunkPath(range));
            raf = new RandomAccessFile(file, "rw");
            
            long read = file.length();
            if (read>0) {
                raf.seek(read);
            }

            String error = downloadFrom(raf);

            // A cancelled download finishes without an error text, whatever downloadFrom returned.
            if (manager.cancelled) {
                finish(false, null);
            }
            else {
                if (error == null) {
                    finish(true, null);
                }
                else {
                    finish(false, error);
                }
            }

        }
        catch (FileNotFoundException e) {
            finish(false, "FileNotFoundException on DlChunks[@run]");
        }
        catch (IOException e) {
            finish(false, "IOException on DlChunks[@run]");
        }
        finally {
            // The file is closed only after finish has run, since finish is called inside the try
            // block.
            if (raf != null) {
                try { raf.close(); } catch (IOException e) {}
            }
        }
	
    }

    /**
     * Called from each exit of run. Reports this range as no longer active; trackChunk's result is
     * used as the count of chunks still running, so only the last chunk to finish builds the file
     * or fails the download, while an earlier failing chunk only records its error.
     */
    public final void finish(boolean success, String error) {

        int activeLeft = manager.trackChunk(range, false);
        
        if (success && activeLeft == 0) {
            DownloadInfo info = manager.downloadInfo;
            int noOfChunks = info.chunkCount;
            if (noOfChunks == 1) {
                // With one chunk, the chunk file already holds the whole file, so it is renamed to
                // the final path instead of being copied, and the then empty chunk directory is
                // removed.
                String path = ResumableDownloader.getFilePath(info.id, manager.fileKey);
                String chunkPath = manager.chunkPath(range);
                if (new File(chunkPath).renameTo(new File(path))) {
                    manager.completeDownload(path);
                    new File(ResumableDownloader.getChunkDirPath(info.id)).delete();
                    return;
                }
                else {
                    error = "File rename failed on DlChunks[@thread_exit]";
                }
            }
            else {
                // 3: building the final file from the chunks
                info.state = 3;
                info.speedText = "Building...";
                // Recomputes every chunk's range the same way the ranges were split: equal parts
                // of totalSize / chunkCount, with the remainder added to the last. For 1000 bytes
                // in 3 chunks that gives 0-332, 333-665 and 666-999, so the files must hold
                // exactly 333, 333 and 334 bytes.
                long chunkSize = (info.totalSize / noOfChunks);
                long startPos = 0;
                long endPos = 0;
                String error2 = null;
                for (int i=0; i<info.chunkCount; i++) {

                    startPos = i * chunkSize;
                    endPos = startPos + chunkSize - 1;
                    if ((i+1) == info.chunkCount) {
                        endPos = info.totalSize - 1;
                    }

                    String chunkPath = manager.chunkPath(DownloadChunk.makeRange(startPos, endPos));

                    File file = new File(chunkPath);

                    long expectedSize = endPos - startPos + 1;
                    long actualSize = file.length();
                    if (expectedSize != actualSize) {
                        error2 = "Incomplete file size detected";
                        break;
                    }
                }

                // A short or missing chunk file (a missing file reports length 0) fails the whole
                // download before any joining starts.
                if (error2 != null) {
                    manager.setError(manager.context, error2);
                    manager.failDownload();
                    return;
                }

                DownloadNotification notification = manager.downloadNotification;
                // Hides the notification's close view while the chunks are being joined.
                notification.remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.GONE);
                DownloadInfo current = manager.downloadInfo;
                String path = ResumableDownloader.getFilePath(current.id, manager.fileKey);
                String chunkDirPath = ResumableDownloader.getChunkDirPath(current.id);
                error2 = null;
                FileOutputStream outStream = null;
                FileInputStream inStream = null;
                try {

                    outStream = new FileOutputStream(path);
                    FileChannel output = outStream.getChannel();

                    File tempDir = new File(chunkDirPath);
                    if (tempDir.exists()) {
                        // Chunk files accepted by FxdlFilter are appended in the order given by
                        // SortedFileNumberComparator; each is deleted after it is copied, and the
                        // directory is deleted last.
                        File[] list = tempDir.listFiles(new FxdlFilter(this));
                        if (list != null && list.length > 0) {
                            Arrays.sort(list, new SortedFileNumberComparator(this));
                            for (File file : list) {
                                inStream = new FileInputStream(file);
                                FileChannel input = inStream.getChannel();
                                long count = input.size();
                                input.transferTo(0, count, output);
                                input.force(true);
                                inStream.close();
                                file.delete();
                            }

                            new File(chunkDirPath).delete();
                        }
                    }
                }
                catch (IOException e) {
                    error2 = "IOException on DlChunks[@join_files]";
                }
                finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        }
                        catch (IOException e) {
                        }
                    }
                    if (inStream != null) {
                        try {
                            inStream.close();
                        }
                        catch (IOException e) {
                        }
                    }
                }

                if (error2 == null) {
                    manager.completeDownload(ResumableDownloader.getFilePath(info.id, manager.fileKey));
                    return;
                }
                else {
                    error = error2;
                }
            }
        }
        // Reached when this chunk failed, was cancelled, or the rename or the join failed; a
        // successful chunk that is not the last falls through with no error and does nothing. The
        // last chunk to finish calls failDownload here, including on cancellation.
        if (error != null) {
            manager.setError(manager.context, error);
        }
        if (activeLeft == 0) {
            manager.failDownload();
        }
        
    }
    
}
