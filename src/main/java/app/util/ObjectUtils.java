/*
 * View, text and hashing helpers. Two methods update a ShadowDrawable background's state and call
 * updateShadow only when a value actually changes. Others replace matching spans, append an
 * identity label, fold a long into an int hash, pick a Strategy by type, and digest file contents
 * with SHA-256 into Base64 text. Several precondition checks throw with a given message.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.Base64;
import android.view.View;
import android.view.ViewParent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import effects.EdgeEffectConfig;
import shadow.AltStrategy;
import shadow.DefaultStrategy;
import shadow.ShadowDrawable;
import shadow.ShadowDrawable.ShadowState;
import shadow.StrategyHolder;
import strategy.Strategy;
import views.ViewHelper;

public class ObjectUtils {
   public static <T> T requireNonNull(T value) {
      if (value != null) {
         return value;
      } else {
         throw new NullPointerException("Argument must not be null");
      }
   }

   /**
    * Type 1 gives AltStrategy; 0 and every other value give DefaultStrategy.
    */
   public static Strategy createStrategy(int type) {
      if (type != 0) {
         if (type != 1) {
            return new DefaultStrategy();
         } else {
            return new AltStrategy();
         }
      } else {
         return new DefaultStrategy();
      }
   }

   /**
    * Does nothing unless the view's background is a ShadowDrawable. The exact float compare skips
    * updateShadow when the offset is unchanged.
    */
   public static void setScaleOffset(View view, float offset) {
      Drawable background = view.getBackground();
      if (background instanceof ShadowDrawable) {
         ShadowDrawable drawable = (ShadowDrawable)background;
         ShadowState state = drawable.state;
         if (state.scaleOffset != offset) {
            state.scaleOffset = offset;
            drawable.updateShadow();
         }
      }

   }

   /**
    * Runs only when the drawable's edge effect config exists and is enabled.
    */
   public static void updateElevation(View view, ShadowDrawable drawable) {
      EdgeEffectConfig config = drawable.state.edgeEffect;
      boolean enabled;
      if (config != null && config.enabled) {
         enabled = true;
      } else {
         enabled = false;
      }

      if (enabled) {
         // Sum the elevation of all ancestor views.
         float elevation = 0.0F;

         ViewParent parent;
         // The loop stops at the first parent that is not a View, and the view's own Z is not
         // counted. Example: ancestors with Z 2 and 4 give 6.
         for(parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            elevation += ViewHelper.getZ((View)parent);
         }

         ShadowState state = drawable.state;
         if (state.elevation != elevation) {
            state.elevation = elevation;
            drawable.updateShadow();
         }
      }
   }

   /**
    * Spans of the same class with the same start, end and flags are removed first, so repeated
    * calls do not pile up duplicates; same-class spans with another range or flags stay.
    */
   public static void replaceSpan(Spannable spannable, Object span, int start, int end, int flags) {
      for(Object existing : spannable.getSpans(start, end, span.getClass())) {
         if (spannable.getSpanStart(existing) == start && spannable.getSpanEnd(existing) == end && spannable.getSpanFlags(existing) == flags) {
            spannable.removeSpan(existing);
         }
      }

      spannable.setSpan(span, start, end, flags);
   }

   /**
    * Appends a simple class name, "{" and the hex identity hash, with no closing brace; null
    * appends "null". Anonymous classes have an empty simple name, so the text after the last dot
    * of the full name is used, e.g. "Outer$1".
    */
   public static void appendIdentity(Object obj, StringBuilder builder) {
      String suffix;
      if (obj == null) {
         suffix = "null";
      } else {
         String name = obj.getClass().getSimpleName();
         if (name.length() <= 0) {
            name = obj.getClass().getName();
            int lastDot = name.lastIndexOf('.');
            if (lastDot > 0) {
               name = name.substring(lastDot + 1);
            }
         }

         builder.append(name);
         builder.append('{');
         suffix = Integer.toHexString(System.identityHashCode(obj));
      }

      builder.append(suffix);
   }

   public static void checkArgument(boolean condition, String message) {
      if (!condition) {
         throw new IllegalArgumentException(message);
      }
   }

   public static <T> T requireNonNull(T value, String message) {
      if (value != null) {
         return value;
      } else {
         throw new NullPointerException(message);
      }
   }

   public static StrategyHolder newDefaultInstance() {
      return new StrategyHolder(0);
   }

   public static int hashLong(long value) {
      // Folds the upper 32 bits into the lower ones, the same way Long.hashCode does; 1L << 32
      // gives 1.
      return (int)(value ^ value >>> 32);
   }

   /**
    * Hashes the contents of the files as one stream in list order, reading 8 KiB at a time; an
    * empty list hashes empty input.
    */
   public static String sha256Digest(List<File> files) throws IOException, NoSuchAlgorithmException {
      MessageDigest digest = MessageDigest.getInstance("SHA256");
      byte[] buffer = new byte[8192];

      for(File file : files) {
         FileInputStream stream = new FileInputStream(file);

         try {
            while(true) {
               int read = stream.read(buffer);
               // Zero-byte reads are skipped, and only -1 ends the file.
               if (read > 0) {
                  digest.update(buffer, 0, read);
               }

               if (read == -1) {
                  break;
               }
            }
         } catch (Throwable error) {
            try {
               stream.close();
            } catch (Throwable closeError) {
            }

            throw error;
         }

         stream.close();
      }

      // URL-safe Base64 without padding or line wrapping
      return Base64.encodeToString(digest.digest(), 11);
   }
}
