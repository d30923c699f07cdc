/*
 * Builds the download list screen for DlqwertActivityQw. In the background it loads saved
 * downloads if needed, converts each DownloadInfo into display info, sorts the list and marks one
 * item to focus. On the main thread, and only while the activity is active, it creates the
 * adapter, swipe handling and ListUpdateHandler, and schedules a scroll to the marked item.
 */
package app.download;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.DownloadStore;

import brivelin.app.lee.R;
import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import brivelin.app.lee.dlqwert.DownloadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<DownloadDisplayInfo>> {
   public final DlqwertActivityQw activity;
   /**
    * Download id to highlight, or -1 to fall back to DownloadQueue.findPendingId.
    */
   public final long targetId;
   /**
    * Index of the highlighted item in the sorted list, read by ScrollToItemRunnable; -1 means no
    * scroll.
    */
   public int selectedIndex = -1;

   public LoadItemsTask(DlqwertActivityQw act, long targetId) {
      this.activity = act;
      this.targetId = targetId;
   }

   @Override
   public ArrayList<DownloadDisplayInfo> doInBackground(Void[] params) {
      if (DownloadQueue.downloads == null) {
         DownloadStore.loadDownloads(this.activity);
      }
      ArrayList<DownloadDisplayInfo> downloadsList = new ArrayList<>();
      for (Map.Entry<Long, DownloadInfo> e : DownloadQueue.downloads.entrySet()) {
         DownloadInfo di = e.getValue();
         downloadsList.add(DownloadUtils.buildDisplayInfo(di));
      }
      // Largest id first: ids 3, 9, 5 become 9, 5, 3, so a target of 5 gives selectedIndex 1.
      if (downloadsList.size() > 1)
         Collections.sort(downloadsList, new DescendingIdComparator(this));
      long dlId = this.targetId;
      // If findPendingId also returns -1, no item is highlighted.
      if (dlId == -1)
         dlId = DownloadQueue.findPendingId();
      if (dlId != -1) {
         int index = -1;
         DownloadDisplayInfo di = null;
         for (int i = 0, size = downloadsList.size(); i < size; i++) {
            di = downloadsList.get(i);
            if (di.downloadId == dlId) {
               // The matched item is flagged as highlighted and its position is kept so the list can
               // scroll to it. selectedIndex stays -1 if no item matches.
               di.highlighted = true;
               index = i;
               break;
            }
         }
         if (index != -1) {
            this.selectedIndex = index;
         }
      }
      return downloadsList;
   }

   @Override
   public void onPostExecute(ArrayList<DownloadDisplayInfo> result) {
      super.onPostExecute(result);
      if (this.activity.isActive) {
         if (result.size() == 0) {
            this.activity.findViewById(R.id.fxdl_dl_info).setVisibility(View.VISIBLE);
         }
         this.activity.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
         this.activity.adapter = new DownloadAdapter(this.activity, result);
         this.activity.recyclerView.setAdapter(this.activity.adapter);
         DownloadAdapter adapter = this.activity.adapter;
         // No drag directions, with left and right swipes; a swipe opens the delete dialog through
         // SwipeCallback.
         SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, adapter);
         ItemTouchHelper helper = new ItemTouchHelper(swipeCallback);
         helper.attachToRecyclerView(this.activity.recyclerView);
         this.activity.progressBar.setVisibility(View.GONE);
         if (this.selectedIndex != -1) {
            this.activity.recyclerView.postDelayed(new ScrollToItemRunnable(this), 500L);
         }
         Looper loop = Looper.getMainLooper();
         // Installed only after the adapter exists, because its messages edit adapter.items.
         DlqwertActivityQw.handler = new ListUpdateHandler(this, loop);
      }
   }
}
