/*
 * Turns folders and File objects into FileInfo entries. listDirectory and buildFileItems call
 * newFileItem for each readable entry, then sortItems orders folders and files separately and
 * joins them with folders first. buildBreadcrumbs makes clickable path segments that call
 * FolderLoader.loadFolder, and each click is checked against the safRoots array that
 * getStorageRoots fills along with storageRoots, rootPath and sdcardPath. describeFile builds the
 * "<|>Key=Value" detail text, using appendMediaMetadata for audio and video. Much of the state
 * lives in static fields of FileqwertFolderActivityQw and SafPermissions.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.core.content.ContextCompat;
import app.download.InfoListAdapter;
import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileAdapter;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Static helpers for the folder browser: breadcrumbs, list items, detail text, storage roots,
 * open or share intents, its preferences, alerts and name matching.
 */
public class FileUtils
{
    /**
     * Rebuilds the breadcrumb row from scratch. An absolute path splits with a leading empty
     * segment: "/storage/emulated/0" gives ["", "storage", "emulated", "0"]. The first label is
     * blank, the last ("0") is bold and not clickable, and the others are clickable with the tags
     * "", "/storage" and "/storage/emulated". A path without a leading separator becomes a single
     * bold label.
     */
    public static void buildBreadcrumbs(final FileqwertFolderActivityQw activity, String path)
    {
        activity.breadcrumbScroll.removeAllViews();
        String sep = File.separator;
        // The separator is quoted because split takes a regex.
        String[] splits = path.startsWith(sep) ? path.split(Pattern.quote(sep)) : new String[] { path };
        int last = splits.length;
        LinearLayout folderRow = new LinearLayout(activity);
        folderRow.setOrientation(LinearLayout.HORIZONTAL);
        folderRow.setGravity(Gravity.CENTER_VERTICAL);
        folderRow.setPadding(0, 0, FileqwertFolderActivityQw.margin, 0);
        for(int i = 0; i < last; i++)
        {
            String split = splits[i];
            final TextView folderName = new TextView(activity);
            // 3 dp of horizontal padding, converted to pixels with the activity's display metrics.
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());
            folderName.setPadding(h, 0, h, 0);
            // Last item
            if((i + 1) == last)
            {
                folderName.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else
            {
                folderName.setClickable(true);
                folderName.setFocusable(true);
                TypedValue v = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, v, true);
                folderName.setBackgroundResource(v.resourceId);
                // The tag is the path up to and including this segment.
                folderName.setTag(TextUtils.join(sep, Arrays.copyOfRange(splits, 0, i + 1)));
                folderName.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String browserPath = activity.getCurrentPath();
                        String goingTo = (String) folderName.getTag();
                        // Going to the storage root is always allowed, else don't allow leaving the current volume root
                        if(!FileqwertFolderActivityQw.rootPath.equals(goingTo))
                        {
                            // Example with rootPath "/storage", current path
                            // "/storage/emulated/0/Download" and safRoot "/storage/emulated/0".
                            // Clicking "emulated" targets "/storage/emulated", which at 17
                            // characters is shorter than the root's 19, so the click is ignored.
                            // Clicking "storage" matches rootPath and loads. The first root that
                            // prefixes the current path is used, and a current path under no root
                            // blocks every target except rootPath.
                            String saf = null;
                            for(String root : SafPermissions.safRoots)
                            {
                                if(browserPath.startsWith(root))
                                {
                                    saf = root;
                                    break;
                                }
                            }
                            if(saf == null || goingTo.length() < saf.length())
                            {
                                return;
                            }
                        }
                        // listingRequired false keeps the list visible during the load. The
                        // current path is passed as lastPath, so the breadcrumbs are rebuilt once
                        // the new folder is shown.
                        FolderLoader.loadFolder(activity.fileAdapter, goingTo, browserPath, false, null);
                    }
                });
            }
            folderName.setGravity(Gravity.CENTER_VERTICAL);
            folderName.setTextColor(Color.WHITE);
            folderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            folderName.setText(split);
            // Arrows go before segments from index 2 on. Index 0 is the blank label and index 1
            // follows it directly, so "/storage/emulated/0" shows storage > emulated > 0.
            if(i > 1)
            {
                ImageView right = new ImageView(activity);
                right.setImageResource(R.drawable.lxfm_ic_nav_right_w);
                folderRow.addView(right, FileUtils.dpToPx(30), FileUtils.dpToPx(30));
            }
            folderRow.addView(folderName, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        activity.breadcrumbScroll.addView(folderRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Posted so the scroll runs after the new row is laid out, keeping the deepest segment in
        // view.
        activity.breadcrumbScroll.post(new Runnable()
        {
            @Override
            public void run()
            {
                activity.breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Builds one list entry from a file. The fields are filled as follows. name holds the name
     * and modifiedTime the modification time. sizeText holds the formatted length, or the child
     * count for folders. length holds the byte length, or the child count. isDirectory is set for
     * directories.
     */
    public static FileInfo newFileItem(FileqwertFolderActivityQw activity, File file)
    {
        File item = file;
        // Each call takes the next value of the static counter as the entry's id.
        FileInfo fileItem = new FileInfo(FileqwertFolderActivityQw.counter += 1);
        fileItem.file = file;
        fileItem.name = item.getName();
        fileItem.modifiedTime = item.lastModified();
        fileItem.dateText = formatDate(fileItem.modifiedTime);
        if(item.isFile())
        {
            String type = getMimeType(fileItem.name);
            // length is assigned inside the call, so the byte count and its formatted text come
            // from a single length() read.
            fileItem.sizeText = Formatter.formatFileSize(activity, fileItem.length = item.length());
            // Only video, audio, image and APK types get the thumbnail flag. Everything else,
            // including names with no known type, keeps the default.
            fileItem.hasThumbnail = type != null && (type.startsWith("video") || type.startsWith("audio") || type.startsWith("image") ||
                    type.endsWith("/vnd.android.package-archive"));
            if(fileItem.hasThumbnail)
            {
                // The key is the lower-cased name's hash plus the size; for example, Clip.MP4 of
                // 1048576 bytes gives "<hash of clip.mp4>_1048576". A renamed or resized file
                // therefore misses its saved duration.
                fileItem.cacheName = cacheKey(fileItem.name, fileItem.length);
                if(type.startsWith("audio") || type.startsWith("video"))
                {
                    fileItem.isMedia = true;
                    String savedDuration = FileqwertFolderActivityQw.savedDurations.get(fileItem.cacheName);
                    if(savedDuration != null)
                    {
                        fileItem.duration = savedDuration;
                        // A saved duration ending in a space clears hasThumbnail for this entry.
                        if(savedDuration.endsWith(" "))
                        {
                            fileItem.hasThumbnail = false;
                        }
                    }
                }
            }
            if(type != null)
            {
                // The checks run in order. "application/pdf" gets the PDF icon, "application/zip"
                // the archive icon, and the APK type its own icon, all before the generic
                // "application" branch. Any other type keeps the default icons.
                if(type.startsWith("video"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_video_w;
                    fileItem.placeholderRes = R.drawable.lxfm_video_bg;
                    fileItem.badgeRes = R.drawable.lxfm_ic_video_thumb_w;
                }
                else if(type.startsWith("audio"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_music_w;
                    fileItem.placeholderRes = R.drawable.lxfm_music_bg;
                    fileItem.badgeRes = R.drawable.lxfm_ic_music_thumb_w;
                }
                else if(type.startsWith("image"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_image_w;
                    fileItem.placeholderRes = R.drawable.lxfm_image_bg;
                    fileItem.thumbType = 1;
                }
                else if(type.endsWith("pdf"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_pdf_w;
                    fileItem.placeholderRes = R.drawable.lxfm_pdf_bg;
                }
                else if(type.startsWith("text"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_text_w;
                    fileItem.placeholderRes = R.drawable.lxfm_text_bg;
                }
                else if(type.endsWith("/zip") || type.endsWith("compressed"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_zip_w;
                    fileItem.placeholderRes = R.drawable.lxfm_zip_bg;
                }
                else if(type.endsWith("/vnd.android.package-archive"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_apk_w;
                    fileItem.badgeRes = R.drawable.lxfm_ic_apk_w;
                    fileItem.placeholderRes = R.drawable.lxfm_apk_bg;
                    fileItem.thumbType = 4;
                }
                else if(type.startsWith("application"))
                {
                    fileItem.iconRes = R.drawable.lxfm_ic_software_w;
                    fileItem.placeholderRes = R.drawable.lxfm_software_bg;
                }
            }
        }
        else if(item.isDirectory())
        {
            fileItem.isDirectory = true;
            fileItem.iconRes = R.drawable.lxfm_ic_folder_w;
            fileItem.placeholderRes = R.drawable.lxfm_folder_bg;
            // listFiles returns null for an unreadable folder, which counts as zero children. Only
            // counts above 1 get the plural: 1 gives "1 item", 0 gives "0 item", 3 gives "3
            // items".
            File[] children = item.listFiles();
            int count = children != null ? children.length : 0;
            fileItem.sizeText = count + " item" + (count > 1 ? "s" : "");
            // For folders, length holds the child count, so sorting by size ranks folders by how
            // many entries they have.
            fileItem.length = children != null ? children.length : 0;
        }
        // A path that is neither a file nor a directory, such as one removed in the meantime,
        // returns with only the name, modification time and date set.
        return fileItem;
    }

    /**
     * Appends "<|>Key=Value" pairs to formatted in a fixed order. First come type-specific pairs:
     * Content and Size for folders, Screen for images, App and Version for APKs, or media tags for
     * audio and video. Then Type, Size for files only, Added and Storage follow. A folder triggers
     * a full recursive scan of its tree, so this can take long on large trees.
     */
    public static String describeFile(String formatted, FileAdapter adapter, FileInfo item)
    {
        boolean showDuration = false, isVideo = false;
        String result = formatted, type = FileUtils.getMimeType(item.name);
        if(item.isDirectory)
        {
            // Counts folders, files and total size, but keeps no file list.
            ScanResult scan = new ScanResult(true, true, true, false);
            FileListUtils.listFilesRecursive(item.file, null, scan);
            result += "<|>Content=" + scan.fileCount + " file" + (scan.fileCount > 1 ? "s" : "")
                    + ", " + scan.folderCount + " folder" + (scan.folderCount > 1 ? "s" : "");
            result += "<|>Size=" + Formatter.formatFileSize(adapter.activity, scan.totalSize);
        }
        else if(type != null)
        {
            if(type.startsWith("image"))
            {
                String imgSize = FileUtils.getImageSize(item.file);
                // An image that cannot be decoded reports "0x0".
                result += "<|>Screen=" + (imgSize != null ? imgSize : "0x0");
            }
            else if(type.startsWith("audio"))
            {
                showDuration = true;
            }
            else if(type.startsWith("video"))
            {
                isVideo = true;
            }
            else if(FileUtils.endsWith(item.name, ".apk", true))
            {
                // APK info is only tried when the type is not image, audio or video and the name
                // ends in .apk, in any case.
                Context context = adapter.activity;
                ArrayList<Object> appInfo = new ArrayList<>(3);
                PackageManager packageManager = context.getPackageManager();
                try
                {
                    // For an archive that cannot be parsed the result is null, and reading
                    // applicationInfo throws. The catch then leaves fewer than three values.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(item.file.getAbsolutePath(), 0);
                    CharSequence appLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    String versionName = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;
                    appInfo.add(appLabel);
                    appInfo.add(versionName);
                    appInfo.add(versionCode);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                // Unreadable archives give no app info
                if(appInfo.size() == 3)
                {
                    result += "<|>App=" + appInfo.get(0) + "<|>Version=" + appInfo.get(1) + ", " + appInfo.get(2);
                }
            }
        }
        // Audio adds its title, artist and album tags, and video adds its frame size. Both also
        // add the saved duration when one exists.
        if(showDuration || isVideo)
        {
            result = FileUtils.appendMediaMetadata(result, item.duration, item.file, isVideo);
        }
        if(type != null)
        {
            result += "<|>Type=" + type;
        }
        // Folders already added their Size from the recursive scan, so sizeText, which holds their
        // item count, is skipped.
        if(!item.isDirectory)
        {
            if(item.sizeText != null)
            {
                result += "<|>Size=" + item.sizeText;
            }
        }
        if(item.dateText != null)
        {
            result += "<|>Added=" + item.dateText;
        }
        // getParent is the folder that holds the item.
        result += "<|>Storage=" + item.file.getParent();
        return result;
    }

    /**
     * A null name gives a null key. Case is folded before hashing, so "Song.MP3" and "song.mp3" of
     * the same length share a key.
     */
    public static String cacheKey(String name, long length)
    {
        return name != null ? name.toLowerCase().hashCode() + "_" + length : null;
    }

    /**
     * Opens the file with MediaMetadataRetriever. It appends either the video frame size
     * (appendImageSize true) or whichever of the title, artist and album tags exist, then the
     * duration if one was given. If the file cannot be opened, result comes back unchanged,
     * without even the duration.
     */
    public static String appendMediaMetadata(String result, String duration, File file, boolean appendImageSize)
    {
        android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
        try
        {
            // setDataSource throws for files it cannot open. Both catch clauses release the
            // retriever and null it, which skips all appending below.
            mmr.setDataSource(file.getAbsolutePath());
        }
        catch(IllegalArgumentException ex)
        {
            ex.printStackTrace();
            try
            {
                mmr.release();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            mmr = null;
        }
        catch(RuntimeException r)
        {
            r.printStackTrace();
            try
            {
                mmr.release();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            mmr = null;
        }
        if(mmr != null)
        {
            if(appendImageSize)
            {
                String width = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // A missing width or height tag reports "0x0", the same fallback describeFile uses
                // for images.
                String imgSize = (width != null && height != null ?
                        width + "x" + height : "0x0");
                result += "<|>Screen=" + imgSize;
            }
            else
            {
                String title = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM);
                if(title != null)
                {
                    result += "<|>Song=" + title;
                }
                if(artist != null)
                {
                    result += "<|>Artist=" + artist;
                }
                if(album != null)
                {
                    result += "<|>Album=" + album;
                }
            }
            if(duration != null)
            {
                result += "<|>Duration=" + duration;
            }
            // The retriever is released on the success path too, once all tags have been read.
            try
            {
                mmr.release();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * shareOrOpen true sends the file through a chooser; false opens it. openAs overrides the type
     * guessed from the name. The file goes out as a FileProvider content URI with a read grant.
     */
    public static void openOrShare(Context context, File file, boolean shareOrOpen, View view, String openAs)
    {
        Uri uri = FileProvider.getUriForFile(context, "brivelin.app.lee", file);
        String mime = openAs != null ? openAs : FileUtils.getMimeType(file.getName());
        if(shareOrOpen)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if(mime != null)
            {
                shareIntent.setType(mime);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "Send to"));
        }
        else
        {
            // With no known type and an anchor view, the user picks a type from a popup. The
            // choice calls back into openOrShare with openAs set, which then takes the open
            // branch. Without a view, the intent goes out with a null type.
            if(mime == null && view != null)
            {
                final Context ctx = context;
                PopupMenu popup = new PopupMenu(ctx, view);
                popup.getMenuInflater().inflate(R.menu.fileqwert_open_as_qw, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        String mime;
                        switch(item.getItemId())
                        {
                            case R.id.lxfm_fol_act_open_audio:
                                mime = "audio/*";
                                break;
                            case R.id.lxfm_fol_act_open_image:
                                mime = "image/*";
                                break;
                            case R.id.lxfm_fol_act_open_video:
                                mime = "video/*";
                                break;
                            default:
                                mime = "text/*";
                                break;
                        }
                        FileUtils.openOrShare(ctx, file, shareOrOpen, view, mime);
                        return true;
                    }
                });
                popup.show();
            }
            else
            {
                Intent openIntent;
                boolean isApk = mime != null && FileUtils.endsWith(file.getName(), ".apk", true);
                if(isApk && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    openIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    openIntent.setData(uri);
                }
                else
                {
                    openIntent = new Intent(Intent.ACTION_VIEW);
                    if(isApk)
                    {
                        openIntent.setDataAndType(Uri.fromFile(file), mime);
                    }
                    else
                    {
                        openIntent.setDataAndType(uri, mime);
                    }
                }
                // NEW_TASK lets the start work from a context that is not an activity.
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Checking for a handler first means a missing one shows an alert instead of the
                // start call throwing.
                if(openIntent.resolveActivity(context.getPackageManager()) != null)
                {
                    context.startActivity(openIntent);
                }
                else
                {
                    FileUtils.showAlert(context, null, "No application found that can open this type of file");
                }
            }
        }
    }

    /**
     * Lists one folder as FileInfo entries. Unreadable entries are skipped, and so are dot-named
     * ones unless showHidden is non-zero. A sortPos of -1 keeps the order listFiles returned. A
     * missing folder, or one listFiles cannot read, gives an empty list.
     */
    public static ArrayList<FileInfo> listDirectory(FileqwertFolderActivityQw activity, String path, int sortPos)
    {
        ArrayList<FileInfo> fileItems = new ArrayList<>();
        ArrayList<FileInfo> folderItems = new ArrayList<>();
        File folder = new File(path);
        if(folder.exists())
        {
            File[] files = folder.listFiles();
            if(files != null)
            {
                for(File item : files)
                {
                    boolean canRead = item.canRead();
                    if(canRead && (FileqwertFolderActivityQw.showHidden != 0 || !item.getName().startsWith(".")))
                    {
                        FileInfo fileInfo = newFileItem(activity, item);
                        if(fileInfo.isDirectory)
                        {
                            folderItems.add(fileInfo);
                        }
                        else
                        {
                            fileItems.add(fileInfo);
                        }
                    }
                }
                if(sortPos != -1)
                {
                    sortItems(fileItems, sortPos);
                    sortItems(folderItems, sortPos);
                }
            }
        }
        // Files are appended after folders, so folders always come first.
        folderItems.addAll(fileItems);
        return folderItems;
    }

    /**
     * Same filtering, grouping and sorting as listDirectory, but over a given list, which also
     * drops files that no longer exist. FolderLoader passes getStorageRoots here with -1, keeping
     * the volume order.
     */
    public static ArrayList<FileInfo> buildFileItems(FileqwertFolderActivityQw activity, ArrayList<File> files, int sortPos)
    {
        ArrayList<FileInfo> fileItems = new ArrayList<>();
        ArrayList<FileInfo> folderItems = new ArrayList<>();
        for(File item : files)
        {
            if(item.exists() && item.canRead() && (FileqwertFolderActivityQw.showHidden != 0 || !item.getName().startsWith(".")))
            {
                FileInfo fileInfo = newFileItem(activity, item);
                if(fileInfo.isDirectory)
                {
                    folderItems.add(fileInfo);
                }
                else
                {
                    fileItems.add(fileInfo);
                }
            }
        }
        if(sortPos != -1)
        {
            sortItems(fileItems, sortPos);
            sortItems(folderItems, sortPos);
        }
        folderItems.addAll(fileItems);
        return folderItems;
    }

    /**
     * Reads only the image header through inJustDecodeBounds, so no pixels are allocated. A file
     * BitmapFactory cannot decode leaves non-positive bounds and returns null; otherwise the
     * result is, for example, "1920x1080".
     */
    public static String getImageSize(File file)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int imageWidth = options.outWidth, imageHeight = options.outHeight;
        return imageWidth > 0 && imageHeight > 0 ? imageWidth + "x" + imageHeight : null;
    }

    /**
     * Maps the text from the last dot on, lower-cased, to a MIME type. Five extensions are fixed
     * here, and the rest go to MimeTypeMap, whose answer is lower-cased too. For example,
     * "Clip.MKV" gives ".mkv" and then "video/x-matroska". A null name, or one with no dot, gives
     * null.
     */
    public static String getMimeType(String fileName)
    {
        String type = null;
        if(fileName == null)
        {
            return null;
        }
        int dot = fileName.lastIndexOf(".");
        String extension = dot != -1 ? fileName.substring(dot) : null;
        if(extension != null)
        {
            switch(extension = extension.toLowerCase())
            {
                case(".mkv"):
                    type = "video/x-matroska";
                    break;
                case(".opus"):
                    type = "audio/ogg";
                    break;
                case(".weba"):
                    type = "audio/webm";
                    break;
                case(".webm"):
                    type = "video/webm";
                    break;
                case(".webp"):
                    type = "image/webp";
                    break;
                default:
                    // Drops the leading dot, since MimeTypeMap takes the bare extension.
                    String ex = extension.substring(1);
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ex);
                    if(type != null)
                    {
                        type = type.toLowerCase();
                    }
                    break;
            }
        }
        return type;
    }

    /**
     * Returns the volume roots to list, internal storage first, and sets sdcardPath, rootPath,
     * storageRoots and safRoots on the way. Internal storage is marked with a hidden placeholder
     * file. Each app-specific external folder is then cut back to its volume root and kept unless
     * that root holds the placeholder. For example,
     * "/storage/emulated/0/Android/data/<package>/files" becomes "/storage/emulated/0", which is
     * skipped as internal, while "/storage/sdcard1/Android/data/<package>/files" becomes
     * "/storage/sdcard1" and is added.
     */
    public static ArrayList<File> getStorageRoots(Context ctx)
    {
        ArrayList<File> roots = new ArrayList<>();
        // A placeholder file marks the internal storage so it is not listed twice
        File internalStorage = new File(FileqwertFolderActivityQw.sdcardPath), phStorage = new File(internalStorage, ".internal_storage_ph");
        if(!phStorage.exists())
        {
            try
            {
                // If the placeholder cannot be created under sdcardPath, that path is replaced
                // below by the platform's external storage directory.
                if(!phStorage.createNewFile())
                {
                    internalStorage = null;
                }
            }
            catch(IOException ioex)
            {
                ioex.printStackTrace();
                internalStorage = null;
            }
        }
        if(internalStorage == null)
        {
            // The fallback also rewrites the shared sdcardPath, so the comparison further down
            // sees the same root.
            internalStorage = Environment.getExternalStorageDirectory();
            FileqwertFolderActivityQw.sdcardPath = internalStorage.getAbsolutePath();
            phStorage = new File(internalStorage, ".internal_storage_ph");
            if(!phStorage.exists())
            {
                try
                {
                    phStorage.createNewFile();
                }
                catch(IOException ioex)
                {
                    ioex.printStackTrace();
                }
            }
        }
        roots.add(internalStorage);

        File[] files = ContextCompat.getExternalFilesDirs(ctx, null);
        // "(?i)" and the trailing ".*" make the match case-insensitive and strip everything from
        // the app folder on, leaving the volume root.
        String packageSuffix = "(?i)" + Pattern.quote("/Android/data/brivelin.app.lee") + ".*";
        for(File top : files)
        {
            // getExternalFilesDirs can return null entries for volumes that are not available.
            if(top != null && top.canRead())
            {
                String abs = top.getAbsolutePath();
                abs = abs.replaceFirst(packageSuffix, "");
                top = new File(abs);
                phStorage = new File(top, ".internal_storage_ph");
                if(!phStorage.exists())
                {
                    roots.add(top);
                }
            }
        }

        // rootPath is set only once: from ANDROID_STORAGE if that is defined, otherwise
        // "/storage".
        if(FileqwertFolderActivityQw.rootPath == null && (FileqwertFolderActivityQw.rootPath = System.getenv("ANDROID_STORAGE")) == null)
        {
            FileqwertFolderActivityQw.rootPath = "/storage";
        }

        // The platform's external storage becomes an extra last entry only when it differs from
        // sdcardPath.
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(externalStorage.equals(FileqwertFolderActivityQw.sdcardPath))
        {
            externalStorage = null;
        }

        int size = roots.size();
        // storageRoots holds the parent of each root, for example "/storage/emulated" for
        // "/storage/emulated/0" and "/storage" for "/storage/sdcard1", with the extra entry last.
        FileqwertFolderActivityQw.storageRoots = new String[externalStorage != null ? (size + 1) : size];
        for(int i = 0; i < size; i++)
        {
            FileqwertFolderActivityQw.storageRoots[i] = roots.get(i).getParent();
        }
        if(externalStorage != null)
        {
            FileqwertFolderActivityQw.storageRoots[FileqwertFolderActivityQw.storageRoots.length - 1] = new File(externalStorage).getParent();
        }

        // safRoots has the same length and order as storageRoots but holds the roots themselves.
        // Breadcrumb clicks use it to keep navigation inside a volume.
        SafPermissions.safRoots = new String[FileqwertFolderActivityQw.storageRoots.length];
        for(int i = 0; i < size; i++)
        {
            SafPermissions.safRoots[i] = roots.get(i).getAbsolutePath();
        }
        if(externalStorage != null)
        {
            SafPermissions.safRoots[SafPermissions.safRoots.length - 1] = externalStorage;
        }

        return roots;
    }

    /**
     * Turns milliseconds into a clock string, dropping the sub-second part; the loop peels off
     * hours, then minutes, then formats the rest. 45000 gives "0:45". 125000 gives "02:05",
     * because minutes are always padded. 3723000 is 3723 s, which is 1 hour leaving 123 s, then 2
     * minutes leaving 3 s, so "1:02:03". 3605000 has no minutes left after the hour and gives
     * "1:00:05".
     */
    public static String formatDuration(long duration)
    {
        duration = duration / 1000;
        String time = "", hours = "", minutes = "";
        while(true)
        {
            if(duration > 59)
            {
                if(duration > 3599)
                {
                    long h = duration / 3600;
                    hours = h + ":";
                    duration = duration % 3600;
                }
                else
                {
                    long m = duration / 60;
                    minutes = ((m < 10 ? "0" : "") + m + ":");
                    duration = duration % 60;
                }
            }
            else
            {
                time = (hours + (minutes.equals("")
                        ? ((hours.equals("") ? "0" : "00") + ":") : minutes) + (duration < 10 ? "0" : "") + duration);
                break;
            }
        }
        return time;
    }

    /**
     * Shows content as a list through InfoListAdapter, under title, with a Dismiss button that
     * cancels the dialog.
     */
    public static void showInfoDialog(Context ctx, String title, String content)
    {
        View view = LayoutInflater.from(ctx).inflate(R.layout.fileqwert_info_dia_qw, null);
        ((TextView) view.findViewById(R.id.lxfm_info_title)).setText(title);
        ((ListView) view.findViewById(R.id.lxfm_fol_act_info_lv)).setAdapter(new InfoListAdapter(content, 1));
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        final AlertDialog alertDialog = builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Sorts the list in place and returns it. 0 sorts by modifiedTime, newest first. 1 sorts
     * by name, ignoring case. 2 sorts by length, largest first. Any other value leaves the
     * elements equal, and the stable sort keeps their order.
     */
    public static ArrayList<FileInfo> sortItems(ArrayList<FileInfo> arraylist, final int sortPos)
    {
        // Collections.sort is stable, so equal times or sizes keep their incoming order.
        Collections.sort(arraylist, new Comparator()
        {
            @Override
            public int compare(Object obj1, Object obj2)
            {
                FileInfo fi1 = (FileInfo) obj1;
                FileInfo fi2 = (FileInfo) obj2;
                // By date modified, newest first
                if(sortPos == 0)
                {
                    if(fi1.modifiedTime == fi2.modifiedTime)
                    {
                        return 0;
                    }
                    if(fi1.modifiedTime < fi2.modifiedTime)
                    {
                        return 1;
                    }
                    return -1;
                }
                // By name
                else if(sortPos == 1)
                {
                    return fi1.name.compareToIgnoreCase(fi2.name);
                }
                // By size, largest first
                else if(sortPos == 2)
                {
                    if(fi1.length == fi2.length)
                    {
                        return 0;
                    }
                    if(fi1.length < fi2.length)
                    {
                        return 1;
                    }
                    return -1;
                }
                return 0;
            }
        });
        return arraylist;
    }

    /**
     * Formats as a two-digit day, short month name, year and 24-hour time, in the default locale
     * and time zone. A new formatter per call means no instance is shared between the background
     * threads that build entries.
     */
    public static String formatDate(long timemillis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timemillis);
        Date date = c.getTime();
        return new java.text.SimpleDateFormat("dd MMM yyyy, HH:mm").format(date);
    }

    // a value of -1 reads the stored value, any other value is stored
    public static int intPref(Context context, String key, int i)
    {
        SharedPreferences.Editor edit;
        // Keys are stored with the preferences file name as a prefix. Since -1 is both the read
        // request and the "absent" answer, -1 itself can never be stored.
        SharedPreferences prefs = context.getSharedPreferences("com.example.files", Context.MODE_PRIVATE);
        if (i != -1)
        {
            edit = prefs.edit();
            edit.putInt("com.example.files" + key, i);
            // apply writes asynchronously; the -1 returned here only signals that a write was
            // issued.
            edit.apply();
            return -1;
        }
        return prefs.getInt("com.example.files" + key, -1);
    }

    // null reads the stored value, "_remove" deletes it, any other value is stored
    public static String stringPref(Context context, String key, String value)
    {
        SharedPreferences.Editor edit;
        // Uses the same prefixed keys as intPref. Writes and removals return null.
        SharedPreferences prefs = context.getSharedPreferences("com.example.files", Context.MODE_PRIVATE);
        String result = null;
        if (value != null)
        {
            edit = prefs.edit();
            if (value.equals("_remove"))
                edit.remove("com.example.files" + key);
            else
                edit.putString("com.example.files" + key, value);
            edit.apply();
        }
        else
            result = prefs.getString("com.example.files" + key, null);
        return result;
    }

    /**
     * Uses the system display density rather than a context's, and truncates: 30 dp at density
     * 2.75 is 82.5, giving 82 px.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int)(dp * displayMetrics.density);
    }

    /**
     * Builds a regex that must match the whole value: any prefix, then the suffix quoted so
     * characters such as the dot are literal. For example, endsWith("App.APK", ".apk", true)
     * matches through "(?i)".
     */
    public static boolean endsWith(String value, String suffix, boolean ignoreCase)
    {
        String pattern = new StringBuilder(".*").append(Pattern.quote(suffix)).toString();
        if (ignoreCase)
            pattern = "(?i)".concat(pattern);
        return value.matches(pattern);
    }

    /**
     * A null title falls back to "Alert", and the single OK button dismisses the dialog.
     */
    public static void showAlert(Context con, String title, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(con)
            .setTitle(title == null ? "Alert" : title).setMessage(msg);
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int i)
                {
                    dialog.dismiss();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Mirrors endsWith: the quoted prefix followed by anything, matched against the whole value,
     * with "(?i)" added to ignore case.
     */
    public static boolean startsWith(String value, String prefix, boolean ignoreCase)
    {
        String pattern = Pattern.quote(prefix) + ".*";
        if (ignoreCase)
            pattern = "(?i)".concat(pattern);
        return value.matches(pattern);
    }
}
