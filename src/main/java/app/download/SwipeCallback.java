package app.download;

import androidx.recyclerview.widget.ItemTouchHelper;

import brivelin.app.lee.dlqwert.DownloadAdapter;

/**
 * Swipe callback that wraps the adapter. dragSize and swipeSize are passed on as the drag and
 * swipe direction flags.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
   public final DownloadAdapter adapter;

   public SwipeCallback(int dragSize, int swipeSize, DownloadAdapter adapter) {
      super(dragSize, swipeSize);
      this.adapter = adapter;
   }
}
