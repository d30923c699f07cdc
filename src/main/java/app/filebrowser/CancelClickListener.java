/*
 * Dialog button listener that cancels its dialog, which also fires any cancel listener set on it.
 */
package app.filebrowser;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
	
}
