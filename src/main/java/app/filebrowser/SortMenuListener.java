package app.filebrowser;

import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

/** The browser's sort popup: date, name or size, kept as the default ("file_order_key" in SortFilesTask). */
public class SortMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final FileqwertFolderActivityQw activity;
    public final String currentPath;

    public SortMenuListener(FileqwertFolderActivityQw activity, String currentPath) {
        this.activity = activity;
        this.currentPath = currentPath;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // The name item maps to 1 and the size item to 2; any other item, date included, gives 0.
        int sort = id == R.id.lxfm_sort_name ? 1 : id == R.id.lxfm_sort_size ? 2 : 0;
        item.setChecked(true);
        activity.currentSort = sort;
        FileqwertFolderActivityQw.sortOrder = sort;
        // The progress bar is shown before the task starts, and SortFilesTask gets the order as an
        // argument rather than reading these fields.
        activity.loadProgress.setVisibility(View.VISIBLE);
        // The thread pool executor keeps the sort from waiting behind other AsyncTasks on the
        // serial default executor.
        new SortFilesTask(activity.fileAdapter, sort, currentPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }
}
