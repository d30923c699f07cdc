/*
 * Routes taps and selection requests on file list rows. select starts the contextual action mode
 * and then delegates to handleItemClick, which either toggles a row's selection or opens the
 * entry. updateActionMode keeps the action bar title and menu items in step with the selection
 * count. A row counts as selected when its FileInfo.position is not -1 and its index is in
 * adapter.selectedPositions, and the code changes both together.
 */
package brivelin.app.lee.fileqwert;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import app.filebrowser.FileInfo;
import app.filebrowser.FileUtils;
import app.filebrowser.FolderLoader;

import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.R;

import java.io.File;

public class ItemClickHandler {
	
	public static void updateActionMode(ActionMode actionMode, FileAdapter adapter) {
		MenuItem infoItem;
		MenuItem shareItem;
		MenuItem renameItem;
		FileInfo fileInfo;
		int selectCount = adapter.selectedPositions.size();
		if (selectCount > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(selectCount);
			sb.append(" item");
			if (selectCount > 1) sb.append('s');
			sb.append(" selected");
			actionMode.setTitle(sb.toString());
			infoItem = actionMode.getMenu().findItem(R.id.lxfm_fol_act_info_menu);
			shareItem = actionMode.getMenu().findItem(R.id.lxfm_fol_act_share_menu);
			renameItem = actionMode.getMenu().findItem(R.id.lxfm_fol_act_ctx_rename);
			// With one row selected, info and rename show, and share shows only for a file. With
			// more rows, all three are hidden; infoItem is checked first, so they are hidden only
			// once after leaving the single case.
			if (selectCount == 1) {
				infoItem.setVisible(true);
				renameItem.setVisible(true);
				int i = adapter.selectedPositions.get(0);	
				fileInfo = adapter.items.get(i);
				if (fileInfo.isDirectory) {
					shareItem.setVisible(false);
				} else {
					shareItem.setVisible(true);
				}
			} else if (infoItem.isVisible()) {
				infoItem.setVisible(false);
				shareItem.setVisible(false);
				renameItem.setVisible(false);
			}
		} else {
			// An empty selection ends the action mode, which runs
			// SelectionActionCallback.onDestroyActionMode.
			actionMode.finish();
		}
	}

	public static void handleItemClick(FileAdapter adapter, int position, FileAdapter.FileViewHolder holder) {
		FileqwertFolderActivityQw activity = adapter.activity;
		ActionMode actionMode = adapter.actionMode;
		if (actionMode != null) {
			FileInfo fileInfo = adapter.items.get(position);
			if (fileInfo.position != -1) {
				fileInfo.position = -1;
				// Integer.valueOf makes remove drop the value position rather than the element at
				// that index.
				adapter.selectedPositions.remove(Integer.valueOf(position));
			} else {
				fileInfo.position = position;
				adapter.selectedPositions.add(position);
			}
			updateActionMode(actionMode, adapter);
		} else {
			FileInfo fileInfo = adapter.items.get(position);
			File file = fileInfo.file;
			boolean highlight = false;
			adapter.saveLastPosition(position, file);
			if (fileInfo.isDirectory) {
				FileqwertFolderActivityQw.FolderState folderState = activity.folderState;
				// Without a folderState, the folder replaces the current list in place, and the
				// method returns before marking any row as last opened.
				if (folderState == null) { 
					FolderLoader.loadFolder(adapter, file.getAbsolutePath(), activity.getCurrentPath(),
						false, null);
					highlight = false;
				} else {
					if (activity instanceof FileqwertFolderActivitySearchQw) {
						FileqwertFolderActivitySearchQw searchActivity = (FileqwertFolderActivitySearchQw)activity;
						// a folder picked from search results is handed back to the caller
						if (searchActivity.getAbsoluteCurrentPath() != null) {
							searchActivity.selectedPath = file.getAbsolutePath();
							searchActivity.finish();
							return;
						}
					}
					Intent intent = new Intent(activity, FileqwertFolderActivityQw.class);
					intent.putExtra("dir_path", file.getAbsolutePath());
					activity.startActivity(intent);
					highlight = true;
				}
			} else {
				String mimeType = FileUtils.getMimeType(fileInfo.name);
				// Accepted mime types go through the promo dialog, which receives the file, mime
				// type and holder on App.fileVideoDialog.
				if (App.fileVideoDialog != null
					&&mimeType != null
					&&App.fileVideoDialog.accepts(mimeType)) {
					App.fileVideoDialog.file = file;
					App.fileVideoDialog.fileMime = mimeType;
					App.fileVideoDialog.fileHolder = holder;
					App.fileVideoDialog.pendingAction = 1;
					DialogHelper.showPromoDialog(activity, App.fileVideoDialog);
				} else {
					openFile(activity, file, mimeType, holder);
				}
				highlight = true;
			}
			if (highlight == false) {
				return;
			}
			// The last-opened marker moves. The earlier row, if its index is still below
			// itemCount, is unmarked and refreshed, then this row takes the marker.
			if (adapter.selectedIndex != -1) {
				if (adapter.selectedIndex < adapter.itemCount) {
					FileInfo fi = adapter.items.get(adapter.selectedIndex);
					if (fi.lastOpened) {
						fi.lastOpened = false;
						adapter.refreshPosition(adapter.selectedIndex);
					}
				}
			}
			adapter.selectedIndex = position;
			fileInfo.lastOpened = true;
		}
		// Reached for every toggle, for opened files, and for folders opened in a new activity. It
		// passes payload 1 to the adapter's bind.
		adapter.notifyItemChanged(position, 1);
	}
	
