package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.filebrowser.FileUtils;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

public class MediaSettingListener implements DialogInterface.OnClickListener {

    public final SettingsAdapter folderList;
    public final CheckBox checkBox;

    public final Context context;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int position = folderList.indexOfId(3);
        String audioOption = (String) folderList.items[position].text;
        String checkBoxOption = checkBox.isChecked() ? "Yes" : "No";
        if (!audioOption.equalsIgnoreCase(checkBoxOption)) {
            FileqwertFolderActivityQw.mediaAutoScan = checkBox.isChecked() ? 1 : 2;
            FileUtils.intPref(context, "sp_media_auto", FileqwertFolderActivityQw.mediaAutoScan);
            folderList.updateItemText(checkBoxOption, 3);
        }
    }

    public MediaSettingListener(SettingsAdapter foldersList, CheckBox checkBox, Context context) {
        this.folderList = foldersList;
        this.checkBox = checkBox;
        this.context = context;
    }
}
