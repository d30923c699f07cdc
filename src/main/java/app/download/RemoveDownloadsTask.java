/*
 * Removes the given downloads one by one through DownloadAdapter.removeDownload on AsyncTask's
 * background thread, then clears the list selection on the main thread in onPostExecute. Only the
 * first count entries of ids are read, so count must not exceed its size.
 */
package app.download;

import android.os.AsyncTask;

import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import brivelin.app.lee.dlqwert.DownloadAdapter;

import java.util.ArrayList;

public class RemoveDownloadsTask extends AsyncTask<Void, Void, Void> {

    public final ArrayList ids;
    public final DlqwertActivityQw activity;
    public final int count;

    @Override
    public Void doInBackground(Void... voids) {
        for (int i = 0; i < count; i++) {
            // ids is a raw list; every element read must be a Long, or the cast throws.
            long id = (Long) ids.get(i);
            DownloadAdapter.removeDownload(activity, id, false);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        activity.adapter.clearSelection();
    }

    public RemoveDownloadsTask(int count, ArrayList ids, DlqwertActivityQw activity) {
        this.count = count;
        this.ids = ids;
        this.activity = activity;
    }
}
