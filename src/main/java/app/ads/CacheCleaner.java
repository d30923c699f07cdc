/*
 * Measures or deletes the app's cache, covering the internal cache directory and the external
 * Android/data cache folder for the app's package. The work runs on a background thread, and the
 * result is reported in the cache dialog. Mode 1 adds up both folders' sizes and shows the total
 * in the dialog's text. Mode 2 deletes both folders, dismisses the dialog and opens a success or
 * error dialog. Mode 2's success text reuses the size string that mode 1 stored in the view's tag,
 * so mode 1 has to run first for that text to hold a size.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.filebrowser.FileListUtils;
import app.filebrowser.FileOps;
import app.filebrowser.ScanResult;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CacheCleaner {
    public static void runCleanup(final AlertDialog dialog, final View view, final int mode) {
        final android.content.Context context = dialog.getContext();

        final LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.cache_prog);
        final TextView cacheText = (TextView) view.findViewById(R.id.cache_text);

        // A manual clean hides the size text and shows the progress view while deletion runs.
        if (mode == 2) {//manual click
            cacheText.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.cache_prog_text)).setText("Cleaning up...");
            progressLayout.setVisibility(View.VISIBLE);
        }

        // The thread-pool executor lets the scan or deletion run alongside other AsyncTasks
        // instead of waiting in the default serial queue.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String errorMsg = null;
                File dir = context.getCacheDir();
                File dir2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/brivelin.app.lee/cache");
                if (mode == 1) { //it is just for calculating the cache size to be deleted
                    String sizeStr = null;
                    long size = 0;

                    // Both folders' totals are summed before formatting, so one string covers
                    // both; a missing external folder adds nothing.
                    if (dir != null) {
                        ScanResult scanResult = new ScanResult(false, false, true, false);
                        FileListUtils.listFilesRecursive(dir, null, scanResult);
                        size = scanResult.totalSize;
                    }
                    if (dir2.exists()) {
                        ScanResult res = new ScanResult(false, false, true, false);
                        FileListUtils.listFilesRecursive(dir2, null, res);
                        size += res.totalSize;
                    }

                    sizeStr = Formatter.formatFileSize(context, size);
                    view.setTag(sizeStr);//keep a local copy of the calculated cache size instead of re-calculating it every time
                    return sizeStr;
                } else if (mode == 2) {
                    // The internal cache's error is reported first, else the external folder's.
                    if (dir != null) errorMsg = deleteFolder(dir);
                    String externalError = dir2.exists() ? deleteFolder(dir2) : null;
                    if (errorMsg == null) errorMsg = externalError;
                    return errorMsg;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (mode == 1) {
                    progressLayout.setVisibility(View.GONE);
                    cacheText.setText(result + " of space can be freed up");//Caution: the result here will be in format "16 MB"
                    cacheText.setVisibility(View.VISIBLE);
                } else {
                    dialog.dismiss();
                    if (result == null) {
                        String size = (String) view.getTag();//the previously computed cache size, no need to re-calculate it
                        DialogHelper.showCustomTextDialog(context, "SUCCESS", size + " of space successfully freed.");
                    } else {
                        DialogHelper.showCustomTextDialog(context, "ERROR", result);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Deletes a folder tree and returns the error message that stopped it, or null when every
     * delete returned null. The folder list is walked last-to-first, so folders listed after their
     * parents are emptied and removed before those parents. Inside each folder only plain files
     * are deleted here; subfolders are handled by their own entries in the list.
     */
    public static String deleteFolder(File dir) {
        String errorMsg = null;
        ArrayList<File> dirList = new ArrayList<>();
        FileListUtils.listFilesRecursive(dir, dirList, null);
        Collections.reverse(dirList);

        for (File cacheDir : dirList) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File cacheFile : files) {
                    if (cacheFile != null && !cacheFile.isDirectory())
                        errorMsg = FileOps.deleteFile(cacheFile);
                }
            }
            // The folder itself is deleted only while errorMsg is still null, and the loop stops
            // at the first folder that leaves an error.
            if (errorMsg == null) errorMsg = FileOps.deleteFile(cacheDir);
            if (errorMsg != null) break;
        }
        return errorMsg;
    }
}
