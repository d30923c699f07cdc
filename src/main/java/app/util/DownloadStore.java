/*
 * Persists download records in preferences and rebuilds them into DownloadQueue.downloads. A
 * string set under "sp_dl_ids" lists the ids, and each id is also the key of a JSON string holding
 * id, name, url, source and thread count. saveDownload writes both; loadDownloads reads them back,
 * adding a total size kept under the id plus "CL", which saveDownload does not write.
 */
package app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadInfo;
import app.download.DownloadQueue;
import app.download.DownloadUtils;

public class DownloadStore {
   public static void loadDownloads(Context context) {
      // The map is replaced before any reading, so a call with no stored ids still leaves an empty
      // map.
      DownloadQueue.downloads = new HashMap<>();
      Set<String> ids = DownloadUtils.accessStringSetPref(context, "sp_dl_ids", null);
      if (ids != null) {
         Iterator<String> idIterator = ids.iterator();

         while(idIterator.hasNext()) {
            String id = idIterator.next();
            // Ids with no stored JSON are skipped; a JSON parse failure prints a stack trace and
            // drops only that entry.
            String json = DownloadUtils.accessStringPref(context, id, null);
            if (json != null) {
               try {
                  JSONObject object = new JSONObject(json);
                  DownloadInfo info = new DownloadInfo();
                  Iterator<String> keys = object.keys();

                  while(keys.hasNext()) {
                     String key = keys.next();
                     // optString turns the integer stored for dl_threads into text, so
                     // Integer.valueOf parses it back; keys other than the five listed are
                     // ignored.
                     String value = object.optString(key, null);
                     if (value != null) {
                        if (key.equals("id")) {
                           info.id = Long.valueOf(value);
                        } else if (key.equals("dl_name")) {
                           info.fileName = value;
                        } else if (key.equals("dl_url")) {
                           info.url = value;
                        } else if (key.equals("dl_from")) {
                           info.from = value;
                        } else if (key.equals("dl_threads")) {
                           info.chunkCount = Integer.valueOf(value);
                        }
                     }
                  }

                  // Gets -1 when no size was saved under the "CL" key.
                  info.totalSize = DownloadUtils.accessLongPref(context, suffixCl(id), -1L);
                  String progress = DownloadUtils.getProgressText(context, info);
                  String text = progress;
                  // Falls back to placeholder progress text when getProgressText has none.
                  if (progress == null) {
                     text = "0 B/&#8734;";
                  }

                  info.message = DownloadUtils.getDownloadPrompt(text);
                  DownloadQueue.downloads.put(Long.valueOf(id), info);
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
         }

      }
   }

   public static void saveDownload(Context context, DownloadInfo info) {
      String id = String.valueOf(info.id);
      JSONObject object = new JSONObject();

      try {
         object.put("id", id);
         object.put("dl_name", info.fileName);
         object.put("dl_url", info.url);
         object.put("dl_from", info.from);
         object.put("dl_threads", info.chunkCount);
         // The stored set is copied into a new HashSet before the id is added, so the set that was
         // read is never changed in place.
         Set<String> storedIds = DownloadUtils.accessStringSetPref(context, "sp_dl_ids", null);
         HashSet<String> updatedIds;
         if (storedIds != null) {
            updatedIds = new HashSet<>(storedIds);
         } else {
            updatedIds = new HashSet<>();
         }

         // Saving an id again leaves the set as it is and overwrites that id's JSON.
         updatedIds.add(id);
         // The same accessor, now given a set rather than null, is used to store it.
         DownloadUtils.accessStringSetPref(context, "sp_dl_ids", updatedIds);
         DownloadUtils.accessStringPref(context, id, object.toString());
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the size key for an id, e.g. 42 gives "42CL".
    */
   public static String suffixCl(Object value) {
      return value + "CL";
   }

   /**
    * Zero passes; any negative value throws.
    */
   public static int checkNonNegative(int value) {
      if (value >= 0) {
         return value;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public static <T> T requireNonNull(T value, Object message) {
      if (value != null) {
         return value;
      } else {
         // A null message turns into the text "null".
         throw new NullPointerException(String.valueOf(message));
      }
   }
}
