/*
 * Handles the confirm click of the add-download dialog. It closes the dialog and checks the
 * trimmed name and URL. When the name has no usable extension, it borrows one from the URL's last
 * path segment, then hands the entry to DownloadQueue.addDownload as a new download. While
 * DownloadDialog.loaded is false it only shows a wait message.
 */
package app.download;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

public class AddDownloadClickListener implements View.OnClickListener {
    public final DownloadDialog downloadDialog;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditText nameInput;
    public final EditText urlInput;

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog on every branch, including the error and loading
        // ones.
        dialog.dismiss();

        // Input is rejected until the dialog has finished loading.
        if (!downloadDialog.loaded) {
            DownloadActivity.showMessageDialog(downloadDialog.context, "Message", "Loading...\n\nPlease wait for a second or more...");
        } else {
            String fileName = nameInput.getText().toString().trim();
            String url = urlInput.getText().toString().trim();

            // The inputs are trimmed first, so whitespace-only input counts as empty and is
            // rejected.
            if (fileName.equals("") || url.equals("")) {
                DownloadActivity.showMessageDialog(downloadDialog.context, "Error", "Invalid file name or url detected.");
                return;
            }

            int index = fileName.lastIndexOf(".");

            // take the extension from the url when the file name has none
            if (index == -1 || fileName.substring(index).length() < 2) {
                String src = Uri.parse(url).getLastPathSegment();

                if (src != null) {
                    int pos = src.lastIndexOf(".");
                    if (pos != -1) {
                        String ext = src.substring(pos);
                        // The endsWith check keeps the same extension from being appended twice.
                        if (!fileName.endsWith(ext)) fileName = fileName.concat(ext);
                    }
                }
            }

            // A linkId of -1 makes addDownload allocate a fresh id and treat the entry as new.
            DownloadQueue.addDownload(downloadDialog.context, fileName, url, downloadDialog.from, downloadDialog.extra, -1);
        }
    }

    public AddDownloadClickListener(DownloadDialog downloadDialog, androidx.appcompat.app.AlertDialog dialog, EditText nameInput, EditText urlInput) {
        this.downloadDialog = downloadDialog;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
    }
}
