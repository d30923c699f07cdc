/*
 * Holds per-job progress state: the job, its context, timer fields, and the previous tick's byte
 * counts that ProgressTask uses to work out speed.
 */
package app.download;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadWatcher {
	public ResumableDownloader job;
	public Context context;

	public Timer timer;
	public TimerTask timerTask;

	public long lastBytes = 0; // Last bytes received
	public long lastSize = 0; // Last progress size

	public DownloadWatcher(Context context, ResumableDownloader job) {
		this.context = context;
		this.job = job;
	}
}
