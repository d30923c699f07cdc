/*
 * Handles a tap on a folder entry inside a dialog. It closes the dialog, then either opens the
 * folder in a new activity when the activity has a folderState, or reloads the current list in
 * place through FolderLoader.
 */
package brivelin.app.lee.fileqwert;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.filebrowser.FolderLoader;

import java.io.File;

public class FolderClickListener implements View.OnClickListener {

	public final File file;
	public final AlertDialog dialog;
	public final FileqwertFolderActivityQw activity;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		String path = file.getAbsolutePath();
		if (activity.folderState != null) {
			Intent intent = new Intent(activity, FileqwertFolderActivityQw.class);
			intent.putExtra("dir_path", path);
			activity.startActivity(intent);
		} else {
			FolderLoader.loadFolder(activity.fileAdapter, path, activity.getCurrentPath(), false, null);
		}
	}

	public FolderClickListener(AlertDialog dialog, File file, FileqwertFolderActivityQw activity) {
		this.dialog = dialog;
		this.file = file;
		this.activity = activity;
	}
}
