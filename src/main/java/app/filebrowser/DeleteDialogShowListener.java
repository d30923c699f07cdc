/*
 * Replaces the confirm-button handler of a delete dialog so that a press first checks write access
 * to the current folder, either directly or through a storage access framework tree URI. Only then
 * does it dismiss the dialog and start a delete-mode CopyTask on a new thread, which shares a
 * fresh SearchParams with the ProgressDialog.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.fileqwert.FileAdapter;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

public class DeleteDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final FileqwertFolderActivityQw activity;
    public final FileAdapter adapter;

    public DeleteDialogShowListener(AlertDialog dialog, FileqwertFolderActivityQw activity, FileAdapter adapter) {
        this.dialog = dialog;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = activity.getAbsoluteCurrentPath();
                Uri uriTreePath = null;
                boolean hasPermissions = false;
                // A null current path leaves hasPermissions false, so the press does nothing and
                // the dialog stays open.
                if (path != null) {
                    if (SafPermissions.isWritable(path)) {
                        hasPermissions = true;
                    } else {
                        // Below Lollipop there is no SAF fallback, so a folder that can't be
                        // written ends with an error alert.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            dialogInterface.dismiss();
                            FileUtils.showAlert(activity, "Error", "Error : Can't delete files");
                            return;
                        }
                        // saf check
                        uriTreePath = SafPermissions.resolveSafUri(activity, path, false, false);
                        // A null tree URI means no access, and the press then does nothing; a
                        // resolved one reaches the task through task.uri.
                        hasPermissions = uriTreePath != null;
                    }
                }
                if (hasPermissions) {
                    dialogInterface.dismiss();
                    SearchParams params = new SearchParams();
                    FileListUtils.ProgressDialog progressDialog = new FileListUtils.ProgressDialog(adapter.activity, null, "delete", params);
                    FileOperations.CopyTask task = new FileOperations.CopyTask(adapter, progressDialog, params);
                    // These fields are assigned before start(), which makes them visible to the
                    // new thread.
                    task.deleteMode = true;
                    task.uri = uriTreePath;
                    new Thread(task).start();
                }
            }
        });
    }
}
