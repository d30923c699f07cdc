/*
 * Refreshes the media index for a file or a folder tree. It gathers the files and notes which
 * media kinds appear. For each kind found, it purges index rows whose files are gone, then hands
 * the audio, video and image paths with their types to MediaScannerConnection.
 */
package app.filebrowser;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class MediaScanTask extends AsyncTask<Void, Void, Void>
{
	public final Context context;
	public final File root;

	public MediaScanTask(File file, Context context)
	{
		root = file;
		this.context = context;
	}

	@Override
	public Void doInBackground(Void[] p1)
	{
		ArrayList<String> paths = new ArrayList<>();
		ArrayList<String> mimes = new ArrayList<>();
		File[] files;
		if (root.isDirectory())
		{
			// Recursive listing that counts nothing and only collects the file list.
			ScanResult result = new ScanResult(false, false, false, true);
			FileListUtils.listFilesRecursive(root, null, result);
			files = result.files.toArray(new File[0]);
		}
		else files = new File[] {root};
		
		boolean purgeAudio = false;
		boolean purgeVideo = false;
		boolean purgeImages = false;
		for (File file : files)
		{
			String filePath = file.getAbsolutePath();
			String mimeType = FileUtils.getMimeType(filePath);
			if (mimeType == null) continue;
			// The major type before the slash selects the kind; for example, "audio/mpeg" gives
			// "audio".
			String type = mimeType.substring(0, mimeType.indexOf("/"));
			switch (type)
			{
				case "audio":
				// These flags only turn on; only audio, video and image files are added to the
				// scan.
				if (!purgeAudio)
				{
					purgeAudio = true;
				}
				break;
				case "video":
				if (!purgeVideo)
				{
					purgeVideo = true;
				}
				break;
				case "image":
				if (!purgeImages)
				{
					purgeImages = true;
				}
				break;
			}
			if (type.equals("audio") || type.equals("video") || type.equals("image"))
			{
				paths.add(filePath);
				mimes.add(mimeType);
			}
		}
		// Codes 1, 2 and 3 select video, audio and images in MediaStoreCleaner. The purge runs
		// before the scan is requested.
		if (purgeVideo)
		{
			//Purge previous MediaStore Entries
			MediaStoreCleaner.removeStaleMedia(context, 1);
		}
		if (purgeAudio)
		{
			MediaStoreCleaner.removeStaleMedia(context, 2);
		}
		if (purgeImages)
		{
			MediaStoreCleaner.removeStaleMedia(context, 3);
		}
		if (paths.size() > 0)
		{
			String[] pathArray = paths.toArray(new String[0]);
			String[] mimeArray = mimes.toArray(new String[0]);
			// scanFile runs asynchronously, and the listener ignores completion.
			MediaScannerConnection.scanFile(context, pathArray, mimeArray, new ScanCompletedListener());
		}
		return null;
	}
	
}
