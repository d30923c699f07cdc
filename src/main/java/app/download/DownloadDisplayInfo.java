/*
 * Plain holder for one download-list row, filled by DownloadUtils.buildDisplayInfo; -1 in percent,
 * status and downloadId means unset.
 */
package app.download;

import android.text.Spanned;

import brivelin.app.lee.R;

public class DownloadDisplayInfo {
    public String fileName;
    public String timeLeft;
    public Spanned statusText;
    public String mimeType;
    public String speed;
    public int iconRes = R.drawable.fxdl_ic_file_d;
    public boolean resumable;
    public boolean running;
    public boolean highlighted;
    public boolean selected;
    public int percent = -1;
    public int status = -1;
    public long downloadId = -1;
}
