package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;
import android.widget.SearchView;

import java.util.ArrayList;

import brivelin.app.lee.fileqwert.FileSearchTask;
import brivelin.app.lee.fileqwert.FileqwertFolderActivitySearchQw;

/** Typing in the search screen: each change starts a FileSearchTask on the lowercased text. */
public class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final FileqwertFolderActivitySearchQw activity;

    public SearchQueryListener(FileqwertFolderActivitySearchQw activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting starts no search of its own, since text changes already do. Clearing focus
        // hides the keyboard.
        activity.searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The text is lowercased in the default locale and trimmed, so spaces alone count as
        // empty.
        activity.searchText = newText.toLowerCase().trim();
        // Before the adapter exists, the text is only recorded.
        if (activity.fileAdapter == null) return true;
        if (activity.searchText.isEmpty()) {
            activity.fileAdapter.setItems(new ArrayList<FileInfo>());
            activity.fileAdapter.notifyDataSetChanged();
            activity.loadProgress.setVisibility(View.GONE);
            return true;
        }
        // Until searchStarted, typing only records the text. Each change starts a new task, and
        // earlier ones are not cancelled here.
        if (activity.searchStarted) {
            activity.loadProgress.setVisibility(View.VISIBLE);
            new FileSearchTask(activity, activity.searchText, activity.folderState)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return true;
    }
}
