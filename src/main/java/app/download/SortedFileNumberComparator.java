/*
 * Orders files ascending by the whole number before the first dash in their name, so "3-b" comes
 * before "12-a", where text order would put "12-a" first; the constructor argument is unused.
 */
package app.download;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

public class SortedFileNumberComparator implements Comparator {
   public SortedFileNumberComparator(Object ignored) {}

   @Override
   public int compare(Object o1, Object o2) {
      File file1 = (File) o1;
      File file2 = (File) o2;
      String name1 = file1.getName()
         .split(Pattern.quote("-"))[0];
      String name2 = file2.getName()
         .split(Pattern.quote("-"))[0];
      int id1 = Integer.parseInt(name1);
      int id2 = Integer.parseInt(name2);
      return id1 == id2 ? 0 : (id1 < id2 ? -1 : 1);
   }
}
