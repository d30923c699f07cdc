/*
 * Appends a path and its MIME type together, only for video, audio or image types, so the two
 * lists stay index-aligned.
 */
package app.filebrowser;

import java.io.File;
import java.util.ArrayList;

public class MediaFileCollector
{
	public static void collect(File file, ArrayList<String> paths, ArrayList<String> mimes)
	{
		String path = file.getAbsolutePath();
		String mime = FileUtils.getMimeType(path);
		
		if(mime != null && (mime.startsWith("video") || mime.startsWith("audio") || mime.startsWith("image")))
		{
			paths.add(path);
			mimes.add(mime);
		}
	}
}
