/*
 * Drives the download list screen: DownloadAdapter binds DownloadDisplayInfo rows into a
 * RecyclerView and keeps each row's selection and highlight state, while the live downloads sit in
 * the static DownloadQueue maps. A tap opens a popup of actions built from the row's DownloadInfo
 * and stores it as a MediaOpener.PopupInfo on the activity. A long press starts multi-select,
 * which swaps the activity's menu items. The stop and close buttons pause a running
 * ResumableDownloader or pass the row to a delete dialog. Callers edit the list through
 * changeItem, which keeps selectedPositions aligned with item indices, and then call refreshItem,
 * removeItemAt or highlightItem to notify the view.
 */
package brivelin.app.lee.dlqwert;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import brivelin.app.lee.App;
import brivelin.app.lee.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.download.DownloadActivity;
import app.download.DownloadInfo;
import app.download.DownloadDisplayInfo;
import app.download.DownloadNotification;
import app.download.DownloadNotifier;
import app.download.DownloadQueue;
import app.download.DownloadUtils;
import app.download.MediaIndexer;
import app.download.ResumableDownloader;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    /**
     * The row models, indexed by adapter position. The list is read here and changed by changeItem
     * and by the stop button, which swaps in a rebuilt row.
     */
    public ArrayList<DownloadDisplayInfo> items;
    /**
     * Supplies the options menu that selection mode toggles, the recyclerView that highlightItem
     * scrolls, and the popupInfo slot that row taps fill.
     */
    public DlqwertActivityQw activity;

    /**
     * Touches only DownloadQueue, saved resume state, notifications and files. It never edits any
     * adapter's items, so updating the list rows is left to the caller.
     */
    public static void removeDownload(Context context, long downloadId, boolean deleteFile) {
        // Read savedPath and uri before the entry is removed below, since the file cleanup needs them
        // afterwards.
        DownloadInfo info = DownloadQueue.downloads.get(downloadId);
        // An id with no entry still clears saved state and stops any task. savedPath and uri are
        // then passed on as null.
        String savedPath = info != null ? info.savedPath : null;
        Uri uri = info != null ? info.uri : null;

        // 清理数据
        DownloadQueue.downloads.remove(downloadId);
        ResumableDownloader.clearSavedState(context, String.valueOf(downloadId));

        // 中断下载
        ResumableDownloader downloader =
                DownloadQueue.runningTasks.get(downloadId);
        // A running task is only stopped through its flags and timer. This method cancels no
        // notification and deletes no files or index entry for it.
        if (downloader != null) {
            DownloadQueue.runningTasks.remove(downloadId);
            downloader.cancelProgressTimer();
            // discardPartial is set before cancelled, so the task sees it when it stops.
            downloader.discardPartial = true;
            downloader.cancelled = true;
        } else {
            // With no running task, the notification is cancelled here, and the files and media
            // index entry are removed in both branches below.
            DownloadNotification.cancelById(context,
                    DownloadNotification.toNotificationId(downloadId));
            // deleteFile only chooses where the deletion runs: on AsyncTask.THREAD_POOL_EXECUTOR
            // when true, or synchronously on the calling thread when false.
            if (deleteFile) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        DownloadUtils.deleteFiles(downloadId, savedPath);
                        MediaIndexer.removeEntry(context.getApplicationContext(), uri);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                DownloadUtils.deleteFiles(downloadId, savedPath);
                MediaIndexer.removeEntry(context.getApplicationContext(), uri);
            }
        }
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller and the adapter see each other's
     * changes.
     */
    public DownloadAdapter(DlqwertActivityQw activity, ArrayList<DownloadDisplayInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Holds one row's views and handles its tap, long press, stop and close. Every handler reads
     * the position through getAdapterPosition when the event fires, because rows shift as
     * changeItem inserts and removes items.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public DownloadAdapter adapter;
        public DlqwertActivityQw activity;
        public View rowView;
        public ImageView icon;
        public TextView titleText;
        public TextView timeText;
        public TextView speedText;
        public TextView percentText;
        public ProgressBar progressBar;
        public ImageButton stopButton, closeButton;
        public View selectedOverlay;

        public DownloadViewHolder(View itemView, DownloadAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.activity = adapter.activity;
            // The row itself takes tap and long press, while the stop and close buttons get their
            // own listeners below.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            rowView = itemView;
            selectedOverlay = itemView.findViewById(R.id.fxdl_act_selected);
            LinearLayout contentLayout = itemView.findViewById(R.id.fxdl_dl_cont);
            icon = itemView.findViewById(R.id.fxdl_dl_icon);
            titleText = itemView.findViewById(R.id.fxdl_dl_title);
            progressBar = itemView.findViewById(R.id.fxdl_dl_progress);
            percentText = itemView.findViewById(R.id.fxdl_dl_percent);
            timeText = itemView.findViewById(R.id.fxdl_dl_time);
            speedText = itemView.findViewById(R.id.fxdl_dl_speed);
            stopButton = itemView.findViewById(R.id.fxdl_dl_stop);
            closeButton = itemView.findViewById(R.id.fxdl_dl_close);

            // Acts only when the row's id is in runningTasks, and does nothing otherwise. Unlike
            // removeDownload, the task is left in runningTasks.
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() is this holder's current adapter position.
                    int pos = getAdapterPosition();
                    DownloadDisplayInfo di = DownloadViewHolder.this.adapter.items.get(pos);
                    long id = di.downloadId;
                    ResumableDownloader downloader =
                            DownloadQueue.runningTasks.get(id);
                    if (downloader != null) {
                        downloader.cancelProgressTimer();
                        // cancelled is set before pause() is called, and the row is rebuilt from the
                        // downloader's info so it shows the paused state at once.
                        downloader.cancelled = true;
                        downloader.pause();
                        DownloadDisplayInfo newItem = DownloadUtils.buildDisplayInfo(downloader.downloadInfo);
                        DownloadViewHolder.this.adapter.items.set(pos, newItem);
                        DownloadViewHolder.this.adapter.notifyItemChanged(pos);
                        DownloadNotifier.updateNotification(downloader,
                                2, false);
                    }
                }
            });

            // Passes the adapter and the current position, and the dialog decides what gets
            // removed.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    DownloadActivity.showDeleteDialog(DownloadViewHolder.this.adapter, pos, null);
                }
            });
        }

        @Override
        public void onClick(View view) {
            // A tap either toggles selection or highlights the row and opens its action popup.
            int pos = getAdapterPosition();
            DownloadDisplayInfo di = adapter.getItem(pos);
            // While any row is selected, tapping a non-running row adds or removes it instead of
            // opening the popup. Running rows still open the popup.
            if (!di.running && !adapter.selectedPositions.isEmpty()) {
                toggleSelection(pos);
                return;
            }
            // Checks the old index against getItemCount because the highlighted row may have been
            // removed since; for example, highlightedPosition 4 in a 3-item list is skipped.
            if (adapter.highlightedPosition != -1 && adapter.highlightedPosition < adapter.getItemCount()) {
                adapter.getItem(adapter.highlightedPosition).highlighted = false;
                adapter.notifyItemChanged(adapter.highlightedPosition);
            }
            di.highlighted = true;
            adapter.notifyItemChanged(pos);
            adapter.highlightedPosition = pos;

            // open popup
            MediaOpener.PopupInfo popupInfo = null;
            DlqwertActivityQw owner = activity;
            final DlqwertActivityQw ctx = adapter.activity;
            long id = adapter.items.get(pos).downloadId;
            DownloadInfo info = DownloadQueue.downloads.get(id);
            if (info != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(ctx);
                View v = layoutInflater.inflate(R.layout.dlqwert_rv_popup_qw, null);
                ((TextView) v.findViewById(R.id.fxdl_dl_popup)).setText(info.fileName);
                AlertDialog dialog = new AlertDialog.Builder(ctx).
                        setView(v).create();
                final TextView errorText = v.findViewById(R.id.fxdl_rv_popup_error);
                TextView openTextView = v.findViewById(R.id.fxdl_rv_popup_open);
                TextView queueTextView = v.findViewById(R.id.fxdl_rv_popup_queue);
                TextView unqueueTextView = v.findViewById(R.id.fxdl_rv_popup_unqueue);
                TextView startTextView = v.findViewById(R.id.fxdl_rv_popup_start);
                TextView deleteTextView = v.findViewById(R.id.fxdl_rv_popup_delete);
                TextView restartTextView = v.findViewById(R.id.fxdl_rv_popup_restart);

                // Restart is offered only when some bytes exist, so a size of 0 or less hides it.
                if (DownloadUtils.getDownloadedSize(id) < 1) {
                    restartTextView.setVisibility(View.GONE);
                }

                // The id from findPendingId decides the menu below: for that download, start and
                // delete are hidden.
                long pendingId = DownloadQueue.findPendingId();
                if (info.resumable) {
                    startTextView.setText("\u25cf Resume");
                }
                // 错误提示
                if (info.error != null) {
                    // Only this error code, and only when App.mismatchedDialog exists, gets the
                    // bold "FIX ERROR" styling. Any other non-null error just shows the error text
                    // with its layout text.
                    if (info.error.equals("MISMATCHED_ERROR") && null != App.mismatchedDialog) {
                        errorText.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondary));
                        errorText.setTypeface(errorText.getTypeface(), Typeface.BOLD);
                        errorText.setText("\u25cf FIX ERROR");
                    }
                    errorText.setVisibility(View.VISIBLE);
                }
                if (pendingId == id) {
                    startTextView.setVisibility(View.GONE);
                    deleteTextView.setVisibility(View.GONE);
                } else if (info.savedPath == null) {
                    if (info.queueOrder != -1) {
                        unqueueTextView.setVisibility(View.VISIBLE);
                    } else if (pendingId != -1) {
                        queueTextView.setVisibility(View.VISIBLE);
                    }
                }

                // With a known savedPath, open replaces start, even after the branches above.
                if (info.savedPath != null) {
                    openTextView.setVisibility(View.VISIBLE);
                    startTextView.setVisibility(View.GONE);
                }

                dialog.show();
                popupInfo = new MediaOpener.PopupInfo(dialog, pos);
            }
            // Set on every tap, so the activity always holds either this tap's dialog and position
            // or null.
            owner.popupInfo = popupInfo;
        }

        @Override
        public boolean onLongClick(View view) {
            // Long press is consumed only for non-running rows. Returning false for running rows
            // leaves the event unhandled.
            int pos = getAdapterPosition();
            DownloadDisplayInfo di = adapter.getItem(pos);
            if (di.running) return false;
            if (adapter.selectedPositions.isEmpty()) {
                // The first selection switches the menu into selection mode before the row is
                // toggled.
                adapter.enterSelectionMode();
            }
            toggleSelection(pos);
            return true;
        }

        /**
         * The selected flag is what onBindViewHolder draws. When the last
         * selection is removed, the delete menu item is hidden and select and clear come back.
         */
        public void toggleSelection(int pos) {
            DownloadDisplayInfo di = adapter.items.get(pos);
            // selectedPositions holds Integer objects, so indexOf matches by value. Its result i
            // is a list index, and remove(i) with an int removes by index.
            int i = adapter.selectedPositions.indexOf(pos);
            if (i != -1) {
                di.selected = false;
                adapter.selectedPositions.remove(i);
                if (adapter.selectedPositions.isEmpty()) {
                    activity.menu.findItem(R.id.fxdl_act_menu_delete).setVisible(false);
                    activity.menu.findItem(R.id.fxdl_act_menu_select).setVisible(true);
                    activity.menu.findItem(R.id.fxdl_act_menu_clear).setVisible(true);
                }
            } else {
                adapter.selectedPositions.add(pos);
                di.selected = true;
            }
            // a change notice for one row at pos.
            adapter.notifyItemRangeChanged(pos, 1);
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach, because RecyclerView
        // attaches the row itself.
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View v = layoutInflater.inflate(R.layout.dlqwert_rv_list_qw, parent, false);
        return new DownloadViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(DownloadAdapter.DownloadViewHolder holder, int position) {
        // Recycled holders keep the previous row's state, so every view whose look depends on the
        // row is set in both directions here.
        DownloadDisplayInfo di = items.get(position);
        holder.icon.setImageResource(di.iconRes);
        holder.titleText.setText(di.fileName);
        int visibility;
        boolean skip = false;

        // Background priority is selected first, then highlighted, then the theme's
        // selectableItemBackground.
        if (di.selected) {
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.rowView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.fxdl_select));
            skip = true;
        } else {
            holder.selectedOverlay.setVisibility(View.GONE);
            if (di.highlighted) {
                holder.rowView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.fxdl_highlight));
                skip = true;
            }
        }
        if (!skip) {
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            holder.rowView.setBackgroundResource(typedValue.resourceId);
        }

        // A percent of -1 means an indeterminate bar, and any other value is passed straight to
        // setProgress.
        if (di.running) {
            visibility = View.VISIBLE;
            holder.progressBar.setVisibility(View.VISIBLE);
            if (di.percent == -1) {
                // 未知文件大小
                holder.progressBar.setIndeterminate(true);
            } else {
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(di.percent);
            }

            // Stop and close are shown only for running rows with status 1. The icon reflects
            // resumable.
            if (di.status == 1) {
                holder.stopButton.setImageResource(di.resumable ? R.drawable.fxdl_ic_pause_d : R.drawable.fxdl_ic_stop_d);
            } else {
                visibility = View.GONE;
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
            visibility = View.GONE;
        }

        // Stop and close always share one visibility: VISIBLE only for a running row whose status
        // is 1, and GONE otherwise.
        holder.stopButton.setVisibility(visibility);
        holder.closeButton.setVisibility(visibility);

        // speed and timeLeft are optional, so a null value hides its view rather than showing
        // stale text from a recycled row.
        if (di.speed != null) {
            holder.speedText.setText(di.speed);
            holder.speedText.setVisibility(View.VISIBLE);
        } else {
            holder.speedText.setVisibility(View.GONE);
        }

        // statusText is always set, even when null, so a recycled row never keeps the previous
        // text.
        holder.percentText.setText(di.statusText);

        if (di.timeLeft != null) {
            holder.timeText.setText(di.timeLeft);
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * These are positions in items, not download ids. changeItem shifts them on insert and remove
     * so they keep pointing at the same rows.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * -1 means no row is highlighted. onClick and highlightItem clear the row at this index before
     * moving it.
     */
    public int highlightedPosition = -1;

    /**
     * Clears each selected row's flag and redraws it before emptying the list, then restores the
     * menu items that enterSelectionMode hid.
     */
    public void clearSelection() {
        int size = selectedPositions.size();
        for (int i = 0; i < size; i++) {
            int pos = selectedPositions.get(i);
            getItem(pos).selected = false;
            notifyItemChanged(pos);
        }
        selectedPositions.clear();
        activity.menu.findItem(R.id.fxdl_act_menu_delete).setVisible(false);
        activity.menu.findItem(R.id.fxdl_act_menu_select).setVisible(true);
        activity.menu.findItem(R.id.fxdl_act_menu_clear).setVisible(true);
    }

    public DownloadDisplayInfo getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Only swaps menu items; the selection itself is added by toggleSelection.
     */
    public void enterSelectionMode() {
        activity.menu.findItem(R.id.fxdl_act_menu_delete).setVisible(true);
        activity.menu.findItem(R.id.fxdl_act_menu_select).setVisible(false);
        activity.menu.findItem(R.id.fxdl_act_menu_clear).setVisible(false);
    }

    /**
     * A non-null info is inserted at index, or appended when index is -1. When inserting at index,
     * selected positions at or after it shift up by one; for example, selections {2,5} with index=3
     * become {2,6}. A null info with index -1 clears items; otherwise it removes row index, drops that
     * selection and shifts later ones down. old is not used.
     */
    public void changeItem(DownloadDisplayInfo info, int index, DownloadDisplayInfo old) {
        if (info != null) {
            if (index != -1) {
                // need to increase selectedPositions' positions
                int size = selectedPositions.size();
                for (int i = 0; i < size; i++) {
                    int pos = selectedPositions.get(i);
                    if (index <= pos) {
                        selectedPositions.set(i, pos + 1);
                    }
                }
                // Positions are shifted before the insert so that they already match the new
                // indices once the item is in place.
                items.add(index, info);
            } else {
                items.add(info);
            }
        } else {
            if (index == -1) {
                items.clear();
            } else {
                // This branch runs only when index is not -1, so the indexOf(null) lookup is never
                // reached.
                if (index == -1) {
                    index = items.indexOf(null);
                }
                if (index != -1) {
                    // Integer.valueOf makes this a removal by value. For example, with selections
                    // {2,5,7} and index 5, it leaves {2,7}, and the loop then gives {2,6}.
                    selectedPositions.remove(Integer.valueOf(index));
                    int size = selectedPositions.size();
                    for (int i = 0; i < size; i++) {
                        int pos = selectedPositions.get(i);
                        if (index < pos) {
                            selectedPositions.set(i, pos - 1);
                        }
                    }
                    items.remove(index);
                }
            }
        }
    }

    /**
     * Only notifies the view, so the row at pos must already hold its new data.
     */
    public void refreshItem(int pos) {
        notifyItemChanged(pos);
    }

    /**
     * Only notifies the view. RecyclerView expects the item to be gone from items already, for
     * example through changeItem with a null info.
     */
    public void removeItemAt(int pos) {
        notifyItemRemoved(pos);
    }

    /**
     * Shows the row just inserted at pos and moves the highlight to it.
     */
    public void highlightItem(int pos) {
        notifyItemInserted(pos);
        // After a row is inserted at or before the old highlight, the old highlighted row sits one
        // index higher. For example, with the old highlight at 0 and an insert at 0, the row to
        // clear is at 1.
        if (highlightedPosition != -1 && highlightedPosition + 1 < items.size()) {
            items.get(highlightedPosition + 1).highlighted = false;
            notifyItemChanged(highlightedPosition + 1);
        }
        items.get(pos).highlighted = true;
        highlightedPosition = pos;
        notifyItemChanged(pos);
        activity.recyclerView.scrollToPosition(pos);
    }
}
