/*
 * Filename filter that accepts only names ending in ".fxdl"; its constructor ignores its argument.
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

public class FxdlFilter implements FilenameFilter {

   public FxdlFilter(Object ignored) {}

   @Override
   public boolean accept(File dir, String name) {
      return name.endsWith(".fxdl");
   }
}
