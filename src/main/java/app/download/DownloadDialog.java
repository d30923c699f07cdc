/*
 * Shows the add-download form as an AlertDialog over any Context instead of a separate activity.
 * The constructor resolves the name as the given name, or else the URI's last path segment. It
 * wires the confirm button to an AddDownloadClickListener and the cancel button to a
 * DialogCancelListener, then shows the dialog. On show, SaveLocationShowListener fills in the save
 * path and may start a DownloadLoadTask that sets loaded and hides progressBar. A null URI or name
 * produces only an error dialog.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.R;

public class DownloadDialog {
   public Context context;
   public String from;
   public String extra;
   public ProgressBar progressBar;
   /**
    * Set by SaveLocationShowListener or DownloadLoadTask once the saved downloads are available.
    */
   public boolean loaded;

   public DownloadDialog(Context ctx, String name, Uri uri, String from, String extra) {
      this.context = ctx;
      this.from = from;
      this.extra = extra;
      String errorMessage;
      if (uri != null) {
         if (name != null || (name = uri.getLastPathSegment()) != null) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.dlqwert_dl_dia_qw, null);
            this.progressBar = view.findViewById(R.id.fxdl_dl_dia_loading);
            EditText nameEdit = view.findViewById(R.id.fxdl_dl_dia_name);
            EditText urlEdit = view.findViewById(R.id.fxdl_dl_dia_url);
            nameEdit.setText(name);
            urlEdit.setText(uri.toString());
            TextView saveLocationView = view.findViewById(R.id.fxdl_dl_dia_save_loc);
            AlertDialog dia = new AlertDialog.Builder(this.context).setView(view).create();
            view.findViewById(R.id.fxdl_dl_dia_confirm).setOnClickListener(new AddDownloadClickListener(this, dia, nameEdit, urlEdit));
            view.findViewById(R.id.fxdl_dl_dia_cancel).setOnClickListener(new DialogCancelListener(this, dia));
            dia.setCanceledOnTouchOutside(false);
            dia.setOnShowListener(new SaveLocationShowListener(this, saveLocationView));
            dia.show();
            return;
         } else {
            errorMessage = "Invalid file name detected";
         }
      } else {
         errorMessage = "Invalid URL detected.";
      }
      DownloadActivity.showMessageDialog(ctx, "Error", errorMessage);
   }
}