	public static boolean select(FileAdapter adapter, int position, FileAdapter.FileViewHolder holder)
	{
		FileqwertFolderActivityQw activity = adapter.activity;
		// Rows in the root listing cannot be selected, and false reports that nothing was
		// selected.
		if (activity.getCurrentPath().equals(FileqwertFolderActivityQw.rootPath)) {
			return false;
		}
		if (adapter.actionMode == null)
		{
			adapter.pendingItems = null;
			// The first selection starts action mode. Outside search, when the folder has an
			// absolute path, the bottom bar switches to copy, cut and select-all, and any pending
			// paste is dropped.
			if (activity instanceof FileqwertFolderActivitySearchQw) {
				((FileqwertFolderActivitySearchQw)activity).searchView.clearFocus();
			} else if (activity.getAbsoluteCurrentPath() != null) {
				activity.copyButton.setVisibility(View.VISIBLE);
				activity.cutButton.setVisibility(View.VISIBLE);
				activity.selectAllButton.setVisibility(View.VISIBLE);
				activity.pasteButton.setVisibility(View.GONE);
				activity.newFolderButton.setVisibility(View.GONE);
				activity.cancelButton.setVisibility(View.GONE);
				activity.pasteBar.setVisibility(View.VISIBLE);
				activity.cutSource = -1;
				activity.fileAdapter.pendingItems = null;
			}
			adapter.actionMode = activity.getDelegate().startSupportActionMode(new SelectionActionCallback(adapter));
		}
		handleItemClick(adapter, position, holder);
		return true;
	}
	
	public static void openFile(Context context, File file, String mimeType, FileAdapter.FileViewHolder fileViewHolder) {
		boolean handled = false;
		Intent intent;
		// Only when mediaAutoScan equals 1 are video and audio opened in NewExoAct and images in
		// the image viewer. Every other case goes to FileUtils.openOrShare with the row's root
		// view.
		if (mimeType != null && FileqwertFolderActivityQw.mediaAutoScan == 1) {
			if (FileUtils.startsWith(mimeType, "video", true)
				||FileUtils.startsWith(mimeType, "audio", true)) {
				intent = new Intent(context, NewExoAct.class);
				intent.putExtra("intent_file", file.getAbsolutePath());
				context.startActivity(intent);
				handled = true;
			} else if (FileUtils.startsWith(mimeType, "image", true)) {
				intent = new Intent(context, FileqwertFolderActivityImageViewerQw.class);
				intent.putExtra("intent_media_file", file.getAbsolutePath());
				intent.putExtra("intent_media_mime", mimeType);
				context.startActivity(intent);
				handled = true;
			}
		}
		if (handled == false) {
			FileUtils.openOrShare(context, file, false, fileViewHolder.root, mimeType);
		}
	}
}
