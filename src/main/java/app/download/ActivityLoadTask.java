/*
 * Loads the saved downloads off the main thread for a DownloadActivity, then marks the activity
 * loaded and hides its spinner so confirm starts accepting input.
 */
package app.download;

import android.os.AsyncTask;
import android.view.View;

import app.util.DownloadStore;

public class ActivityLoadTask extends AsyncTask<Void, Void, Void> {
   public final DownloadActivity activity;

   public ActivityLoadTask(DownloadActivity act) {
      this.activity = act;
   }

   @Override
   public Void doInBackground(Void[] params) {
      DownloadStore.loadDownloads(this.activity);
      return null;
   }

   @Override
   public void onPostExecute(Void result) {
      super.onPostExecute(result);
      this.activity.loaded = true;
      this.activity.progressBar.setVisibility(View.GONE);
   }
}
