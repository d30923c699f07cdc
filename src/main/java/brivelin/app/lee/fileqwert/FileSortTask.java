/*
 * Prepares, on a background thread, the file list that the search activity filters. If the folder
 * state already holds search results, they are sorted in place. Otherwise the directory at the
 * activity's start path is listed into the activity's matchedFiles, and that list is sorted. On
 * the main thread afterwards, unless the activity is finishing, the progress bar is hidden and
 * searchStarted is set, including after a failed listing.
 */
package brivelin.app.lee.fileqwert;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.filebrowser.FileNameLengthComparator;

public class FileSortTask extends AsyncTask<Void, Void, Void> {
    public final FileqwertFolderActivityQw.FolderState folderState;
    public final FileqwertFolderActivitySearchQw searchActivity;

    public FileSortTask(FileqwertFolderActivityQw.FolderState folderState,
                        FileqwertFolderActivitySearchQw searchActivity) {
        this.folderState = folderState;
        this.searchActivity = searchActivity;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // list and sort the files in the background
        ArrayList<File> fileEntries = folderState.searchResults;
        // Sorting here reorders the folder state's own list in place, so any other reader of
        // searchResults sees the new order.
        if (fileEntries != null) {
            Collections.sort(fileEntries, new FileNameLengthComparator(this));
        } else {
            File directory = new File(searchActivity.startPath);
            // A missing or unreadable start directory leaves matchedFiles untouched, but
            // onPostExecute still runs and still marks the search as started.
            if ((!directory.exists()) || (!directory.canRead())) {
                return null;
            }
            // get a list of all files in the directory
            File[] fileArray = directory.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (fileArray == null) {
                return null;
            }
            // The array is wrapped in a new ArrayList, so the field holds its own resizable list
            // rather than a fixed-size view over the array.
            searchActivity.matchedFiles = new ArrayList<>(Arrays.asList(fileArray));

            Collections.sort(searchActivity.matchedFiles, new FileNameLengthComparator(this));
        }
        return null;
    }

    // Called once the background thread completes its work
    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // see if activity is dead
        if (!searchActivity.isFinishing()) {

            // main list has finished loading
            searchActivity.loadProgress.setVisibility(View.GONE);
            searchActivity.searchStarted = true;
        }
    }
}
