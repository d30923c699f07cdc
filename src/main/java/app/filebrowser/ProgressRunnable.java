/*
 * Writes the current file name, size and count into a progress dialog; as a Runnable it can be
 * posted to the thread that owns those views.
 */
package app.filebrowser;

import java.io.File;

public class ProgressRunnable implements Runnable
{
	public final FileListUtils.ProgressDialog progressDialog;
	public final File file;
	public final String sizeText;
	public final int current;
	public final int total;
	
	public ProgressRunnable(FileListUtils.ProgressDialog progressDialog, File file, String sizeText, int current, int total)
	{
		this.progressDialog = progressDialog;
		this.file = file;
		this.sizeText = sizeText;
		this.current = current;
		this.total = total;
	}
	
	@Override
	public void run()
	{
		// A file song.mp3 with size text "4 MB" at item 3 of 10 shows "song.mp3 [4 MB]" and
		// "3/10".
		progressDialog.ongoingText.setText(file.getName() + " [" + sizeText + "]");
		progressDialog.totalText.setText((current) + "/" + total);
	}
}
