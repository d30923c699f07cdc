/*
 * Filled by FileListUtils.listFilesRecursive. describeFile asks for folder and file counts and the
 * total size, while MediaScanTask asks only for the file list, which is allocated only when the
 * last flag is true.
 */
package app.filebrowser;

import java.io.File;
import java.util.ArrayList;

public class ScanResult
{
	public File currentFile;
	public int doneCount = 0;
	public int fileCount = 0;
	public int folderCount = 0;
	public long totalSize = 0;
	public long doneSize = 0;
	public boolean countFolders;
	public boolean countFiles;
	public boolean sumSizes;
	public ArrayList<File> files;

	public ScanResult(boolean withFolders, boolean withFiles, boolean withSizes, boolean files)
	{
		countFolders = withFolders;
		countFiles = withFiles;
		sumSizes = withSizes;
		if (files)
			this.files = new ArrayList<>();
	}
	
}
