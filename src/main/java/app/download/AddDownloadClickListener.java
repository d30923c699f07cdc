package app.download;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

public class AddDownloadClickListener implements View.OnClickListener {
    public final DownloadDialog request;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditText nameInput;
    public final EditText urlInput;

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before validation, so an error message appears on its own.
        dialog.dismiss();

        boolean finalLoaded1 = request.loaded;
        EditText finalNameInput1 = nameInput;
        EditText finalUrlINput1 = urlInput;
        // Input is rejected until the request has finished loading.
        if (!finalLoaded1) {
            DownloadActivity.showMessageDialog(request.context, "Message", "Loading...\n\nPlease wait for a second or more...");
        } else {
            String fileName1 = finalNameInput1.getText().toString().trim();
            String url1 = finalUrlINput1.getText().toString().trim();

            if (fileName1.equals("") || url1.equals("")) {
                DownloadActivity.showMessageDialog(request.context, "Error", "Invalid file name or url detected.");
                return;
            }

            int index = fileName1.lastIndexOf(".");

            // take the extension from the url when the file name has none
            if (index == -1 || fileName1.substring(index).length() < 2) {
                String src = Uri.parse(url1).getLastPathSegment();

                if (src != null) {
                    int pos = src.lastIndexOf(".");
                    if (pos != -1) {
                        String ext = src.substring(pos);
                        if (!fileName1.endsWith(ext)) fileName1 = fileName1.concat(ext);
                    }
                }
            }

            DownloadQueue.addDownload(request.context, fileName1, url1, request.from, request.extra, -1);
        }
    }

    public AddDownloadClickListener(DownloadDialog request, androidx.appcompat.app.AlertDialog dialog, EditText nameInput, EditText urlInput) {
        this.request = request;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
    }
}
