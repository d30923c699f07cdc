/*
 * Builds and posts the download notification. The constructor registers the channel on API 26+ and
 * creates one custom RemoteViews layout and a builder that uses it. setupDownloadView fills that
 * layout for one entry of DownloadQueue.downloads and wires a tap intent and a close button.
 * notifyOngoing then posts the builder under the fixed id 12, so setupDownloadView should run
 * first for the layout to show the entry. toNotificationId and cancelById need no instance.
 */
package app.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import brivelin.app.lee.R;
import brivelin.app.lee.dlqwert.DlqwertNotiActQw;
import brivelin.app.lee.dlqwert.DlqwertServiceQw;

public class DownloadNotification {
    public NotificationCompat.Builder builder;
    public Context context;
    public RemoteViews remoteViews;
    public boolean speedShown;

    public DownloadNotification(Context context) {
        this.context = context;
        // Before API 21 the speed view stays hidden: it counts as shown from the start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) speedShown = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder below; sound and vibration
            // are turned off so re-posting progress stays silent.
            NotificationChannel channel = new NotificationChannel("DOWNLOAD_CHANNEL_ID", "Download", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Download notification");
            channel.setSound(null, null);
            channel.enableVibration(false);
            NotificationManager manager = this.context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // One RemoteViews per instance, reused by every setupDownloadView call on it.
        remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.dlqwert_rv_list_cv_qw);

        builder = new NotificationCompat.Builder(this.context, "DOWNLOAD_CHANNEL_ID");
        builder.setContent(remoteViews);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setGroup("group_download");
        }
    }

    public static void cancelById(Context context, int id) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(id);
    }

    public void cancel(int id) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(id);
    }

    public void notifyOngoing() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(12, builder.build());
    }

    public void setupDownloadView(long downloadId) {
        PendingIntent pendingIntent;
        // The id must be present in DownloadQueue.downloads; a missing id leaves metaData null and
        // the next line throws.
        DownloadInfo metaData = DownloadQueue.downloads.get(downloadId);

        String mimeType = DownloadUtils.getMimeType(metaData.fileName);
        int iconId = DownloadUtils.getFileIcon(metaData.fileName, mimeType);

        remoteViews.setImageViewResource(R.id.fxdl_dl_icon, iconId);
        remoteViews.setViewVisibility(R.id.fxdl_dl_speed, View.GONE);
        remoteViews.setTextViewText(R.id.fxdl_dl_title, metaData.fileName);
        remoteViews.setViewVisibility(R.id.fxdl_dl_time, View.GONE);
        // A max of 0 with indeterminate set shows a moving bar until real progress is known.
        remoteViews.setProgressBar(R.id.fxdl_dl_progress, 0, 0, true);
        remoteViews.setTextViewText(R.id.fxdl_dl_percent, "Downloading...");
        remoteViews.setViewVisibility(R.id.fxdl_dl_close, View.VISIBLE);

        builder.setSmallIcon(android.R.drawable.stat_sys_download);

        Intent intent = new Intent(context, DlqwertNotiActQw.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_dl_id", downloadId);

        // Pre-incrementing idCounter gives each tap intent a distinct request code, so
        // FLAG_UPDATE_CURRENT does not overwrite another download's extras; it also advances the
        // counter used by newDownloadId. FLAG_IMMUTABLE is required for PendingIntents on API 31+.
        pendingIntent = PendingIntent.getActivity(context, ++DownloadQueue.idCounter, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        intent = new Intent(context, DlqwertServiceQw.class);
        intent.setAction("action_close");
        intent.putExtra("intent_dl_id", downloadId);

        // The close button sends action_close with the id to the service rather than opening an
        // activity.
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.fxdl_dl_close, pendingIntent);
    }

    // extract only the last 9 digits to reduce notification id
    public static int toNotificationId(long id) {
        // Example: 1234567890123 has 13 digits, so substring(4) keeps "567890123" and returns
        // 567890123; ids of 9 digits or fewer are used whole. Nine digits always fit in an int.
        String idString = String.valueOf(id);
        int length = idString.length();
        int lengthCheck = length > 9 ? length - 9 : 0;
        return Integer.parseInt(idString.substring(lengthCheck));
    }

}
