/*
 * Rechecks the shown list after files may have changed. In the background it walks adapter.items
 * and sorts each vanished file into one of two lists: relocated, when its old path maps to an
 * existing new path in the JSON held by activity.searchQuery, or missing. On the UI thread it then
 * repoints relocated entries, marks missing ones, and refreshes the action mode, the count label
 * and the remembered position.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import brivelin.app.lee.fileqwert.FileAdapter;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import brivelin.app.lee.fileqwert.ItemClickHandler;
import brivelin.app.lee.fileqwert.SelectionUtils;

import androidx.appcompat.view.ActionMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSyncTask extends AsyncTask<Void, Void, Void>
{
	public final FileqwertFolderActivityQw activity;
	public ArrayList<Integer> missingIndices;
	public ArrayList<Integer> relocatedIndices;
	public HashMap<String, String> pathMap;
	public FileAdapter adapter;

	public FileSyncTask(FileqwertFolderActivityQw activity)
	{
		this.activity = activity;
		this.adapter = activity.fileAdapter;
		missingIndices = new ArrayList<>();
		relocatedIndices = new ArrayList<>();
		pathMap = new HashMap<>();
	}

	@Override
	public Void doInBackground(Void[] p1)
	{
		ArrayList<FileInfo> items = adapter.items;
		// searchQuery holds a JSON object mapping old absolute paths to new paths. It is cleared
		// after reading, so the mapping is applied once. A parse error leaves pathMap without
		// those entries, and the affected files count as missing.
		if (activity.searchQuery != null)
		{
			try
			{
				// Convert result string to json
				JSONObject jsonObject = new JSONObject(activity.searchQuery);
				//paths
				Iterator<String> keys = jsonObject.keys();

				while (keys.hasNext())
				{
					String key = keys.next();
					String value = jsonObject.getString(key);
					pathMap.put(key, value);
				}
			}
			catch (JSONException e)
			{}
			activity.searchQuery = null;
		}
		int size;
		if (items != null && (size = items.size()) > 0)
		{
			// Walking from the end stores indices in descending order, for example 7, 3, 0, and
			// onPostExecute handles them in that same order.
			for (int index = size - 1; index > -1; index--)
			{
				FileInfo item = items.get(index);
				File file = item.file;
				if (!file.exists())
				{
					String newPath = pathMap.get(file.getAbsolutePath());
					if (newPath != null && new File(newPath).exists())//reallocate to correct position
					{
						relocatedIndices.add(Integer.valueOf(index));
					}
					else missingIndices.add(Integer.valueOf(index));
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if (activity.isFinishing())
			return;
		activity.loadProgress.setVisibility(View.GONE);
		// Indices refer to adapter.items as it was scanned. The new path is looked up again by the
		// old absolute path.
		for (Integer val : relocatedIndices)
		{
			int index = val.intValue();
			FileInfo item = adapter.items.get(index);
			File file = item.file;
			String newPath = pathMap.get(file.getAbsolutePath());
			item.file = new File(newPath);
			item.name = item.file.getName();
			adapter.refreshItemAt(index);
		}
		for (Integer val : missingIndices)
		{
			int index = val.intValue();
			adapter.updateItem(null, index, null);
			adapter.markMissing(index);
		}
		ActionMode tracker = adapter.actionMode;
		if (tracker != null)
			ItemClickHandler.updateActionMode(tracker, adapter);
		SelectionUtils.updateCountLabel(adapter);
		// With no item selected, the remembered position for the current folder is dropped.
		if (adapter.selectedIndex == -1)
		{
			adapter.lastPositions.remove(activity.getCurrentPath());
		}
	}

}
