/*
 * Media scanner callback that stores the content Uri reported for a scanned file on its
 * DownloadInfo; the path argument is ignored.
 */
package app.download;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
   public final DownloadInfo item;

   public ScanCompletedListener(DownloadInfo itm) {
      this.item = itm;
   }

   @Override
   public void onScanCompleted(String path, Uri uri) {
      this.item.uri = uri;
   }
}
