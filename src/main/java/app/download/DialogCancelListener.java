/*
 * Click listener that only dismisses the AlertDialog it was built with; the DownloadDialog
 * argument is not kept.
 */
package app.download;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DialogCancelListener implements View.OnClickListener {
   public final AlertDialog dialog;

   public DialogCancelListener(DownloadDialog dd, AlertDialog dia) {
      this.dialog = dia;
   }

   @Override
   public void onClick(View v) {
      this.dialog.dismiss();
   }
}
