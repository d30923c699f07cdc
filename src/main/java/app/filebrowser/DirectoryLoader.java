/*
 * Loads a folder listing for a FileFolderDialog off the UI thread and applies it only if the
 * dialog still shows the target folder. With a non-null path it saves the old folder's scroll
 * state, sets the new path as pathView's tag, and lists either the storage roots or the
 * subfolders. It then tries to reselect the entry remembered in lastPaths. With a null path it
 * re-sorts the current files and keeps the selected file selected. onPostExecute restores the
 * target folder's saved scroll state or scrolls to the top.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class DirectoryLoader {
    public static void loadDirectory(final FileFolderDialog browser, final String path, final String parent, final int order) {
        browser.recycler.stopScroll();
        if (path != null) {
            String previousPath = browser.getCurrentPath();
            // The scroll state of the folder being left is stored before switching, so a later
            // visit can restore it in onPostExecute.
            browser.adapter.scrollStates.put(previousPath, browser.recycler.getLayoutManager().onSaveInstanceState());
        }
        if (path != null) {
            // set new path here
            browser.pathView.setTag(path);
        }
        new AsyncTask<Void, Void, ArrayList<File>>() {
            // Evaluated when the task is created on the calling thread, so later navigation
            // doesn't change which key lastPaths and scrollStates use.
            String currentPath = browser.getCurrentPath();
            int foundIndex = -1;

            @Override
            public ArrayList<File> doInBackground(Void... voids) {
                ArrayList<File> fileList;
                if (order != -1) {
                    FileUtils.intPref(browser.context, "dir_order_key", order);
                }
                if (path != null) {
                    if (path.equals(FileqwertFolderActivityQw.rootPath)) {
                        fileList = FileUtils.getStorageRoots(browser.context);
                    } else {
                        fileList = FileFolderDialog.listSubfolders(path, browser.excluded, order);
                    }
                    String entry = browser.adapter.lastPaths.get(currentPath);
                    if (entry != null) {
                        // An entry has the form path<|ph|>index; for example,
                        // "/sdcard/Music<|ph|>3" gives the path /sdcard/Music and the index 3.
                        String[] parts = entry.split(Pattern.quote("<|ph|>"));
                        String storedPath = parts[0];
                        int index = Integer.valueOf(parts[1]);
                        // The saved index counts only if the list still holds the same file there;
                        // if position 3 now holds another file, nothing is selected.
                        if (index < fileList.size() && fileList.get(index).getPath().equals(storedPath)) {
                            // index file was found at last position, reposition list here
                            foundIndex = index;
                        }
                    }
                } else {
                    // sort current
                    fileList = new ArrayList<>(browser.adapter.files);
                    Collections.sort(fileList, new FileComparator(order));
                    // The bounds check keeps the lookup into the old list in range; the selected
                    // file is then found by path in the sorted copy.
                    if (browser.adapter.selectedPosition != -1 && browser.adapter.selectedPosition < browser.adapter.itemCount) {
                        // reselect previous, fix position if necessary
                        String selectedPath = browser.adapter.files.get(browser.adapter.selectedPosition).getPath();
                        for (int i = 0, l = fileList.size(); i < l; i++) {
                            if (selectedPath.equals(fileList.get(i).getPath())) {
                                foundIndex = i;
                                break;
                            }
                        }
                    }
                }
                // A stale or absent entry is dropped so later loads stop trying it; in sort mode
                // this also happens when no selected file is matched.
                if (foundIndex == -1) { // index not found, remove last position
                    browser.adapter.lastPaths.remove(currentPath);
                }
                return fileList;
            }

            @Override
            public void onPostExecute(ArrayList<File> files) {
                super.onPostExecute(files);
                // check if adapter view is in target path
                boolean isCurrentPath = path != null ? browser.getCurrentPath().equals(path) : browser.getCurrentPath().equals(parent);
                if (isCurrentPath) {
                    browser.adapter.setFiles(files);
                    if (foundIndex != -1) { // select a file automatically
                        browser.adapter.selectedPosition = foundIndex;
                    }
                    browser.adapter.notifyDataSetChanged();
                    if (path != null) {
                        browser.pathView.setText(path);
                        // position list to restored position
                        LinearLayoutManager layoutManager = (LinearLayoutManager) browser.recycler.getLayoutManager();
                        Parcelable currentState = browser.adapter.scrollStates.get(currentPath);
                        if (currentState != null) {
                            layoutManager.onRestoreInstanceState(currentState);
                        } else {
                            // Without a saved state, the list starts from the top instead of
                            // keeping the previous folder's offset.
                            browser.recycler.scrollToPosition(0);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
