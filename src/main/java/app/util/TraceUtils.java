/*
 * Media helpers: trace sections that only run where android.os.Trace exists, track decoding that
 * rejects empty results, MediaFormat setters, a seek-table parser over a ByteReader, and null and
 * presence checks. parseSeekTable always leaves the reader at the end of the table's declared
 * length.
 */
package app.util;

import android.media.MediaFormat;
import android.os.Trace;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import platform.Util;
import seek.SeekTable;
import tracking.ByteReader;
import tracking.Constants;
import tracking.DecodedTrack;
import tracking.Factories;
import tracking.Factory;
import tracking.InputSource;
import tracking.TrackDecoder;

public class TraceUtils {
   /**
    * Trace exists from API 18; below that both calls do nothing, and they are meant to be called
    * in matching pairs.
    */
   public static void beginSection(String name) {
      if (Util.sdkInt >= 18) {
         Trace.beginSection(name);
      }
   }

   public static void endSection() {
      if (Util.sdkInt >= 18) {
         Trace.endSection();
      }
   }

   /**
    * Passing true decodes with a null factory; otherwise Factories.defaultFactory is used. A null
    * track or one with no samples returns null.
    */
   public static DecodedTrack decodeTrack(InputSource source, boolean withoutFactory) {
      Factory factory;
      if (withoutFactory) {
         factory = null;
      } else {
         int version = Constants.version;
         factory = Factories.defaultFactory;
      }

      DecodedTrack track = new TrackDecoder(3, null).decode(source, factory);
      if (track != null && track.samples.length != 0) {
         return track;
      }

      return null;
   }

   public static void setCodecData(MediaFormat format, List<byte[]> codecData) {
      for(int index = 0; index < codecData.size(); ++index) {
         byte[] data = codecData.get(index);
         // Each list entry becomes one byte buffer, in list order, under a key built from the
         // prefix and the index; wrap shares the array without copying it.
         String key = KeyFormatter.indexedKey(15, "csd-", index);
         format.setByteBuffer(key, ByteBuffer.wrap(data));
      }

   }

   public static SeekTable parseSeekTable(ByteReader reader) {
      reader.skip(1);
      int length = reader.readInt();
      // The end is measured from just after the length field.
      long end = (long)reader.position() + (long)length;
      // Entries are 18 bytes each; a first value of -1 ends the table early.
      int count = length / 18;
      long[] firstValues = new long[count];
      long[] secondValues = new long[count];

      for(int index = 0; index < count; ++index) {
         long first = reader.readLong();
         if (first == -1L) {
            firstValues = Arrays.copyOf(firstValues, index);
            secondValues = Arrays.copyOf(secondValues, index);
            break;
         }

         firstValues[index] = first;
         secondValues[index] = reader.readLong();
         reader.skip(2);
      }

      // Skips the rest of the declared length, also when the -1 marker stopped reading early.
      reader.skip((int)(end - reader.position()));
      return new SeekTable(firstValues, secondValues);
   }

   public static <T> T requireNonNull(T value) {
      if (value != null) {
         return value;
      } else {
         throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
      }
   }

   public static void setOptionalInt(MediaFormat format, String key, int value) {
      // -1 means no value, so the key is left unset.
      if (value != -1) {
         format.setInteger(key, value);
      }

   }

   public static <T> void checkSet(T value, Class<T> type) {
      if (value != null) {
         return;
      } else {
         // A class with no canonical name produces "null must be set".
         throw new IllegalStateException(String.valueOf(type.getCanonicalName()).concat(" must be set"));
      }
   }
}
