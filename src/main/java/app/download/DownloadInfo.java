/*
 * Mutable record of one download's settings and live status, shared by the downloader and its
 * chunk workers; most numeric fields start at -1 and chunkCount at 1.
 */
package app.download;

import android.net.Uri;
import android.text.Spanned;

public class DownloadInfo {
    
    public long id = -1;
    public int chunkCount = 1;
    public int chunkSize = -1;
    public long queueOrder = -1;
    
    public String from;
    public String url;
    public String fileName;
    public String savedPath;
    public String error;
    public String extraUrl;
    
    public int state = -1;
    public boolean running;
    public int progress = -1;
    public long totalSize = -1;
    
    public Uri uri;
    public String mainUrl;
    public String speedText;
    public String timeLeft;
    public boolean resumable;
    
    public Spanned message;

}
