/*
 * Orders download display items by downloadId from largest to smallest, so ids 3 and 9 give 9
 * first; the constructor argument is unused.
 */
package app.download;

import java.util.Comparator;

public class DescendingIdComparator implements Comparator {
   @Override
   public int compare(Object o1, Object o2) {
      long id1 = ((DownloadDisplayInfo) o1).downloadId;
      long id2 = ((DownloadDisplayInfo) o2).downloadId;
      return id1 == id2 ? 0 : (id1 < id2 ? 1 : -1);
   }

   public DescendingIdComparator(LoadItemsTask task) {}
}
