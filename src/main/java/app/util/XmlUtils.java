/*
 * XML pull-parser helpers for tag and attribute checks, a low-storage test for a path, and an
 * animation helper. hasLowStorage finds the path's storage root in SafPermissions.safRoots, asking
 * FileUtils to fill that shared array first when it is null, and then reads the root's usable
 * space. playSequenceWithDelay adds a spacer so an AnimatorSet runs as long as its longest child.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import java.io.File;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.filebrowser.FileUtils;
import app.filebrowser.SafPermissions;

public class XmlUtils {
   /**
    * True only when the current event is END_TAG and the tag name equals name.
    */
   public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
      boolean result;
      if (parser.getEventType() == XmlPullParser.END_TAG) {
         result = true;
      } else {
         result = false;
      }

      if (result && parser.getName().equals(name)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True only when the current event is START_TAG and the tag name equals name.
    */
   public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
      boolean result;
      if (parser.getEventType() == XmlPullParser.START_TAG) {
         result = true;
      } else {
         result = false;
      }

      if (result && parser.getName().equals(name)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean hasLowStorage(Context context, String path) {
      if (SafPermissions.safRoots == null) {
         FileUtils.getStorageRoots(context);
      }

      String matchingRoot = null;
      String[] roots = SafPermissions.safRoots;
      int count = roots.length;

      // The first root in array order that prefixes the path wins; a path under no root is never
      // reported as low.
      for(int index = 0; index < count; ++index) {
         String root = roots[index];
         if (path.startsWith(root)) {
            matchingRoot = root;
            break;
         }
      }

      boolean lowStorage = false;
      if (matchingRoot != null) {
         long usableSpace = new File(matchingRoot).getUsableSpace();
         // Below 15 MiB counts as low storage.
         if (usableSpace < 1024L * 1024L * 15L) {
            lowStorage = true;
         }
      }

      return lowStorage;
   }

   public static String getAttributeValue(XmlPullParser parser, String name) {
      int count = parser.getAttributeCount();

      // Linear scan that returns the first attribute with that name, or null when none matches.
      for(int index = 0; index < count; ++index) {
         if (parser.getAttributeName(index).equals(name)) {
            return parser.getAttributeValue(index);
         }
      }

      return null;
   }

   /**
    * The set's length is the largest start delay plus duration among the animators. Example: (100
    * + 200) and (0 + 250) give 300.
    */
   public static void playSequenceWithDelay(AnimatorSet set, List<Animator> animators) {
      int size = animators.size();
      long totalDuration = 0L;

      for(int index = 0; index < size; ++index) {
         Animator animator = animators.get(index);
         totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
      }

      // Placeholder animator that spans the whole set's duration.
      ValueAnimator spacer = ValueAnimator.ofInt(0, 0);
      spacer.setDuration(totalDuration);
      // Inserts into the caller's list at index 0, so that list must be modifiable and gains the
      // spacer; an empty list ends up with a zero-length spacer only.
      animators.add(0, spacer);
      set.playTogether(animators);
   }
}
