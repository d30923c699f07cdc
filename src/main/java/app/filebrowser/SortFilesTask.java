package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import brivelin.app.lee.fileqwert.FileAdapter;

import java.util.ArrayList;

public class SortFilesTask extends AsyncTask<Void, Void, ArrayList<FileInfo>>
{
	public final int sortOrder;
	public final FileAdapter adapter;
	public final String folderPath;

	public SortFilesTask(FileAdapter adapter, int sortOrder, String folderPath)
	{
		this.adapter = adapter;
		this.sortOrder = sortOrder;
		this.folderPath = folderPath;
	}

	@Override
	public ArrayList<FileInfo> doInBackground(Void[] p1)
	{
		// Saves the chosen sort order as the new default before sorting.
		FileUtils.intPref(adapter.activity, "file_order_key", sortOrder);

		ArrayList<FileInfo> current = adapter.items;
		ArrayList<FileInfo> folderItems = new ArrayList<>();
		ArrayList<FileInfo> fileItems = new ArrayList<>();
		for (FileInfo item : current)
		{
			// Files that no longer exist are dropped from the result.
			if (!item.file.exists()) continue;
			if (item.isDirectory)
				folderItems.add(item);
			else
				fileItems.add(item);
		}

		//sort both arrays
		FileUtils.sortItems(folderItems, sortOrder);
		// Folders come first after the merge, each group keeping its own sort order.
		FileUtils.sortItems(fileItems, sortOrder);

		//merge the sorted lists
		folderItems.addAll(fileItems);

		//find selected item
		adapter.selectedIndex = -1;
		// The flag searched for here is lastOpened, set elsewhere to mark the remembered item, and
		// only the first match is used.
		for (int i = 0, size = folderItems.size(); i < size; i++)
		{
			FileInfo item = folderItems.get(i);
			if (item.lastOpened)
			{
				adapter.selectedIndex = i;
				break;
			}
		}
		if (adapter.selectedIndex == -1)//drop the stored position when nothing matched
		{
			adapter.lastPositions.remove(adapter.activity.getCurrentPath());
		}
		return folderItems;
	}

	@Override
	public void onPostExecute(ArrayList<FileInfo> result)
	{
		super.onPostExecute(result);
		// Results are thrown away if the user has moved to another folder or the activity is
		// closing.
		if (adapter.activity.isFinishing() || !adapter.activity.getCurrentPath().equals(folderPath))//check if still in same path
			return;
		adapter.activity.loadProgress.setVisibility(View.GONE);
		adapter.resetItems(result);
		adapter.notifyDataSetChanged();
	}

}
