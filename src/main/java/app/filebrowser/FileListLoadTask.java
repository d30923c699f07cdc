/*
 * Builds the first StorageAdapter for a FileFolderDialog in the background and installs it on the
 * recycler afterwards. The shared static sortOrder is read lazily from the "dir_order_key"
 * preference with a fallback of 0, and the root path lists the storage roots instead of
 * subfolders.
 */
package app.filebrowser;

import android.os.AsyncTask;

import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.util.ArrayList;

public class FileListLoadTask extends AsyncTask<Void, Void, StorageAdapter> {
    public final FileFolderDialog browser;
    public final String path;

    public FileListLoadTask(FileFolderDialog browser, String path) {
        super();
        this.browser = browser;
        this.path = path;
    }

    @Override
    public StorageAdapter doInBackground(Void... v) {
        ArrayList<File> items;
        // -1 marks sortOrder as not yet loaded; a stored -1 is also mapped to 0, so the preference
        // is read only while sortOrder is unset.
        if (FileFolderDialog.sortOrder == -1) {
            FileFolderDialog.sortOrder = FileUtils.intPref(browser.context, "dir_order_key", -1);
            if (FileFolderDialog.sortOrder == -1) {
                FileFolderDialog.sortOrder = 0;
            }
        }
        if (path.equals(FileqwertFolderActivityQw.rootPath)) {
            items = FileUtils.getStorageRoots(browser.context);
        } else {
            items = FileFolderDialog.listSubfolders(path, browser.excluded, FileFolderDialog.sortOrder);
        }
        browser.adapter = new StorageAdapter(browser, items);
        return browser.adapter;
    }

    @Override
    public void onPostExecute(StorageAdapter adapter) {
        super.onPostExecute(adapter);
        browser.recycler.setAdapter(adapter);
        browser.pathView.setTag(path);
    }
}
