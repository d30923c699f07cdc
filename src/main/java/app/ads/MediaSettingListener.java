/*
 * Applies a checkbox choice to the media auto-scan setting when the dialog is confirmed. It
 * dismisses the dialog and compares the checkbox with the text of the settings row whose id is 3.
 * Only when they differ does it update the static scan flag, save it under "sp_media_auto" and
 * refresh the row text.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.filebrowser.FileUtils;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

public class MediaSettingListener implements DialogInterface.OnClickListener {

    public final SettingsAdapter settingsAdapter;
    public final CheckBox checkBox;

    public final Context context;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int position = settingsAdapter.indexOfId(3);
        String currentOption = (String) settingsAdapter.items[position].text;
        String checkBoxOption = checkBox.isChecked() ? "Yes" : "No";
        // The comparison ignores case, so a row reading "yes" already matches a checked box and
        // nothing is written.
        if (!currentOption.equalsIgnoreCase(checkBoxOption)) {
            // A checked box stores 1 and an unchecked box stores 2, so this listener never writes
            // 0.
            FileqwertFolderActivityQw.mediaAutoScan = checkBox.isChecked() ? 1 : 2;
            FileUtils.intPref(context, "sp_media_auto", FileqwertFolderActivityQw.mediaAutoScan);
            settingsAdapter.updateItemText(checkBoxOption, 3);
        }
    }

    public MediaSettingListener(SettingsAdapter settingsAdapter, CheckBox checkBox, Context context) {
        this.settingsAdapter = settingsAdapter;
        this.checkBox = checkBox;
        this.context = context;
    }
}
