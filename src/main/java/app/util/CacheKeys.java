/*
 * Static helpers for combining data. mergeBundles folds the Bundle2 entries named by a key array
 * into a target or a new bundle. joinKey and joinKey3 build colon-separated keys; joinKey3 sizes
 * its builder with IntMath.sum and appends through StringAppender.joinFour. Two further helpers
 * fetch a cast AppRequestManager and reject null values.
 */
package app.util;

import android.content.Context;

import java.util.Map;

import bundles.Bundle2;
import imaging.GlideProvider;
import app.ads.AppRequestManager;

public class CacheKeys {
   public static AppRequestManager getSettings(Context context) {
      return (AppRequestManager)GlideProvider.get(context).get(context);
   }

   /**
    * With a null target, null keys give null, one key gives the map's bundle itself, and several
    * keys give a new Bundle2 merged in key order. With a non-null target, each key's bundle is
    * merged into it and the target is returned. Empty keys fall through and return the target
    * unchanged, or null if it was null.
    */
   public static Bundle2 mergeBundles(Bundle2 target, String[] keys, Map<String,Bundle2> bundles) {
      int index;
      Bundle2 result;
      if (target == null) {
         if (keys == null) {
            return null;
         } else {
            if (keys.length == 1) {
               return bundles.get(keys[0]);
            }

            if (keys.length > 1) {
               result = new Bundle2();
               int count = keys.length;

               for(index = 0; index < count; ++index) {
                  result.merge(bundles.get(keys[index]));
               }

               return result;
            }
         }
      } else if (keys != null && keys.length == 1) {
         target.merge(bundles.get(keys[0]));
      } else if (keys != null && keys.length > 1) {
         int count = keys.length;

         for(index = 0; index < count; ++index) {
            target.merge(bundles.get(keys[index]));
         }
      }

      result = target;
      return result;
   }

   public static <T> T requireNonNull(T value) {
      if (value != null) {
         return value;
      } else {
         throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
      }
   }

   public static String joinKey(String first, String second) {
      // The first argument must be non-null because its length is read; a null second is sized and
      // appended as "null". Example: ("a", "b") gives "a:b".
      StringBuilder builder = new StringBuilder(first.length() + 1 + String.valueOf(second).length());
      builder.append(first);
      builder.append(":");
      builder.append(second);
      return builder.toString();
   }

   public static String joinKey3(String first, String second, String third) {
      int firstLength = first.length();
      int secondLength = String.valueOf(second).length();
      int thirdLength = String.valueOf(third).length();
      // The 2 reserves room for the two colons; ("a", "bb", "c") sizes the builder to 5 and yields
      // "a:bb:c".
      StringBuilder builder = new StringBuilder(IntMath.sum(firstLength, 2, secondLength, thirdLength));
      StringAppender.joinFour(builder, first, ":", second, ":");
      builder.append(third);
      return builder.toString();
   }
}
