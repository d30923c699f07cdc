/*
 * Main-thread handler that applies download updates to the list built by LoadItemsTask, which
 * installs it as DlqwertActivityQw.handler. Every message must carry a DownloadInfo in obj,
 * because it is turned into display info before the switch on what.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import brivelin.app.lee.R;

import java.util.ArrayList;

public class ListUpdateHandler extends Handler {
   public final LoadItemsTask task;

   public ListUpdateHandler(LoadItemsTask lit, Looper loop) {
      super(loop);
      this.task = lit;
   }

   @Override
   public void handleMessage(Message msg) {
      DownloadDisplayInfo di = DownloadUtils.buildDisplayInfo((DownloadInfo)msg.obj);
      switch (msg.what) {
         default:
            super.handleMessage(msg);
            return;
         // What 10 replaces the matching item in place and keeps its highlighted flag. An id that is
         // not in the list is ignored.
         case 10:
            int i = 0;
            long id = di.downloadId;
            ArrayList<DownloadDisplayInfo> list = this.task.activity.adapter.items;
            for (int listSize = list.size(); i < listSize; i++) {
               DownloadDisplayInfo odi = list.get(i);
               if (odi.downloadId != id) continue;
               di.highlighted = odi.highlighted;
               list.set(i, di);
               this.task.activity.adapter.refreshItem(i);
               return;
            }
            break;
         // What 11 adds a row at the top. If the list was empty, it hides the empty-list notice,
         // then passes the item to changeItem at position 0 and highlights that position.
         case 11:
            if (this.task.activity.adapter.getItemCount() == 0) {
               this.task.activity.findViewById(R.id.fxdl_dl_info).setVisibility(View.GONE);
            }
            this.task.activity.adapter.changeItem(di, 0, null);
            this.task.activity.adapter.highlightItem(0);
            break;
      }
   }
}
