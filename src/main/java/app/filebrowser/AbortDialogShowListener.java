/*
 * Wires the progress dialog's Abort button to an AbortClickListener that shares this object's
 * progress views and SearchParams.
 */
package app.filebrowser;

import android.content.DialogInterface;

public class AbortDialogShowListener implements DialogInterface.OnShowListener {
    public final FileListUtils.ProgressDialog progressDialog;
    public final SearchParams params;

    public AbortDialogShowListener(FileListUtils.ProgressDialog progressDialog, SearchParams params) {
        this.progressDialog = progressDialog;
        this.params = params;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons exist only once the dialog is shown, and replacing the click listener keeps
        // Abort from dismissing the dialog.
        progressDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new AbortClickListener(this));
    }
}
