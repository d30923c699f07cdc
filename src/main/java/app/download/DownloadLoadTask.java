/*
 * Loads the saved downloads in the background using the DownloadDialog's context, then on the main
 * thread sets the dialog's loaded flag and hides its spinner.
 */
package app.download;

import android.os.AsyncTask;
import android.view.View;

import app.util.DownloadStore;

public class DownloadLoadTask extends AsyncTask<Void, Void, Void> {
   public final DownloadDialog dialog;

   public DownloadLoadTask(DownloadDialog dia) {
      this.dialog = dia;
   }

   @Override
   public Void doInBackground(Void[] params) {
      DownloadStore.loadDownloads(this.dialog.context);
      return null;
   }

   @Override
   public void onPostExecute(Void result) {
      super.onPostExecute(result);
      this.dialog.loaded = true;
      this.dialog.progressBar.setVisibility(View.GONE);
   }
}
