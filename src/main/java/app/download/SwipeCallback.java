package app.download;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import brivelin.app.lee.dlqwert.DownloadAdapter;

/**
 * Swipe callback that wraps the adapter. dragDirs and swipeDirs are passed on as the drag and
 * swipe direction flags.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
   public final DownloadAdapter adapter;

   public SwipeCallback(int dragDirs, int swipeDirs, DownloadAdapter adapter) {
      super(dragDirs, swipeDirs);
      this.adapter = adapter;
   }

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      return false;
   }

   /**
    * Puts the swiped row back and asks to delete it; the row goes only when the user confirms.
    */
   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      int pos = viewHolder.getAdapterPosition();
      adapter.notifyItemChanged(pos);
      DownloadActivity.showDeleteDialog(adapter, pos, null);
   }
}
