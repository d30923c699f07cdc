/*
 * Writes a snapshot copy of savedDurations to dur_file.txt on a background thread, one key=value
 * line per entry, replacing the previous contents.
 */
package app.filebrowser;

import android.content.Context;
import android.os.AsyncTask;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.util.HashMap;

public class SaveDurationsTask extends AsyncTask<Void, Void, Void>
{
	public final Context context;

	public SaveDurationsTask(Context context)
	{
		this.context = context;
	}

	@Override
	public Void doInBackground(Void[] p1)
	{
		FileWriter.writeFile(context, "dur_file.txt", null, new HashMap<>(FileqwertFolderActivityQw.savedDurations));
		return null;
	}

}
