/*
 * Abstract random-access byte source that reports its total size and opens a stream over a given
 * offset and length, with closing left to subclasses.
 */
package app.assetpacks;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamSource implements Closeable {
  public abstract long size();

  public abstract InputStream openStream(long offset, long length) throws IOException;
}
