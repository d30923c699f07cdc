/*
 * Selection and layout helpers for the file list.
 */
package brivelin.app.lee.fileqwert;

import android.content.Context;

import app.filebrowser.FileInfo;

public class SelectionUtils {
	
	public static void selectAll(FileAdapter adapter) {
		int selectCount = adapter.selectedPositions.size();
		if (selectCount != adapter.itemCount) {
			FileInfo fileInfo;
			adapter.selectedPositions.clear();
			int skip = -1;
			for (int j = 0; j < adapter.itemCount; ++j) {
				fileInfo = adapter.items.get(j);
				// Row 0 is left unselected here and then passed to ItemClickHandler.select.
				// Outside the root listing, select starts action mode if needed and toggles that
				// row on. With four rows, rows 1 to 3 are added in the loop and row 0 by select,
				// giving four.
				if (j < 1) {
					fileInfo.position = -1;
					skip = j;
				} else {
					fileInfo.position = j;
					adapter.selectedPositions.add(j);
				}
			}
			adapter.notifyDataSetChanged();
			if (skip != -1) {
				ItemClickHandler.select(adapter, skip, null);
			}
		}
	}
	
	public static void updateCountLabel(FileAdapter adapter)
	{
		int itemCount = adapter.itemCount;
		// Only counts above 1 get a plural, so 0 shows "0 item".
		adapter.activity.getSupportActionBar().setSubtitle(itemCount+" item"+ (itemCount > 1?"s":""));
	}
	
	public static int calculateColumnCount(Context context, int columnWidth) {
		float columns = (float) context.getResources().getDisplayMetrics().widthPixels / columnWidth;
		// Column count is the screen width divided by columnWidth, capped at 3; for example, 1080 px /
		// 300 gives 3.
		return Math.min((int) columns, 3);
	}
}
