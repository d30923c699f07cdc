/*
 * Checkbox listener that records the ask setting as 1 or 0, both in the static copyMoveAsk field
 * and in the copy_move_ask preference through intPref.
 */
package app.filebrowser;

import android.widget.CompoundButton;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

public class CopyMoveAskListener implements CompoundButton.OnCheckedChangeListener
{
	public final FileqwertFolderActivityQw activity;

	public CopyMoveAskListener(FileqwertFolderActivityQw activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int value = isChecked ? 1: 0;
		FileqwertFolderActivityQw.copyMoveAsk = value; 
		FileUtils.intPref(activity, "copy_move_ask", value);
	}

}
