/*
 * Runs off the main thread after a transfer: folders are expanded through listFilesRecursive, each
 * file passes through MediaFileCollector into parallel path and MIME lists, and one scanFile call
 * covers them all. Removed files are only classified by MIME type.
 */
package app.filebrowser;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Gathers media files from the given files and folders and hands them to the system media scanner;
 * removed files only decide which media tables get stale entries removed.
 */
public class TransferMediaScanTask extends AsyncTask<Void,Void,Void>
{
	public final Context context;
	public final ArrayList files;
	public final ArrayList removedFiles;
	
	public TransferMediaScanTask(Context context, ArrayList files, ArrayList removedFiles)
	{
		this.context = context;
		this.files = files;
		this.removedFiles = removedFiles;
	}
	
	@Override
	public Void doInBackground(Void[] params)
	{
		ArrayList paths = new ArrayList();
		ArrayList mimes = new ArrayList();
		
		if(files != null)
		{
			Iterator iterator = files.iterator();
			
			while(iterator.hasNext())
			{
				File file = (File) iterator.next();
				
				if(file.isDirectory())
				{
					ScanResult result = new ScanResult(false, false, false, true);
					// listFilesRecursive fills result.files with the folder's files, which are
					// then filtered like single files.
					FileListUtils.listFilesRecursive(file, null, result);
					
					Iterator nested = result.files.iterator();
					
					while(nested.hasNext())
					{
						MediaFileCollector.collect((File) nested.next(), paths, mimes);
					}
				}
				else MediaFileCollector.collect(file, paths, mimes);
			}
		}
		
		if(removedFiles != null)
		{
			boolean deleteVideos = false;
			boolean deleteAudios = false;
			boolean deleteImages = false;
			
			// Flags collect across all removed files, so each media kind is cleaned at most once,
			// however many of its files were removed.
			Iterator iterator = removedFiles.iterator();
			
			while(iterator.hasNext())
			{
				File file = (File) iterator.next();
				String mime = FileUtils.getMimeType(file.getName());
				
				if(mime != null)
				{
					// The main type is the part before the slash, so "video/mp4" selects the video
					// table.
					String mainType = mime.substring(0, mime.indexOf("/"));
					
					switch(mainType)
					{
						case "video": deleteVideos = true; break;
						case "audio": deleteAudios = true; break;
						case "image": deleteImages = true; break;
					}
				}
			}
			
			// 1 = video, 2 = audio, 3 = image
			if(deleteVideos) MediaStoreCleaner.removeStaleMedia(context, 1);
			if(deleteAudios) MediaStoreCleaner.removeStaleMedia(context, 2);
			if(deleteImages) MediaStoreCleaner.removeStaleMedia(context, 3);
		}
		
		// Both arrays share one order, so each path is scanned with its own MIME type; an empty
		// list skips the scan.
		if(paths.size() > 0) MediaScannerConnection.scanFile(context, (String[]) paths.toArray(new String[0]), (String[]) mimes.toArray(new String[0]), new ScanCompletedListener());
		return null;
	}


}
