/*
 * Static helpers that build the paths of download files.
 */
package app.download;

import java.io.File;

public class FilePaths {
   public static int unsetId = -1;

   public static String ffmpegExtraArgs;

   /**
    * Joins downloadPath, the download id and the file name's last extension, with ".mkv" when
    * there is none; id 7 and "clip.mp4" give ".../7.mp4".
    */
   public static String buildFilePath(DownloadInfo di) {
      String name = di.fileName;
      int index = name.lastIndexOf(".");
      String ext = index != -1 ? name.substring(index) : ".mkv";
      return DownloadQueue.downloadPath + File.separator + di.id + ext;
   }

   public static String withExtra(Object id) {
      return id + "extra";
   }
}
