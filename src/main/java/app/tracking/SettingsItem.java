package app.tracking;

import android.content.Context;

import app.ads.RewardManager;
import app.filebrowser.FileUtils;

import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.util.regex.Pattern;

/**
 * One row of the settings list: icon, title and subtitle of the row id
 * (1 speed, 2 save folder, 3 media player, 4 licences, 5 privacy, 7 clear cache, 8 rewards).
 */
public class SettingsItem {
    public int id;
    public int iconRes;
    public Object title;
    public Object text;

    /**
     * An id outside the listed ones, such as 6, leaves iconRes 0 and title and text null.
     */
    public SettingsItem(Context context, int id) {
        this.id = id;
        switch (id) {
            case 1:
                iconRes = R.drawable.ic_settings_speed;
                title = "Download speed";
                text = "Threads and chunk size of new downloads";
                break;
            case 2:
                iconRes = R.drawable.ic_settings_folder;
                title = "Save folder";
                text = MainActivity.getDownloadDir(context);
                break;
            case 3:
                iconRes = R.drawable.ic_settings_media;
                title = "Play media in this app";
                // A value of -1 means the preference has not been read yet. It is read once and
                // cached in the static field, and an unset preference counts as on (1).
                if (FileqwertFolderActivityQw.mediaAutoScan == -1) {
                    FileqwertFolderActivityQw.mediaAutoScan = FileUtils.intPref(context, "sp_media_auto", -1);
                    if (FileqwertFolderActivityQw.mediaAutoScan == -1) FileqwertFolderActivityQw.mediaAutoScan = 1;
                }
                // Any value other than 1 shows "No".
                text = FileqwertFolderActivityQw.mediaAutoScan == 1 ? "Yes" : "No";
                break;
            case 4:
                iconRes = R.drawable.ic_settings_licence;
                title = "Open source licences";
                text = "Libraries used by this app";
                break;
            case 5:
                iconRes = R.drawable.ic_settings_privacy;
                title = "Privacy policy";
                text = "Opens the privacy policy page";
                break;
            case 7:
                iconRes = R.drawable.ic_settings_cache;
                title = "Clear cache";
                text = "Free the space of cached files";
                break;
            case 8:
                iconRes = R.drawable.ic_settings_reward;
                title = "Rewards";
                // The count is the part of the saved state before the first underscore, floored at
                // 0: "5_x" gives 5 and "-3_x" gives 0. A part that is not a number throws
                // NumberFormatException out of the constructor.
                text = "Rewards Collected : " + Math.max(Integer.parseInt(RewardManager.readRewardState().split(Pattern.quote("_"))[0]), 0);
                break;
        }
    }
}
