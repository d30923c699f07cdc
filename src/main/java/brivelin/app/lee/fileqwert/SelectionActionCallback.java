/*
 * Drives the contextual menu shown while rows are selected. Each action reads
 * adapter.selectedPositions and adapter.items. Single-item actions use the first selected position
 * and proceed only if that item's position field still matches it. onDestroyActionMode clears
 * every selection marker and detaches the action mode from the adapter.
 */
package brivelin.app.lee.fileqwert;

import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;

import app.filebrowser.CancelClickListener;
import app.filebrowser.DeleteDialogShowListener;
import app.filebrowser.FileFolderDialog;
import app.filebrowser.FileInfo;
import app.filebrowser.FileUtils;
import app.filebrowser.InfoTask;

import brivelin.app.lee.R;

import java.io.File;

public class SelectionActionCallback implements ActionMode.Callback {
	
	public final FileAdapter adapter;
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.fileqwert_context_qw, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports the menu as unchanged; visibility changes are made by
		// ItemClickHandler.updateActionMode.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.lxfm_fol_act_ctx_all:
			int selectCount = adapter.selectedPositions.size();
			// When every row is already selected, false is returned and nothing changes.
			if (selectCount != adapter.itemCount) {
				SelectionUtils.selectAll(adapter);
			} else
				return false;
			break;
		case R.id.lxfm_fol_act_share_menu:
			if (adapter.selectedPositions.size() > 0) {
				int selectionIndex = adapter.selectedPositions.get(0);
				FileInfo fileInfo = adapter.items.get(selectionIndex);
				if (fileInfo.position == selectionIndex) {
					File selected = fileInfo.file;
					String mimeType = FileUtils.getMimeType(fileInfo.name);
					FileUtils.openOrShare(adapter.activity, selected, true, null, mimeType);
				}
			}
			break;
		case R.id.lxfm_fol_act_info_menu:
			if (adapter.selectedPositions.size() > 0) {
				int position = adapter.selectedPositions.get(0);
				FileInfo fileInfo = adapter.items.get(position);
				if (fileInfo.position == position) {
					String message = "File="+fileInfo.name;
					String mimeType = FileUtils.getMimeType(fileInfo.name);
					boolean describeInTask = false;
					// Folders and audio or video files are described by InfoTask on a background
					// executor with the progress view shown, and the method returns at once. Other
					// files are described and shown synchronously.
					if (fileInfo.isDirectory) {
						message = message.replaceAll("File", "Folder");
						describeInTask = true;
					} else if (mimeType != null) {
						if ((mimeType.startsWith("audio")
							||mimeType.startsWith("video"))) {
							describeInTask = true;
						}
					}
					if (describeInTask) {
						adapter.activity.loadProgress.setVisibility(View.VISIBLE);
						(new InfoTask(message, adapter, fileInfo)).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
						return true;
					}
					message = FileUtils.describeFile(message, adapter, fileInfo);
					FileUtils.showInfoDialog(adapter.activity, "Info", message);
				}
			}
			break;
		case R.id.lxfm_fol_act_ctx_rename:
			if (adapter.selectedPositions.size() > 0) {
				int position = adapter.selectedPositions.get(0);
				FileInfo fileInfo = adapter.items.get(position);
				FileqwertFolderActivityQw activity = adapter.activity;
				if (fileInfo.position == position) {
					// Rename reuses the create-folder dialog, passing the selected item.
					FileFolderDialog.showCreateFolderDialog(activity, null, activity.getCurrentPath(), fileInfo);
				}
			}
			break;
		case R.id.lxfm_fol_act_ctx_copy:case R.id.lxfm_fol_act_ctx_move:
			// The move item sets cutting to true, and copy sets it to false.
			FileTransferHelper.transferSelected(adapter, item.getItemId() == R.id.lxfm_fol_act_ctx_move);
			break;
		case R.id.lxfm_fol_act_delete_menu:{
			FileqwertFolderActivityQw activity = adapter.activity;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("DELETE");
			builder.setMessage("Selected item/s will be deleted.");
			CancelClickListener listener = new CancelClickListener();
			builder.setNegativeButton("Cancel", listener);
			// The confirm button gets no listener here. DeleteDialogShowListener receives the
			// dialog, activity and adapter when the dialog is shown.
			builder.setPositiveButton("Confirm", null);
			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DeleteDialogShowListener(dialog, activity, adapter));
			dialog.show();
			break;}
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Rows whose marker is still set are unmarked and refreshed before the list is cleared.
		for (int i : adapter.selectedPositions) {
			FileInfo fileInfo = adapter.items.get(i);
			if (fileInfo.position != -1) {
				fileInfo.position = -1;
				adapter.refreshPosition(i);
			}
		}
		adapter.selectedPositions.clear();
		// The paste bar stays visible while pendingItems is non-null.
		if (adapter.pendingItems == null) {
			adapter.activity.pasteBar.setVisibility(View.GONE);
		}
		// Clearing actionMode makes the next ItemClickHandler.select start a new action mode.
		adapter.actionMode = null;
	}
	
	public SelectionActionCallback(FileAdapter adapter) {
		this.adapter = adapter;
	}
}
