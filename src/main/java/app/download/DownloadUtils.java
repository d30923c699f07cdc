/*
 * Stateless helpers for the download list and notification. getDownloadedSize and deleteFiles both
 * work on the same three locations per entry: the main file, the "extra" file and the chunk
 * directory. Other helpers map names to MIME types and icons, build HTML status lines and turn
 * them into Spanned, pick a non-clashing file name and format remaining time. The pref helpers
 * read or write the app's private SharedPreferences through sentinel values. buildDisplayInfo
 * combines several of these to turn a DownloadInfo into a DownloadDisplayInfo row.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import brivelin.app.lee.App;
import brivelin.app.lee.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DownloadUtils {
    /**
     * Returns "done/total", "0 B/total", "done/∞", or null when nothing is on disk and the total
     * is unknown. Example: "1.5 MB" of "10 MB" joins to "1.5/10 MB".
     */
    public static String getProgressText(Context context, DownloadInfo item) {
        long downloadedSize = getDownloadedSize(item.id);

        String destinationSize = null;
        if (downloadedSize > 0) destinationSize = Formatter.formatFileSize(context, downloadedSize);

        if (item.totalSize != -1) {
            String totalSize = Formatter.formatFileSize(context, item.totalSize);

            if (destinationSize != null) {
                destinationSize = joinSizes(destinationSize, totalSize);
            } else {
                // Used when nothing is on disk yet but the total size is known.
                destinationSize = "0 B/".concat(totalSize);
            }
        } else {
            if (destinationSize != null) {
                // An HTML entity, so the text shows the infinity sign only once it goes through
                // toSpanned.
                destinationSize = destinationSize.concat("/&#8734;");
            }
        }

        return destinationSize;
    }

    /**
     * Builds the row shown in the download list; the status line is the message when there is
     * one, else it follows from the saved path, queue order and error.
     */
    public static DownloadDisplayInfo buildDisplayInfo(DownloadInfo di) {
        DownloadDisplayInfo displayInfo = new DownloadDisplayInfo();
        displayInfo.downloadId = di.id;

        displayInfo.resumable = di.resumable;
        displayInfo.fileName = di.fileName;
        displayInfo.statusText = di.message;
        displayInfo.mimeType = getMimeType(displayInfo.fileName);

        displayInfo.iconRes = getFileIcon(displayInfo.fileName, displayInfo.mimeType);
        displayInfo.running = di.running;

        if (!displayInfo.running) {
            // A message wins over any derived status and is returned as is.
            if (displayInfo.statusText != null) return displayInfo;
            // In this order, a non-null savedPath means finished, a queueOrder other than -1 means
            // queued, and an error means failed.
            if (di.savedPath != null) {
                // A non-null savedPath marks a finished download, then a queueOrder other than
                // -1 marks it queued, then an error marks it failed, else it still awaits a click.
                displayInfo.statusText = getFinishedText(null);
            } else {
                if (di.queueOrder != -1) {
                    displayInfo.statusText = getQueuedText(null);
                } else {
                    if (di.error != null) {
                        // The "fix error" wording needs both the MISMATCHED_ERROR code and a
                        // non-null App.mismatchedDialog; otherwise the plain error text is used.
                        displayInfo.statusText = getErrorText(null, di.error.equals("MISMATCHED_ERROR") && App.mismatchedDialog != null);
                    } else {
                        displayInfo.statusText = getDownloadPrompt(null);
                    }
                }
            }
            return displayInfo;
        } else {
            // Running rows copy the live progress, state, speed and time; a message still takes
            // priority over the state text.
            displayInfo.percent = di.progress;
            displayInfo.status = di.state;
            displayInfo.speed = di.speedText;
            displayInfo.timeLeft = di.timeLeft;
            if (displayInfo.statusText == null) {
                if (displayInfo.status == 3) {
                    displayInfo.statusText = toSpanned("Rebuilding...");
                } else if (displayInfo.status == 2) {
                    displayInfo.statusText = toSpanned("Stopping");
                } else {
                    displayInfo.statusText = toSpanned("Downloading...");
                }
            }
        }
        return displayInfo;
    }

    /**
     * Removes the given output file, then the same locations getDownloadedSize reads. Delete
     * results are ignored, so missing files are not an error.
     */
    public static void deleteFiles(long downloadId, String filePath) {
        if (filePath != null) new File(filePath).delete();

        File file = new File(ResumableDownloader.getFilePath(downloadId, null));
        if (file.exists()) file.delete();

        file = new File(ResumableDownloader.getFilePath(downloadId, "extra"));
        if (file.exists()) file.delete();

        file = new File(ResumableDownloader.getChunkDirPath(downloadId));
        if (file.exists()) {
            // The chunk files are deleted first because File.delete cannot remove a directory that
            // still has entries.
            File[] chunkFiles = file.listFiles();
            if (chunkFiles != null) {
                for (File chunk : chunkFiles) chunk.delete();
            }

            file.delete();
        }
    }

    /**
     * Sums the main file, the "extra" file and every file directly inside the chunk directory;
     * nested directories are not descended into.
     */
    public static long getDownloadedSize(long id) {
        long downloadedSize = 0;
        File f = new File(ResumableDownloader.getFilePath(id, null));
        if (f.exists()) downloadedSize += f.length();

        f = new File(ResumableDownloader.getFilePath(id, "extra"));
        if (f.exists()) downloadedSize += f.length();

        f = new File(ResumableDownloader.getChunkDirPath(id));
        if (f.exists()) {
            File[] files = f.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, which
            // adds nothing here.
            if (files != null) {
                for (File file : files) downloadedSize = downloadedSize + file.length();
            }
        }

        return downloadedSize;
    }

    /**
     * Returns null for a null name, a name with no dot or an unknown extension. Example:
     * "Clip.MKV" gives ".mkv" and so "video/x-matroska". Other extensions go to MimeTypeMap
     * lowercased and without the dot.
     */
    public static String getMimeType(String fileName) {
        String ext = null;
        String mime = null;

        if (fileName == null) return null;

        int index = fileName.lastIndexOf(".");
        if (index != -1) ext = fileName.substring(index);

        if (ext != null) {
            switch (ext.toLowerCase()) {
                case ".mkv":
                    mime = "video/x-matroska";
                    break;
                case ".weba":
                    mime = "audio/webm";
                    break;
                case ".opus":
                    mime = "audio/ogg";
                    break;
                case ".webp":
                    mime = "image/webp";
                    break;
                case ".webm":
                    mime = "video/webm";
                    break;
                default:
                    ext = ext.substring(1);
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                    if (mime != null) mime = mime.toLowerCase();
                    break;
            }
        }

        return mime;
    }

    /**
     * Order matters: the case-sensitive ".apk" name check comes first, then type prefixes.
     * "application/pdf" gets the PDF icon and "application/zip" the archive icon, because those
     * checks come before the generic application one.
     */
    public static int getFileIcon(String fileName, String mimeType) {
        if (fileName != null && fileName.endsWith(".apk")) return R.drawable.fxdl_ic_apk_d;

        if (mimeType != null) {
            if (mimeType.startsWith("audio")) return R.drawable.fxdl_ic_music_d;
            if (mimeType.startsWith("video")) return R.drawable.fxdl_ic_video_d;
            if (mimeType.startsWith("image")) return R.drawable.fxdl_ic_image_d;
            if (mimeType.startsWith("text")) return R.drawable.fxdl_ic_text_d;
            if (mimeType.endsWith("pdf")) return R.drawable.fxdl_ic_pdf_d;
            if (mimeType.endsWith("compressed") || mimeType.endsWith("zip"))
                return R.drawable.fxdl_ic_archive_d;
            if (mimeType.startsWith("application")) return R.drawable.fxdl_ic_software_w;
        }

        return R.drawable.fxdl_ic_file_d;
    }

    /**
     * Always appends a number from (1) up, even when the plain name is free. A null or blank name
     * becomes "file(1)". A trailing "(digits)" or "()" is stripped first, so "a(2).txt" yields
     * "a(1).txt" when that is free.
     */
    public static File getUniqueFile(String rootPath, String fileName) {
        String namePart = "file";
        String extPart = "";

        if (fileName != null) {
            fileName = fileName.trim();
            if (!fileName.equals("")) namePart = fileName;
        }

        int start = namePart.lastIndexOf(".");
        if (start != -1) {
            // A leading dot counts as the extension too: ".bashrc" gives "(1).bashrc".
            extPart = namePart.substring(start);
            namePart = namePart.substring(0, start);
        }

        namePart = namePart.replaceAll("\\(\\d*\\)$", "");

        int count = 1;
        File file = new File(rootPath, namePart + "(" + count + ")" + extPart);
        while (file.exists()) file = new File(rootPath, namePart + "(" + ++count + ")" + extPart);

        return file;
    }

    public static Spanned getFinishedText(String extraMessage) {
        // Reads primaryColorHex, which startDownload sets on its first call.
        String text = "<font color='#" + DownloadQueue.primaryColorHex + "'><b>&#10004; Download finished</b></font>";
        if (extraMessage != null) {
            text += "<font color='#" + DownloadQueue.primaryColorHex + "'> &#9679; <b>" + extraMessage + "</b></font>";
        }

        return toSpanned(text);
    }

    public static Spanned getErrorText(String extraMessage, boolean mismatched) {
        String color = "red";
        String msg = "Click to view details";
        // Mismatched errors switch to a teal colour and a fix prompt; any extra message stays red.
        if (mismatched) {
            color = "#008577";
            msg = "Click to fix error";
        }

        String text = "<b>" + "<font color='" + color + "'>" + "&#10008; Error" + " - " + msg + "</font></b>";
        if (extraMessage != null) text += "<font color='red'> &#9679; " + extraMessage + "</font>";

        return DownloadUtils.toSpanned(text);
    }

    public static Spanned getDownloadPrompt(String extraMessage) {
        String text = "&#10148; Click to download";
        if (extraMessage != null) {
            text = text + " &#9679; " + extraMessage;
        }

        return toSpanned(text);
    }

    public static Spanned getQueuedText(String extraMessage) {
        String text = "&#10149; Queued for downloading";
        if (extraMessage != null) {
            text = text + " &#9679; " + extraMessage;
        }

        return toSpanned(text);
    }

    /**
     * Each unit is taken at most once, because its remainder falls below its threshold. Example:
     * 90061 gives 1 day with 3661 left, then 1 hour with 61 left, then 1 minute with 1 left, so
     * "1d 1h 1m 1s left". Zero seconds are omitted, so 120 gives "2m left" and 0 gives just
     * "left".
     */
    public static String formatTimeLeft(long totalSecs) {
        long remainingSecs = totalSecs;

        long days, hours, minutes, seconds;
        String timeString = "";
        String dayString = "";
        String hourString = "";
        String minuteString = "";

        while (remainingSecs > 59) {
            if (remainingSecs > 86399) {
                days = remainingSecs / 86400;
                dayString = days + "d ";
                remainingSecs %= 86400;
            } else if (remainingSecs > 3599) {
                hours = remainingSecs / 3600;
                hourString = hours + "h ";
                remainingSecs %= 3600;
            } else {
                minutes = remainingSecs / 60;
                minuteString = minutes + "m ";
                remainingSecs %= 60;
            }
        }

        seconds = remainingSecs;
        if (seconds != 0) timeString = seconds + "s ";
        timeString = dayString + hourString + minuteString + timeString + "left";

        return timeString;
    }

    // value -1 reads the preference, -2930 removes it, anything else stores it
    public static long accessLongPref(Context context, String key, long value) {
        // A stored value can never be -1, since -1 means read, and a missing key also reads as -1;
        // writes return -1.
        SharedPreferences preferences = context.getSharedPreferences("brivelin.app.lee", Context.MODE_PRIVATE);
        if (value == -1) return preferences.getLong(key, -1);

        SharedPreferences.Editor editor = preferences.edit();
        if (value == -2930) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();

        return -1;
    }

    // null reads the preference, "[fxdl_sp_remove]" removes it, anything else stores it
    public static String accessStringPref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("brivelin.app.lee", Context.MODE_PRIVATE);

        if (value == null) return preferences.getString(key, null);

        SharedPreferences.Editor editor = preferences.edit();
        // The sentinel string can therefore never be stored as a value; writes return null.
        if (value.equals("[fxdl_sp_remove]")) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();

        return null;
    }

    // null reads the preference, anything else stores it
    public static Set<String> accessStringSetPref(Context context, String key, HashSet<String> value) {
        // There is no removal sentinel here: any non-null set overwrites the key.
        SharedPreferences preferences = context.getSharedPreferences("brivelin.app.lee", Context.MODE_PRIVATE);

        if (value == null) return preferences.getStringSet(key, null);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();

        return null;
    }

    public static String joinSizes(String s1, String s2) {
        // Compares the last two characters, the unit. Example: "1.5 MB" and "10 MB" share "MB", so
        // the first unit is dropped, giving "1.5/10 MB"; "512 KB" and "2.0 MB" join whole as "512
        // KB/2.0 MB".
        String z1 = s1.substring(s1.length() - 2);
        String z2 = s2.substring(s2.length() - 2);
        String firstString, lastString;

        if (z1.equals(z2)) {
            firstString = s1.substring(0, s1.length() - 2).trim();
            lastString = s2;
            s2 = firstString + "/" + lastString;
        } else {
            s2 = s1 + "/" + s2;
        }

        return s2;
    }

    public static Spanned toSpanned(String string) {
        // API 24+ takes a mode flag; the older one-argument form is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(string);
        }
    }
}
