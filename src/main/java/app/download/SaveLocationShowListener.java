/*
 * Runs when the DownloadDialog appears: it recomputes the download directory into
 * DownloadQueue.downloadPath and shows it. Then it either marks the dialog loaded or, if
 * DownloadQueue.downloads is still null, shows the spinner and starts a DownloadLoadTask.
 */
package app.download;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import brivelin.app.lee.MainActivity;

public class SaveLocationShowListener implements DialogInterface.OnShowListener {
   public final DownloadDialog dialog;
   public final TextView saveLocationView;

   public SaveLocationShowListener(DownloadDialog dd, TextView tv) {
      this.dialog = dd;
      this.saveLocationView = tv;
   }

   @Override
   public void onShow(DialogInterface dialogInterface) {
      DownloadQueue.downloadPath = MainActivity.getDownloadDir(this.dialog.context);
      this.saveLocationView.setText(new StringBuilder("Save to: ").append(DownloadQueue.downloadPath).toString());
      if (DownloadQueue.downloads == null) {
         this.dialog.progressBar.setVisibility(View.VISIBLE);
         new DownloadLoadTask(this.dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      } else {
         this.dialog.loaded = true;
      }
   }
}
