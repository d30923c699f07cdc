/*
 * Sorts files ascending by the integer before the first dash in their name; Integer.parseInt
 * throws NumberFormatException when that part is not a whole number.
 */
package app.download;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

public class FileNumberComparator implements Comparator {

   @Override
   public int compare(Object file1, Object file2) {
      String name1 = ((File) file1).getName()
         .split(Pattern.quote("-"))[0];
      String name2 = ((File) file2).getName()
         .split(Pattern.quote("-"))[0];
      int position1 = Integer.parseInt(name1);
      int position2 = Integer.parseInt(name2);
      return position1 == position2 ? 0 : (position1 < position2 ? -1 : 1);
   }

}
