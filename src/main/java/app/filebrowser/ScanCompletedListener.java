/*
 * No-op completion callback that MediaScanTask passes to MediaScannerConnection.scanFile.
 */
package app.filebrowser;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener
{

	@Override
	public void onScanCompleted(String p1, Uri p2)
	{
		//nothing to do
	}
	
}
