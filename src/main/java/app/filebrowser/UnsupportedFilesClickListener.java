/*
 * Closes the dialog and opens FileqwertFolderActivity1CustActQw for the files an action couldn't
 * handle. The file list goes through the static searchTokens map instead of the intent.
 */
package app.filebrowser;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.fileqwert.FileqwertFolderActivity1CustActQw;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.util.ArrayList;

public class UnsupportedFilesClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final FileqwertFolderActivityQw activity;
    public final ArrayList files;
    public final String action;

    public UnsupportedFilesClickListener(AlertDialog dialog, FileqwertFolderActivityQw activity, ArrayList files, String action) {
        this.dialog = dialog;
        this.activity = activity;
        this.files = files;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, FileqwertFolderActivity1CustActQw.class);
        // The same random double is both the map key and the "array_token" extra, which pairs the
        // intent with the stored list.
        double token = Math.random();
        intent.putExtra("array_token", token);
        FileqwertFolderActivityQw.searchTokens.put(token, files);
        // For example, the action "copied" makes dir_path read "File(s) that cannot be copied".
        intent.putExtra("dir_path", "File(s) that cannot be " + action);
        activity.startActivity(intent);
    }
}
