/*
 * Switches the file list to another folder. On the UI thread it saves the scroll state, tags the
 * breadcrumb bar with the target path and shows progress. A background task then lists the folder,
 * or the storage roots when path equals rootPath, and finds the remembered item. onPostExecute
 * installs the entries, layout, breadcrumbs and scroll position. Tasks run on the thread pool, so
 * loads can overlap, and each result is dropped unless the current path still equals its own path.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import brivelin.app.lee.fileqwert.FileAdapter;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import brivelin.app.lee.fileqwert.SelectionUtils;

import androidx.appcompat.view.ActionMode;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FolderLoader
{

	public static void loadFolder(final FileAdapter adapter, final String path, final String lastPath, final boolean listingRequired, final ArrayList<File> results)
	{
		if (adapter.activity.infoLabel != null && adapter.activity.infoLabel.getVisibility() == View.VISIBLE)
		{
			adapter.activity.infoLabel.setVisibility(View.GONE);

		}
		adapter.activity.fileList.stopScroll();

		//save current scroll position for previous folder
		String requestingPath = adapter.activity.getCurrentPath();
		// The state is keyed by the folder being left, so returning to that folder can restore its
		// position.
		adapter.scrollStates.put(requestingPath, adapter.activity.fileList.getLayoutManager().onSaveInstanceState());

		adapter.activity.breadcrumbScroll.setTag(path);
		adapter.activity.loadProgress.setVisibility(View.VISIBLE);
		if (listingRequired)
		{
			adapter.activity.fileList.setVisibility(View.GONE);
		}//hide list
		new AsyncTask<Void, Void, ArrayList<FileInfo>>()
		{
			public String folderPath;
			public int matchIndex = -1;
			{
				// This instance initializer runs when the task is constructed, after setTag above.
				// folderPath keys both the remembered position and the scroll state restored at
				// the end.
				folderPath = adapter.activity.getCurrentPath();
			}
			@Override
			public ArrayList<FileInfo> doInBackground(Void[] p1)
			{
				FileqwertFolderActivityQw activity = adapter.activity;
				int sortOrder = activity.currentSort;
				// a prepared listing is never used here; the folder is always listed
				ArrayList<File> listing = null;
				ArrayList<FileInfo> items = listing != null ? FileUtils.buildFileItems(activity, listing, sortOrder) :
					path.equalsIgnoreCase(FileqwertFolderActivityQw.rootPath) ? FileUtils.buildFileItems(adapter.activity, FileUtils.getStorageRoots(adapter.activity), -1) : FileUtils.listDirectory(adapter.activity, path, sortOrder);
				// find selected file
				String stored = adapter.lastPositions.get(folderPath);
				if (stored != null)
				{
					String[] parts = stored.split(Pattern.quote("<|ph|>"));
					String targetPath = parts[0];
					int index = Integer.valueOf(parts[1]);
					if (index < items.size())
					{
						FileInfo item = items.get(index);
						if (item.file.getPath().equals(targetPath))
						{
							matchIndex = index;
							item.lastOpened = true;
						}
					}
					if (matchIndex == -1)
					{
						adapter.lastPositions.remove(folderPath);
					}
				}
				return items;
			}

			@Override
			public void onPostExecute(ArrayList<FileInfo> result)
			{
				super.onPostExecute(result);
				if (adapter.activity.isFinishing() || !adapter.activity.getCurrentPath().equals(path))
					return;
				// Read before resetItems replaces the entries.
				int originalLayout = adapter.getLayoutMode(0);
				adapter.activity.loadProgress.setVisibility(View.GONE);
				adapter.resetItems(result);
				if (matchIndex != -1)
				{
					adapter.selectedIndex = matchIndex;
				}
				ActionMode tracker = adapter.actionMode;
				if (tracker != null) tracker.finish();
				// driveMode installs a linear list unless the layout mode reported is 1. Otherwise
				// a grid, with columns derived from gridWidth, is installed only when the
				// adapter's mode differs from the activity's layoutMode.
				if (adapter.driveMode)
				{
					if (originalLayout != 1)
					{
						LinearLayoutManager manager = new LinearLayoutManager(adapter.activity);
						adapter.activity.fileList.setLayoutManager(manager);	
					}
				}
				else if (originalLayout != adapter.activity.layoutMode)
				{
					GridLayoutManager manager = new GridLayoutManager(adapter.activity, SelectionUtils.calculateColumnCount(adapter.activity, FileqwertFolderActivityQw.gridWidth));
					adapter.activity.fileList.setLayoutManager(manager);	
				}	
				adapter.notifyDataSetChanged();
				SelectionUtils.updateCountLabel(adapter);
				if (listingRequired)
				{
					adapter.activity.fileList.setVisibility(View.VISIBLE);
				}
				// Breadcrumbs are rebuilt only on a real change of folder; a reload of the same
				// path keeps them.
				if (lastPath != null && !path.equals(lastPath))
				{
					FileUtils.buildBreadcrumbs(adapter.activity, path);
				}
				//restore its previous scroll position
				Parcelable scrollState = adapter.scrollStates.get(folderPath);
				// A folder with no saved state starts at the top.
				if (scrollState != null)
					adapter.activity.fileList.getLayoutManager().onRestoreInstanceState(scrollState);
				else
					adapter.activity.fileList.scrollToPosition(0);
				adapter.activity.updateWarningVisibility();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
