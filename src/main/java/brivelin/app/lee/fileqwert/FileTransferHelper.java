package brivelin.app.lee.fileqwert;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.filebrowser.FileFolderDialog;
import app.filebrowser.FileInfo;

public class FileTransferHelper {

	/**
	 * Passes the current folder, followed by the selected directories, to the copy/move dialog;
	 * files stay null unless a directory is selected and the current folder exists.
	 */
	public static void transferSelected(FileAdapter mAdapter, boolean cutting) {
		File currentDir = new File(mAdapter.activity.getCurrentPath());
		boolean exists = currentDir.exists();
		File file;
		FileInfo fileInfo;
		ArrayList<File> files = null;
		for (int i : mAdapter.selectedPositions) {
			fileInfo = mAdapter.items.get(i);
			file = fileInfo.file;
			if (exists && fileInfo.file.isDirectory()) {
				if (files == null) {
					files = new ArrayList<File>();
					files.add(currentDir);
				}
				files.add(file);
			}
		}
		new FileFolderDialog(mAdapter.activity, files).showStorageDialog(FileqwertFolderActivityQw.rootPath,
			cutting ? "move" : "copy", cutting ? "Move to..." : "Copy to...");
	}
	
	/**
	 * With items == 2 and a target folder, entries whose name already exists there are dropped.
	 * The result is in descending position order, and selectedPositions is sorted in place as a
	 * side effect.
	 */
	public static ArrayList<FileInfo> filterSelected(FileAdapter mAdapter, File currentFile, int items) {
		ArrayList<FileInfo> files = new ArrayList<FileInfo>();
		int selectedSize = mAdapter.selectedPositions.size();
		if (selectedSize > 0) {
			boolean overwrite = items == 2&&currentFile != null;
			Collections.sort(mAdapter.selectedPositions);
			FileInfo fileInfo;
			File file;
			// Walks backwards so the highest positions come first.
			for (int i = selectedSize-1; i > -1; --i) {
				int position = mAdapter.selectedPositions.get(i);
				fileInfo = mAdapter.items.get(position);
				file = fileInfo.file;
				if (!overwrite||!(new File(currentFile, file.getName())).exists()) {
					files.add(fileInfo);
				}
			}
		}
		return files;
	}
}
