package app.filebrowser;

import java.io.File;
import java.util.ArrayList;

public class ScanResult
{
	public File root;
	public int fileCount = 0;
	public int dirCount = 0;
	public int skippedCount = 0;
	public long totalSize = 0;
	public long lastModified = 0;
	public boolean includeHidden;
	public boolean followLinks;
	public boolean countOnly;
	public ArrayList<File> files;

	/**
	 * The files list is created only when files is true, so callers that pass false must not read
	 * it.
	 */
	public ScanResult(boolean hidden, boolean symlinks, boolean count, boolean files)
	{
		includeHidden = hidden;
		followLinks = symlinks;
		countOnly = count;
		if (files)
			this.files = new ArrayList<>();
	}
	
}
