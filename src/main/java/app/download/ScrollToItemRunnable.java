/*
 * Scrolls the activity's list to the task's selectedIndex; LoadItemsTask posts it with a 500 ms
 * delay.
 */
package app.download;

public class ScrollToItemRunnable implements Runnable {
   public final LoadItemsTask task;

   public ScrollToItemRunnable(LoadItemsTask lit) {
      this.task = lit;
   }

   @Override
   public void run() {
      this.task.activity.recyclerView.scrollToPosition(task.selectedIndex);
   }
}
