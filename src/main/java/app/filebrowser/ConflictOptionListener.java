/*
 * Makes the replace, keep and none checkboxes act like radio buttons. A click unchecks every box
 * except the one whose position in checkBoxes matches the clicked view.
 */
package app.filebrowser;

import android.view.View;
import android.widget.CheckBox;

import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

public class ConflictOptionListener implements View.OnClickListener
{
	public final CheckBox[] checkBoxes;
	public final CheckBox selectedBox;

	public ConflictOptionListener(CheckBox[] checkBoxes, FileqwertFolderActivityQw activity, CheckBox selectedBox)
	{
		this.checkBoxes = checkBoxes;
		this.selectedBox = selectedBox;
	}

	@Override
	public void onClick(View v)
	{
		CheckBox[] boxes = checkBoxes;
		boolean checked = selectedBox.isChecked();	
		int i = -1;
		switch (v.getId())
		{
			case R.id.lxfm_fol_act_cm_replace:
			i = 0;
			break;

			case R.id.lxfm_fol_act_cm_keep:
			i = 1;
			break;

			case R.id.lxfm_fol_act_cm_none:
			i = 2;
			break;
		}
		// checkBoxes must be ordered replace, keep, none so that i lines up with the array. An
		// unknown view id leaves i at -1, and every box is cleared.
		for (int di = 0, len = boxes.length; di < len; di++)
		{
			if (i != di)
				boxes[di].setChecked(false);
		}

	}

}
