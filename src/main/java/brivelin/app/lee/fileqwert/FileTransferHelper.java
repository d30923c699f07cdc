/*
 * Prepares the adapter's selected entries for copy or move. One method opens the destination
 * dialog, and the other filters the selection against a target folder.
 */
package brivelin.app.lee.fileqwert;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.filebrowser.FileFolderDialog;
import app.filebrowser.FileInfo;

public class FileTransferHelper {

	public static void transferSelected(FileAdapter adapter, boolean cutting) {
		File currentDir = new File(adapter.activity.getCurrentPath());
		boolean exists = currentDir.exists();
		File file;
		FileInfo fileInfo;
		ArrayList<File> files = null;
		// Only directory entries are collected, and only when the current folder exists. The first
		// one added also puts currentDir at index 0, so a non-null list is the source folder
		// followed by the chosen folders. With no qualifying entry, null goes to the dialog.
		for (int i : adapter.selectedPositions) {
			fileInfo = adapter.items.get(i);
			file = fileInfo.file;
			if (exists && fileInfo.file.isDirectory()) {
				if (files == null) {
					files = new ArrayList<File>();
					files.add(currentDir);
				}
				files.add(file);
			}
		}
		new FileFolderDialog(adapter.activity, files).showStorageDialog(FileqwertFolderActivityQw.rootPath,
			cutting ? "move" : "copy", cutting ? "Move to..." : "Copy to...");
	}
	
	/**
	 * With conflictPolicy == 2 and a target folder, entries whose name already exists there are dropped.
	 * The result is in descending position order, and selectedPositions is sorted in place as a
	 * side effect.
	 */
	public static ArrayList<FileInfo> filterSelected(FileAdapter adapter, File currentFile, int conflictPolicy) {
		ArrayList<FileInfo> files = new ArrayList<FileInfo>();
		int selectedSize = adapter.selectedPositions.size();
		if (selectedSize > 0) {
			boolean skipExisting = conflictPolicy == 2&&currentFile != null;
			Collections.sort(adapter.selectedPositions);
			FileInfo fileInfo;
			File file;
			// Walking the sorted list from its end yields positions from high to low. For selected
			// positions [5, 2, 9], the sort gives [2, 5, 9] and the result holds items 9, 5, 2.
			for (int i = selectedSize-1; i > -1; --i) {
				int position = adapter.selectedPositions.get(i);
				fileInfo = adapter.items.get(position);
				file = fileInfo.file;
				if (!skipExisting||!(new File(currentFile, file.getName())).exists()) {
					files.add(fileInfo);
				}
			}
		}
		return files;
	}
}
