package brivelin.app.lee.dlqwert;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.regex.Pattern;

import app.download.DownloadActivity;
import app.download.DownloadInfo;
import app.download.DownloadDisplayInfo;
import app.download.DownloadQueue;
import app.download.DownloadUtils;
import app.download.FilePaths;
import app.download.LoadItemsTask;
import app.util.DownloadStore;
import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.R;
import brivelin.app.lee.SlowSpeedDialog;

/**
 * The downloads list: rows newest first (LoadItemsTask), the row popup's options, the menu's
 * delete / select / clear, and swipe to delete. "intent_dl_id" names the row to highlight.
 */
public class DlqwertActivityQw extends AppCompatActivity {

    /** Receives row updates (msg 10 replace, 11 insert) while the list is shown. */
    public static Handler handler;

    public Menu menu;
    public MediaOpener.PopupInfo popupInfo;
    public DownloadAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlqwert_act_qw);
        recyclerView = findViewById(R.id.fxdl_act_rv);
        progressBar = findViewById(R.id.fxdl_act_loading);
        isActive = true;
        loadItems(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see this newest intent rather than the one that
        // created the activity.
        setIntent(intent);
        loadItems(intent);
    }

    public void loadItems(Intent intent) {
        progressBar.setVisibility(View.VISIBLE);
        // The id is -1 when the intent names no download.
        new LoadItemsTask(this, intent.getLongExtra("intent_dl_id", -1)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dlqwert_act_menu_qw, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu items do nothing until LoadItemsTask has set the adapter.
        if (adapter == null) return super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.fxdl_act_menu_delete) {
            DownloadActivity.showDeleteDialog(adapter, -1, item);
            return true;
        } else if (id == R.id.fxdl_act_menu_select) {
            // selects every row that is not running
            adapter.enterSelectionMode();
            // The selection is rebuilt from scratch, so rows that were selected earlier but are
            // running now get dropped.
            adapter.selectedPositions.clear();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                DownloadDisplayInfo di = adapter.getItem(i);
                di.selected = !di.running;
                if (di.selected) adapter.selectedPositions.add(i);
            }
            adapter.notifyDataSetChanged();
            return true;
        } else if (id == R.id.fxdl_act_menu_clear) {
            // takes the finished downloads off the list; their files stay
            for (int i = adapter.getItemCount() - 1; i > -1; i--) {
                DownloadInfo info = DownloadQueue.downloads.get(adapter.getItem(i).downloadId);
                // A row whose download is no longer in the queue counts as finished too.
                if (info == null || info.savedPath != null) {
                    DownloadQueue.downloads.remove(adapter.getItem(i).downloadId);
                    adapter.changeItem(null, i, null);
                    adapter.removeItemAt(i);
                }
            }
            // Row indexes have shifted, so the old highlight would point at a different row.
            adapter.highlightedPosition = -1;
            if (adapter.getItemCount() == 0) findViewById(R.id.fxdl_dl_info).setVisibility(View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first back press clears a selection; only a second one leaves the screen.
        if (adapter != null && !adapter.selectedPositions.isEmpty()) {
            adapter.clearSelection();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // handler is static, so it is nulled to keep updates from reaching a destroyed screen.
        handler = null;
        // The dialog is dismissed here so it does not outlive the activity's window.
        if (popupInfo != null) popupInfo.dialog.dismiss();
        super.onDestroy();
    }

    // ===
    // the row popup's options (android:onClick of dlqwert_rv_popup_qw)
    // ===

    /** The download of the popup's row; closes the popup. */
    public DownloadInfo popupDownload() {
        // This can return null when the row's download is no longer in the queue, so every caller
        // checks for it.
        popupInfo.dialog.dismiss();
        return DownloadQueue.downloads.get(adapter.items.get(popupInfo.position).downloadId);
    }

    /** Redraws the popup's row from its download. */
    public void refreshPopupRow(DownloadInfo info) {
        // The rebuilt display info has lost its highlight flag, so the flag is set again from
        // highlightedPosition.
        adapter.items.set(popupInfo.position, DownloadUtils.buildDisplayInfo(info));
        adapter.items.get(popupInfo.position).highlighted = popupInfo.position == adapter.highlightedPosition;
        adapter.refreshItem(popupInfo.position);
    }

    /** Chunk size in bytes of the speed settings, -1 for none (as ResumableDownloader reads it). */
    public int chunkBytes() {
        // A remote default wins over the saved preference. The preference is in KB and is turned
        // into bytes, so 256 gives 262144.
        if (SlowSpeedDialog.speedSettings != null) return SlowSpeedDialog.speedSettings.chunkBytes;
        int chunks = DialogHelper.intPreference(this, "sp_slow_speed_chunks", -1);
        return chunks != -1 ? chunks * 1024 : -1;
    }

    public void popupOpen(View v) {
        DownloadInfo info = popupDownload();
        // Only downloads with a saved path can be opened.
        if (info == null || info.savedPath == null) return;
        MediaOpener.openMediaFile(this, true, DownloadUtils.getMimeType(info.fileName), info.savedPath, getWindow().getDecorView());
    }

    public void popupStart(View v) {
        DownloadInfo info = popupDownload();
        // Nothing happens if a downloader for this id is already running.
        if (info == null || DownloadQueue.runningTasks.containsKey(info.id)) return;
        DownloadQueue.startDownload(this, info, false, chunkBytes());
        refreshPopupRow(info);
    }

    public void popupQueue(View v) {
        DownloadInfo info = popupDownload();
        if (info == null) return;
        // The queue order takes a new id from newDownloadId; -1 means not queued (see
        // popupUnqueue).
        info.queueOrder = DownloadQueue.newDownloadId();
        info.message = null;
        refreshPopupRow(info);
    }

    public void popupUnqueue(View v) {
        DownloadInfo info = popupDownload();
        if (info == null) return;
        info.queueOrder = -1;
        refreshPopupRow(info);
    }

    public void popupDelete(View v) {
        // The call is used here only to close the popup. The delete dialog works by row position,
        // which can still be read after the dismiss.
        popupDownload();
        DownloadActivity.showDeleteDialog(adapter, popupInfo.position, null);
    }

    public void popupRestart(View v) {
        DownloadInfo info = popupDownload();
        // Restarting is also refused while info.running is set, not only when a live task exists.
        if (info == null || DownloadQueue.runningTasks.containsKey(info.id) || info.running) return;
        long id = info.id;
        // A restart reuses the same id: the old files are removed and the entry is added again
        // under that id.
        DownloadUtils.deleteFiles(id, null);
        DownloadUtils.accessLongPref(this, DownloadStore.suffixCl(id), -2930L);
        String extra = DownloadUtils.accessStringPref(this, FilePaths.withExtra(id), null);
        // The marker is stripped only when it ends the saved extra, so addDownload gets the extra
        // without it.
        if (extra != null) extra = extra.replaceFirst(Pattern.quote("<|xtra|>") + "$", "");
        DownloadQueue.addDownload(this, info.fileName, info.url, info.from, extra, id);
        // The row is redrawn from the map rather than from info, so it shows whatever addDownload
        // left under the id.
        refreshPopupRow(DownloadQueue.downloads.get(id));
    }

    public void popupError(View v) {
        DownloadInfo info = popupDownload();
        if (info == null || info.error == null) return;
        // A mismatch error gets its own dialog when the config provides one; otherwise the raw
        // error text is shown.
        if (info.error.equals("MISMATCHED_ERROR") && App.mismatchedDialog != null) {
            DialogHelper.showPromoDialog(this, App.mismatchedDialog);
        } else {
            DownloadActivity.showMessageDialog(this, "Error", info.error);
        }
    }
}
