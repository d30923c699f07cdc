package app.filebrowser;

import java.io.File;

/**
 * Updates the progress dialog texts, so it has to run on the UI thread.
 */
public class ProgressRunnable implements Runnable
{
	public final FileListUtils.ProgressDialog holder;
	public final File file;
	public final String name;
	public final int current;
	public final int total;
	
	public ProgressRunnable(FileListUtils.ProgressDialog holder, File file, String name, int current, int total)
	{
		this.holder = holder;
		this.file = file;
		this.name = name;
		this.current = current;
		this.total = total;
	}
	
	@Override
	public void run()
	{
		holder.ongoingText.setText(file.getName() + " [" + name + "]");
		// Shows progress as "current/total", for example "3/10".
		holder.totalText.setText((current) + "/" + total);
	}
}
