package brivelin.app.lee.dlqwert;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityImageViewerQw;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;

import app.filebrowser.FileUtils;
import app.webview.DialogHelper;

/**
 * Opens a downloaded file either in one of the app's own viewers or through an external app.
 */
public class MediaOpener {
    public static class PopupInfo {
        public AlertDialog dialog;
        public int position;

        public PopupInfo(AlertDialog dialog, int position) {
            this.dialog = dialog;
            this.position = position;
        }
    }

    /**
     * Returns openedInApp unchanged when an in-app viewer handled the file, and false whenever it
     * was handed to openOrShare. Built-in viewers are used only when mimeType is non-null and
     * mediaAutoScan is 1.
     */
    public static boolean openMediaFile(final Context context, boolean openedInApp, final String mimeType, final String filePath, final View decorView) {
        boolean openExternally = true;
        if (mimeType != null && FileqwertFolderActivityQw.mediaAutoScan == 1) {
            Intent intent;
            // The matching is by prefix and ignores case, so "video/mp4" opens in the player.
            if (DialogHelper.matchesPrefix(mimeType, "video", true) || DialogHelper.matchesPrefix(mimeType, "audio", true)) {
                intent = new Intent(context, NewExoAct.class);
                intent.putExtra("intent_file", filePath);
                context.startActivity(intent);
                openExternally = false;
            } else if (DialogHelper.matchesPrefix(mimeType, "image", true)) {
                intent = new Intent(context, FileqwertFolderActivityImageViewerQw.class);
                intent.putExtra("intent_media_file", filePath);
                intent.putExtra("intent_media_mime", mimeType);
                context.startActivity(intent);
                openExternally = false;
            }
        }
        if (openExternally) {
            // 外部打开
            FileUtils.openOrShare(context, new File(filePath), false, decorView, mimeType);
            openedInApp = false;
        }
        return openedInApp;
    }
}
