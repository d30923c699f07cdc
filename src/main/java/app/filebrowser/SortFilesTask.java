package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import brivelin.app.lee.fileqwert.FileAdapter;

import java.util.ArrayList;

public class SortFilesTask extends AsyncTask<Void, Void, ArrayList<FileInfo>>
{
	public final int sortOrder;
	public final FileAdapter host;
	public final String folderPath;

	public SortFilesTask(FileAdapter host, int sortOrder, String folderPath)
	{
		this.host = host;
		this.sortOrder = sortOrder;
		this.folderPath = folderPath;
	}

	@Override
	public ArrayList<FileInfo> doInBackground(Void[] p1)
	{
		// Saves the chosen sort order as the new default before sorting.
		FileUtils.intPref(host.activity, "file_order_key", sortOrder);

		ArrayList<FileInfo> current = host.items;
		ArrayList<FileInfo> selectedItems = new ArrayList<>();
		ArrayList<FileInfo> unselectedItems = new ArrayList<>();
		for (FileInfo item : current)
		{
			// Files that no longer exist are dropped from the result.
			if (!item.file.exists()) continue;
			if (item.selected)
				selectedItems.add(item);
			else
				unselectedItems.add(item);
		}

		//sort both arrays
		FileUtils.sortItems(selectedItems, sortOrder);
		// Selected items come first after the merge, each group keeping its own sort order.
		FileUtils.sortItems(unselectedItems, sortOrder);

		//merge the sorted lists
		selectedItems.addAll(unselectedItems);

		//find selected item
		host.selectedIndex = -1;
		// The flag searched for here is hidden, set elsewhere to mark the remembered item, and
		// only the first match is used.
		for (int i = 0, size = selectedItems.size(); i < size; i++)
		{
			FileInfo item = selectedItems.get(i);
			if (item.hidden)
			{
				host.selectedIndex = i;
				break;
			}
		}
		if (host.selectedIndex == -1)//drop the stored position when nothing matched
		{
			host.lastPositions.remove(host.activity.getCurrentPath());
		}
		return selectedItems;
	}

	@Override
	public void onPostExecute(ArrayList<FileInfo> result)
	{
		super.onPostExecute(result);
		// Results are thrown away if the user has moved to another folder or the activity is
		// closing.
		if (host.activity.isFinishing() || !host.activity.getCurrentPath().equals(folderPath))//check if still in same path
			return;
		host.activity.loadProgress.setVisibility(View.GONE);
		host.resetItems(result);
		host.notifyDataSetChanged();
	}

}
