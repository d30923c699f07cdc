package brivelin.app.lee.fileqwert;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import app.filebrowser.FileInfo;
import app.filebrowser.FileUtils;

/**
 * Debounced name search over an already listed folder. It yields null when the query went stale
 * during the wait; otherwise it yields up to 100 matching entries.
 */
public class FileSearchTask extends AsyncTask<Void, Void, ArrayList<FileInfo>> {
    public final FileqwertFolderActivitySearchQw searchActivity;
    public final String query;
    public final FileqwertFolderActivityQw.FolderState folderState;

    public FileSearchTask(FileqwertFolderActivitySearchQw searchActivity, String query,
                          FileqwertFolderActivityQw.FolderState folderState) {
        this.searchActivity = searchActivity;
        this.query = query;
        this.folderState = folderState;
    }

    @Override
    public ArrayList<FileInfo> doInBackground(Void... voids) {
        // run on background thread
        ArrayList<FileInfo> fileItems = null;
        try {
            // The 800 ms pause lets a newer keystroke replace searchText. A query that is no
            // longer current then skips the whole scan.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            // set this to null as someone interrupted the background thread
            searchActivity.searchText = null;
        }
        // only search if the query is still the current search text
        if (query.equals(searchActivity.searchText)) {
            // try searching for the specific name
            ArrayList<File> files = new ArrayList<>();
            ArrayList<File> fileEntries;

            // searchToken -1 selects matchedFiles, which FileSortTask builds from startPath. Any
            // other value uses folderState.searchResults.
            if (searchActivity.searchToken != -1) {
                // use the search results from FolderState
                fileEntries = folderState.searchResults;
            } else {
                // use the local matchedFiles list
                fileEntries = searchActivity.matchedFiles;
            }
            // locate files with the name containing the specific query, until a max of 100 is reached
            if (fileEntries != null) {
                for (File file : fileEntries) {
                    if ((file.exists()) && (file.canRead())) {
                        // Only the file name is lowercased, so the query must already be lowercase
                        // to match.
                        if (file.getName().toLowerCase().contains(query)) {
                            files.add(file);
                            // The scan stops at the 100th match, so the list order decides which
                            // entries are kept.
                            if (files.size() >= 100) { // stop at 100 matches
                                break;
                            }
                        }
                    }
                }
            }
            fileItems = FileUtils.buildFileItems(searchActivity, files, -1);
        }
        // A null result makes onPostExecute leave the current list and spinner as they are.
        return fileItems;
    }

    // Called once the background thread completes its work
    @Override
    public void onPostExecute(ArrayList<FileInfo> result) {
        super.onPostExecute(result);
        // see if the activity is finishing
        if (!searchActivity.isFinishing()) {

            // check whether there is some content to show and the search text is correct
            if ((result != null) && (query.equals(searchActivity.searchText))) {

                // fill in the list
                searchActivity.fileAdapter.setItems(result);
                searchActivity.fileAdapter.notifyDataSetChanged();

                // hide spinning progress bar
                searchActivity.loadProgress.setVisibility(View.GONE);
            }
        }
    }
}
