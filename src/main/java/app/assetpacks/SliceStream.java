/*
 * Presents a window of another StreamSource as a source of its own, clamping every offset into the
 * range 0 to source.size().
 */
package app.assetpacks;

import java.io.IOException;
import java.io.InputStream;

public final class SliceStream extends StreamSource {
  public final StreamSource source;
  public final long start;
  public final long end;

  public SliceStream(StreamSource source, long start, long end) {
    this.source = source;
    this.start = clampOffset(start);
    // The end argument acts as a length added to the clamped start. With a source of size 100,
    // start 30 and end 50 give the range 30 to 80 and size 50, while start 30 and end 100 clamp
    // end to 100 and give size 70.
    this.end = clampOffset(this.start + end);
  }

  @Override
  public final long size() {
    return end - start;
  }

  @Override
  public final InputStream openStream(long offset, long length) throws IOException {
    // Offsets are relative to the slice start. For example, start 30 with offset 10 and length 20
    // opens the source range 40 to 60.
    var currentStart = clampOffset(start + offset);
    var currentEnd = clampOffset(currentStart + length);
    return source.openStream(currentStart, currentEnd - currentStart);
  }

  @Override
  public final void close() {
    // The underlying source is left open.
  }

  public final long clampOffset(long value) {
    if (value < 0) {
      return 0;
    }
    if (value > source.size()) {
      return source.size();
    }
    return value;
  }
}
