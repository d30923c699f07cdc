/*
 * Runs the add-download screen as an activity and provides the shared delete and message dialogs.
 * onCreate reads the URI, name, source and extra from the starting Intent and fills the name and
 * URL fields. When DownloadQueue.downloads is still null, it starts an ActivityLoadTask that sets
 * loaded and hides progressBar when done. confirm waits for that flag, completes a missing file
 * extension from the URL and hands the download to DownloadQueue. showDeleteDialog removes either
 * one swiped row or the adapter's selected rows, then calls DownloadAdapter.removeDownload or
 * starts a RemoveDownloadsTask.
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;
import brivelin.app.lee.dlqwert.DlqwertActivityQw;
import brivelin.app.lee.dlqwert.DownloadAdapter;

import java.util.ArrayList;
import java.util.Collections;

import androidx.appcompat.app.AppCompatActivity;

public class DownloadActivity extends AppCompatActivity {

   public EditText nameEdit, urlEdit;

   /**
    * Taken from the "intent_dl_from" extra and passed unchanged to DownloadQueue.addDownload.
    */
   public String fromSource;

   public String extraData;

   public ProgressBar progressBar;

   /**
    * Set here when DownloadQueue.downloads already exists, otherwise by ActivityLoadTask; until it
    * is true, confirm only shows a wait message.
    */
   public boolean loaded;

   /**
    * A null item means a single swipe delete of itemIndex. Otherwise item is the menu entry, which
    * is hidden, and every selected position is handled.
    */
   public static void showDeleteDialog(final DownloadAdapter adapter, final int itemIndex, final MenuItem item) {
      View view = LayoutInflater.from(adapter.activity).inflate(R.layout.dlqwert_simple_custom_dia_qw, null);
      TextView title = view.findViewById(R.id.fxdl_sc_title);
      TextView text = view.findViewById(R.id.fxdl_sc_text);
      title.setText("Delete");
      text.setText("Are you sure you want to delete selected item/s?");
      AlertDialog dia = new AlertDialog.Builder(adapter.activity).setView(view)
         .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dia, int which) {
               dia.dismiss();
               if (item == null) {
                  // items with status 3 are not removed from here
                  if (adapter.items.get(itemIndex).status != 3) {
                     DownloadAdapter adp = adapter;
                     int pos = itemIndex;
                     DownloadDisplayInfo removed = adp.items.get(pos);
                     adp.changeItem(null, pos, null);
                     adp.notifyItemRemoved(pos);
                     long id = removed.downloadId;
                     DownloadAdapter.removeDownload(adp.activity, id, true);
                  }
               } else {
                  DlqwertActivityQw activity = adapter.activity;
                  item.setVisible(false);
                  int selectionSize = activity.adapter.selectedPositions.size();
                  if (selectionSize > 0) {
                     ArrayList<Long> removedIds = new ArrayList<>();
                     // Sorting and walking from the last position keeps lower positions valid
                     // while rows are removed; with selections 2 and 5, removing 5 first leaves
                     // row 2 in place.
                     Collections.sort(activity.adapter.selectedPositions);
                     for (int i = selectionSize - 1; i > -1; i--) {
                        int pos = activity.adapter.selectedPositions.get(i);
                        long id = activity.adapter.getItem(pos).downloadId;
                        DownloadDisplayInfo selectedInfo = activity.adapter.getItem(pos);
                        // Running downloads are not removed; their rows are only deselected and
                        // redrawn.
                        if (selectedInfo.running) {
                           selectedInfo.selected = false;
                           activity.adapter.refreshItem(pos);
                        } else {
                           activity.adapter.changeItem(null, pos, null);
                           activity.adapter.removeItemAt(pos);
                           removedIds.add(id);
                        }
                     }
                     // The selection is cleared even when every selected row was running and none
                     // left the list.
                     activity.adapter.selectedPositions.clear();
                     int removedSize = removedIds.size();
                     if (removedSize > 0) {
                        new RemoveDownloadsTask(removedSize, removedIds, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                     }
                  } else {
                     // Nothing was selected, so the menu action only resets the selection state.
                     activity.adapter.clearSelection();
                  }
               }
            }
         })
         .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dia, int which) {
               dia.dismiss();
            }
         })
         .create();
      dia.show();
   }

   /**
    * One-button dialog with the given header and message, built from the same layout as the delete
    * dialog.
    */
   public static void showMessageDialog(Context ctx, String header, String message) {
      View view = LayoutInflater.from(ctx).inflate(R.layout.dlqwert_simple_custom_dia_qw, null);
      TextView title = view.findViewById(R.id.fxdl_sc_title);
      TextView text = view.findViewById(R.id.fxdl_sc_text);
      title.setText(header);
      text.setText(message);
      AlertDialog dia = new AlertDialog.Builder(ctx).setView(view)
         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dia, int which) {
               dia.dismiss();
            }
         })
         .create();

      dia.show();
   }

   @Override
   public void onCreate(Bundle state) {
      super.onCreate(state);
      // Set before the layout is filled, because the "Save to:" label shows it.
      DownloadQueue.downloadPath = MainActivity.getDownloadDir(this);
      Intent intent = getIntent();
      Uri uri = intent.getData();
      String name = intent.getStringExtra("intent_dl_name");
      fromSource = intent.getStringExtra("intent_dl_from");
      extraData = intent.getStringExtra("extra");
      if (uri != null) {
         // The name comes from the "intent_dl_name" extra, or else the URI's last path segment; if
         // both are null, the error path below runs.
         if (name != null || (name = uri.getLastPathSegment()) != null) {
            this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dlqwert_dl_dia_qw);
            TextView saveLocationView = findViewById(R.id.fxdl_dl_dia_save_loc);
            saveLocationView.setText(new StringBuilder("Save to: ").append(DownloadQueue.downloadPath).toString());
            progressBar = findViewById(R.id.fxdl_dl_dia_loading);
            nameEdit = findViewById(R.id.fxdl_dl_dia_name);
            urlEdit = findViewById(R.id.fxdl_dl_dia_url);
            nameEdit.setText(name);
            urlEdit.setText(uri.toString());
            // Touches outside the window do not close it, so only the cancel or confirm buttons
            // end the screen.
            this.setFinishOnTouchOutside(false);
            // When downloads are already in memory, no background load starts and confirm works at
            // once.
            if (DownloadQueue.downloads == null) {
               progressBar.setVisibility(View.VISIBLE);
               new ActivityLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
               loaded = true;
            }
            // Returning skips the error path, which is reached only when the URI or the name is
            // missing.
            return;
         }
         name = "Invalid file name detected";
      } else
         name = "Invalid URL detected.";
      showMessageDialog(this, "Error", name);
      finish();
   }

   public void cancel(View v) {
      finish();
   }

   /**
    * Requires both trimmed fields to be non-empty, then completes the extension, closes the screen
    * and queues the download.
    */
   public void confirm(View v) {
      if (!loaded) {
         showMessageDialog(this, "Message", "Loading...\n\nPlease wait for a second or more...");
         return;
      }
      String name = nameEdit.getText().toString().trim();
      String url = urlEdit.getText().toString().trim();
      if (!name.equals("") && !url.equals("")) {
         int extIndex = name.lastIndexOf(".");
         // no usable extension in the name: take it from the url
         if (extIndex == -1 || name.substring(extIndex).length() < 2) {
            String ext;
            // A trailing dot with nothing after it counts as no extension. For name "song" and URL
            // ".../track.mp3", urlName "track.mp3" gives ext ".mp3", so the name becomes
            // "song.mp3".
            Uri uri = Uri.parse(url);
            String urlName = uri.getLastPathSegment();
            if (urlName != null) {
               int urlExtIndex = urlName.lastIndexOf(".");
               if (urlExtIndex != -1) {
                  ext = urlName.substring(urlExtIndex);
                  if (!name.endsWith(ext)) {
                     name = name.concat(ext);
                  }
               }
            }
         }
         // finish only schedules closing, so addDownload below still runs with this activity as
         // its context.
         finish();
         DownloadQueue.addDownload(this, name, url, fromSource, extraData, -1L);
      } else {
         showMessageDialog(this, "Error", "Invalid file name or url detected.");
      }
   }
}
