/*
 * Filename filter that accepts only names ending in ".fxdl".
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

public class FxdlFileFilter implements FilenameFilter {

   @Override
   public boolean accept(File dir, String file) {
      return file.endsWith(".fxdl");
   }
}
