/*
 * Replaces the positive button's click handling once the dialog is shown, so the dialog stays open
 * until an option box is checked; the chosen action is then stored in the activity's static field
 * and the "copy_move" preference before the transfer starts.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.fileqwert.FileAdapter;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;

public class CopyMoveDialogListener implements DialogInterface.OnShowListener
{
	public final AlertDialog dialog;
	public final CheckBox[] checkBoxes;
    public final FileqwertFolderActivityQw activity;
	public final File file;
    public final FileAdapter adapter;
	public final String actionName;
	public final Uri uri;
	
	public CopyMoveDialogListener(AlertDialog dialog, CheckBox[] checkBoxes, FileqwertFolderActivityQw activity, File file, FileAdapter adapter, String actionName, Uri uri)
	{
		this.dialog = dialog;
		this.checkBoxes = checkBoxes;
        this.activity = activity;
		this.file = file;
        this.adapter = adapter;
		this.actionName = actionName;
		this.uri = uri;
	}
	
	@Override
	public void onShow(final DialogInterface d)
	{
		// Setting the listener on the button after the dialog is shown takes over the default
		// click, which would otherwise close the dialog even with nothing selected.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					int action = -1;
					CheckBox[] checkBoxes = CopyMoveDialogListener.this.checkBoxes;
					
					// the first checked box decides the action: 0, 1 or 2
					for(int i=0, l=checkBoxes.length; i<l; i++)
					{
						if(checkBoxes[i].isChecked())
						{
							// Only the first three boxes map to an action; if a later box is the
							// first checked one, action stays -1 and the error alert appears.
							if(i == 0) action = 0;
							else if(i == 1) action = 1;
							else if(i == 2) action = 2;
							
							break;
						}
					}
					
					if(action == -1) FileUtils.showAlert(activity, "ERROR", "Selct an option to proceed");
					else
					{
						d.dismiss();
                        FileqwertFolderActivityQw.copyMoveAction = action;
						FileUtils.intPref(activity, "copy_move", action);
						FileOperations.transfer(file, adapter, actionName, 0, uri);
					}
				}
			});
	}


}
