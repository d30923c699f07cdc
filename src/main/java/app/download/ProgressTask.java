/*
 * On each timer tick, measures how many bytes of the session's job are on disk and turns that into
 * speed, percentage, time left and a message stored in the job's DownloadInfo, then refreshes the
 * notification. In state 1 it sums every file in the chunk directory when the job is resumable,
 * otherwise it reads the single output file. States 3 and 50 each measure one file and keep a
 * separate baseline in lastSize. Once the job is cancelled or no longer running, the tick cancels
 * the timer.
 */
package app.download;

import android.text.format.Formatter;

import java.io.File;
import java.util.TimerTask;

public class ProgressTask extends TimerTask {

	public final DownloadWatcher session;

	public ProgressTask(DownloadWatcher session) {
		this.session = session;
	}

	@Override
	public void run() {
		boolean cancel = false;
		ResumableDownloader job = session.job;
		DownloadInfo info = job.downloadInfo;
		// Runs only while the job is not cancelled and its info is still marked running; otherwise the
		// timer is cancelled.
		if (!job.cancelled && info.running) {

			if (info.state == 1) {
				long downloadedSize = 0;

				if(info.resumable)
				{
					File chunkDir = new File(ResumableDownloader.getChunkDirPath(info.id));
					if (chunkDir.exists()) {
						File[] chunkFiles = chunkDir.listFiles();

						if (chunkFiles != null) {
							for (File chunk : chunkFiles) {
								downloadedSize += chunk.length();
							}
						}
					}
				}
				else {
					downloadedSize = new File(ResumableDownloader.getFilePath(info.id, session.job.fileKey)).length();
				}
				
				// The speed is bytes added since the previous tick. lastBytes starts at 0, so the
				// first tick's speed equals the size and is zeroed below.
				long speed = downloadedSize - session.lastBytes;
				session.lastBytes = downloadedSize;

				// the first measurement has nothing to compare against
				if (speed == downloadedSize) speed = 0;

				if (speed > 0) info.speedText = Formatter.formatFileSize(session.context, speed) + "/s";
				else info.speedText = "0 b/s";

				long totalSize = info.totalSize;

				String progressMsg;

				boolean permitPercentage = totalSize > 0;

				if (permitPercentage) {
					// For 250 of 1000 bytes, the result is 25.
					int prog = Math.round((float) downloadedSize / totalSize * 100);
					if (prog < 0) prog = 0;
					else if (prog > 100) prog = 100;
					info.progress = prog;
					String totalSizeStr = Formatter.formatFileSize(session.context, info.totalSize);
					progressMsg = prog + "% &#9679; " + DownloadUtils.joinSizes(Formatter.formatFileSize(session.context, downloadedSize), totalSizeStr);

					if (speed > 0) {
						long sizeLeft = info.totalSize - downloadedSize;
						// The time left is sizeLeft divided by speed and rounded: 600 bytes left
						// at 100 per tick gives 6.
						if (sizeLeft <= speed) info.timeLeft = "1s left";
						else info.timeLeft = DownloadUtils.formatTimeLeft(Math.round((1f / speed) * sizeLeft));
					} else info.timeLeft = null;
				} else {
					info.progress = -1;
					info.timeLeft = null;
					progressMsg = null;
				}

				// With no known total, the message shows only the downloaded size followed by
				// "downloaded...".
				info.message = DownloadUtils.toSpanned(progressMsg == null ? Formatter.formatFileSize(session.context, downloadedSize) + " downloaded..." : progressMsg);

				DownloadNotifier.updateNotification(session.job, 3, true);
			}
			else if (info.state == 3 || info.state == 50) {
				long totalSize = info.totalSize;
				long downloadedSize = 0;

				File totFile;
				if(info.state == 3) totFile = new File(ResumableDownloader.getFilePath(info.id, session.job.fileKey));
				else totFile = new File(FilePaths.buildFilePath(info));
				downloadedSize = totFile.length();

				// The total is not checked here. With -1, any positive size gives a negative value
				// that clamps to 0; with 0, the infinite or NaN result rounds and clamps to 100 or
				// 0.
				int prog = Math.round((float) downloadedSize / totalSize * 100);
				if (prog < 0) prog = 0;
				else if (prog > 100) prog = 100;
				info.progress = prog;
				info.message = DownloadUtils.toSpanned(prog + "% &#9679; " + DownloadUtils.joinSizes(Formatter.formatFileSize(session.job.context, downloadedSize), Formatter.formatFileSize(session.job.context, totalSize)));

				// lastSize is separate from lastBytes, so this state's speed never uses the
				// downloading phase's baseline.
				long speed = downloadedSize - session.lastSize;
				if (speed > 0) {
					long sizeLeft = totalSize - downloadedSize;
					if (sizeLeft <= speed) info.timeLeft = "1s left";
					else info.timeLeft = DownloadUtils.formatTimeLeft(Math.round((1f / speed) * sizeLeft));
				} else info.timeLeft = null;

				session.lastSize = downloadedSize;

				DownloadNotifier.updateNotification(session.job, 3, true);
			}
		}
		else {
			cancel = true;
		}

		if (cancel) {
			job.cancelProgressTimer();
		}
	}

}
