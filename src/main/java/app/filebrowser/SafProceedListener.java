/*
 * Handles the Proceed button of the instructions dialog: it closes the dialog and calls
 * resolveSafUri with existingOnly false and openTree true, so the tree picker opens for the stored
 * path.
 */
package app.filebrowser;

import android.content.DialogInterface;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

public class SafProceedListener implements DialogInterface.OnClickListener
{
	public final FileqwertFolderActivityQw activity;
	public final String path;
	
	public SafProceedListener(FileqwertFolderActivityQw activity, String path)
	{
		this.activity = activity;
		this.path = path;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		SafPermissions.resolveSafUri(activity, path, false, true);
	}
}
