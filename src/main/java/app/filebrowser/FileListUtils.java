/*
 * Keeps a FileAdapter and its list view in step with file operations. Removed and restored entries
 * both pass through updateItem by position, with restores clamped and ordered. Folder trees are
 * walked depth first into a list and optional ScanResult counters. A progress dialog is built
 * whose Abort button shares a SearchParams with the caller.
 */
package app.filebrowser;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileAdapter;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListUtils {

    public static void removeItems(FileAdapter adapter, ArrayList<FileInfo> items) {
        // When the count equals the adapter's size, every item is taken as removed, and one
        // updateItem call with position -1 plus a full refresh replaces per-item updates.
        if (items.size() == adapter.itemCount) {
            // all items removed, bulk removal
            adapter.updateItem(null, -1, null);
            adapter.notifyDataSetChanged();
        } else {
            for (FileInfo info : items) {
                adapter.updateItem(null, info.position, null);
                adapter.clearPosition(info.position);
            }
        }
    }

    public static int countVisibleItems(FileqwertFolderActivityQw activity) {
        int totalVisible = 0;
        if (activity.fileAdapter.itemCount > 0) {
            // View type 2 at position 0 goes with a grid layout manager; any other type goes with
            // a linear one.
            if (activity.fileAdapter.viewTypeAt(0) == 2) {
                // Adds 3 to the last visible grid position and caps the sum at itemCount: with 20
                // items, position 9 gives 12 and position 18 gives 20.
                totalVisible = 3 + ((GridLayoutManager) activity.fileList.getLayoutManager()).findLastVisibleItemPosition();
            } else {
                // The last visible position is zero-based, so 1 is added to get a count; position
                // 7 gives 8.
                totalVisible = 1 + ((LinearLayoutManager) activity.fileList.getLayoutManager()).findLastVisibleItemPosition();
            }
            if (totalVisible > activity.fileAdapter.itemCount) {
                totalVisible = activity.fileAdapter.itemCount;
            }
        }
        return totalVisible;
    }

    public static void restoreItems(FileAdapter adapter, ArrayList<FileInfo> restores) {
        // restore in ascending position order
        Collections.sort(restores, new Comparator() {
            @Override
            public int compare(Object f1, Object f2) {
                long p1 = ((FileInfo)f1).position;
                long p2 = ((FileInfo)f2).position;
                return p1 == p2 ? 0 : p1 < p2 ? -1 : 1;
            }
        });
        // An empty adapter gets one range insert at the end; a non-empty one marks each restored
        // position instead.
        boolean refreshList = adapter.itemCount == 0;
        int itemsAdded = 0;
        int newSelectedPosition = -1;
        for (FileInfo info : restores) {
            // don't restore deletes
            if (info.file.exists()) {
                itemsAdded++;
                int index = info.position;
                // cannot restore out of bounds
                if (index > adapter.itemCount) {
                    index = adapter.itemCount;
                }
                if (info.lastOpened) {
                    // An entry flagged lastOpened becomes the remembered and selected position; if
                    // several are flagged, the last one wins.
                    adapter.saveLastPosition(index, info.file);
                    newSelectedPosition = index;
                }
                info.position = -1;
                adapter.updateItem(info, index, null);
                if (!refreshList) {
                    adapter.markPosition(index);
                }
            }
        }
        if (refreshList) {
            if (itemsAdded > 0) {
                // The range starts at 0 because the list was empty, so the added rows form one
                // block at the top before the saved scroll state is reapplied.
                adapter.notifyItemRangeInserted(0, itemsAdded);
                // position list to restored position
                Parcelable currentState = adapter.scrollStates.get(adapter.activity.getCurrentPath());
                if (currentState != null) {
                    adapter.activity.fileList.getLayoutManager().onRestoreInstanceState(currentState);
                }
            }
        }
        if (newSelectedPosition != -1) {
            adapter.selectedIndex = newSelectedPosition;
        }
    }

    /**
     * Adds parent and then, depth first, every readable subfolder to files when files isn't null.
     * Readable plain files feed only the optional ScanResult counters and its file list.
     * Unreadable entries are skipped, while parent itself is added without a check.
     */
    public static void listFilesRecursive(File parent, ArrayList<File> files, ScanResult result) {
        if (files != null) {
            files.add(parent);
        }
        // listFiles returns null for a path that can't be listed, which ends the walk at that
        // level.
        File[] items = parent.listFiles();
        if (items != null) {
            for (File f : items) {
                // ignore unreadables
                if (f.canRead()) {
                    if (f.isDirectory()) {
                        if (result != null && result.countFolders) {
                            result.folderCount++;
                        }
                        listFilesRecursive(f, files, result);
                    } else if (result != null) {
                        if (result.countFiles) {
                            result.fileCount++;
                        }
                        if (result.sumSizes) {
                            result.totalSize += f.length();
                        }
                        if (result.files != null) {
                            result.files.add(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and at once shows a progress dialog for copy, move, delete or cp_-prefixed paste
     * actions, exposing its status, progress and total views as public fields.
     */
    public static class ProgressDialog {
        public TextView statusText, ongoingText;
        public ProgressBar progressBar;
        public TextView percentText, totalText;
        public AlertDialog dialog;

        /**
         * An unrecognised action keeps the title "Title" and the status text from the layout.
         */
        public ProgressDialog(FileqwertFolderActivityQw activity, File destination, String action, SearchParams params) {
            View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.fileqwert_cmd_dia_qw, null);
            TextView header = dialogLayout.findViewById(R.id.lxfm_cmd_dia_action);
            TextView destinationText = dialogLayout.findViewById(R.id.lxfm_cmd_dia_destination);
            TextView titleText = dialogLayout.findViewById(R.id.lxfm_cmd_dia_title);
            statusText = dialogLayout.findViewById(R.id.lxfm_cmd_dia_taction);
            ongoingText = dialogLayout.findViewById(R.id.lxfm_cmd_dia_ongoing);
            progressBar = dialogLayout.findViewById(R.id.lxfm_cmd_dia_progress);
            percentText = dialogLayout.findViewById(R.id.lxfm_cmd_dia_percent);
            totalText = dialogLayout.findViewById(R.id.lxfm_cmd_dia_total);
            String title = "Title";
            boolean isCopy = action.equals("copy"), isMove = action.equals("move"),
                isDelete = action.equals("delete"), isPaste = action.startsWith("cp_");

            if (isCopy) {
                title = "Copy";
                statusText.setText("Copying...");
            } else if (isMove) {
                title = "Move";
                statusText.setText("Moving...");
            } else if (isDelete) {
                title = "Delete";
                statusText.setText("Deleting...");
            } else if (isPaste) {
                title = "Paste";
                statusText.setText("Pasting...");
            }
            titleText.setText(title);
            if (isDelete) {
                header.setVisibility(View.GONE);
                destinationText.setVisibility(View.GONE);
            } else {
                // Delete hides the destination row; for other actions, a null destination leaves
                // the header and destination text as the layout sets them.
                if (destination != null) {
                    if (isCopy) {
                        header.setText("Copy to : ");
                    } else if (isMove) {
                        header.setText("Move to : ");
                    } else if (isPaste) {
                        header.setText("Paste to :");
                    }
                    destinationText.setText(destination.getAbsolutePath());
                }
            }
            ongoingText.setText(null);
            progressBar.setProgress(3);
            percentText.setText("0%");
            totalText.setText(null);
            // Abort gets a null listener here and is wired in onShow, while setCancelable(false)
            // stops back presses and outside taps from closing the dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setView(dialogLayout)
                .setNegativeButton("Abort", null)
                .setCancelable(false);
            dialog = dialogBuilder.create();
            dialog.setOnShowListener(new AbortDialogShowListener(this, params));
            dialog.show();
        }
    }
}
