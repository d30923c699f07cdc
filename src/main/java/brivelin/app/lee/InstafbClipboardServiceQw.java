/*
 * Foreground service that watches the clipboard for links on configured hosts and opens the
 * downloader screen for them. On its first start it registers a primary-clip listener, creates a
 * notification channel on Android O and above, and promotes itself to the foreground with a
 * notification that opens the paste dialog. The listener takes the first clip item's URI, or else
 * parses the item's text as a URI, and compares the host against App.fbHosts. If that list is
 * still null, the listener first fills it with one default entry. A match launches
 * WvqwertActivityQw when App.initConfig is set and a message dialog otherwise, and onDestroy
 * unregisters the listener.
 */
package brivelin.app.lee;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import java.util.ArrayList;

public class InstafbClipboardServiceQw extends Service {		
						
	public ClipboardManager clipboardManager;
    public ClipboardManager.OnPrimaryClipChangedListener primaryClipListener;
						
	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means clients cannot bind, so the service runs only through start
		// commands.
		return null;
	}

	// Matches the host itself or any subdomain of the given suffix.
	private static boolean hostMatches(String host, String suffix) {
		// Only the host is lower-cased and the suffix is compared exactly as given, so a suffix
		// containing upper-case letters never matches.
		String lowerHost = host.toLowerCase();
		// A leading dot matches subdomains only, so ".facebook.com" matches "m.facebook.com" but
		// not "facebook.com". Without a dot, "facebook.com" matches itself and "m.facebook.com"
		// but not "notfacebook.com", because the dot before the suffix is required.
		if (suffix.startsWith(".")) return lowerHost.endsWith(suffix);
		return lowerHost.equals(suffix) || lowerHost.endsWith("." + suffix);
	}
						
	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		// Registration, the channel and startForeground happen once per service instance, and
		// later start commands just return.
		if (clipboardManager == null){
			clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(primaryClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
				
				@Override
				public void onPrimaryClipChanged() {
					
					final ClipData clip = clipboardManager.getPrimaryClip();
					if (clip == null) return;
                    
					// Only the first clip item is inspected.
					final ClipData.Item clipItem = clip.getItemAt(0);
					final Uri uri = clipItem.getUri();
                    if (uri == null) {
                        CharSequence text = clipItem.getText();
                        if (text != null) {
                            // Text without a host, such as a plain word, gives a null host and
                            // ends the callback at the check below.
                            Uri link = Uri.parse(text.toString());
                            if (link != null) {
                                String host = link.getHost();
                                if (host == null) return;
                                // App.fbHosts is shared static state. When it is still null it is
                                // created with one default entry, and that list is reused for
                                // later clips.
                                if (App.fbHosts == null) {
                                    App.fbHosts = new ArrayList<>();
                                    App.fbHosts.add("facebook.com");
                                }
                                
                                for (String suffix:App.fbHosts) {
                                    if (hostMatches(host, suffix)) {
                                        // Without App.initConfig the downloader is not opened, and
                                        // a SimpleDia message asks the user to re-initialize the
                                        // app instead.
                                        if (App.initConfig != null) {
                                            Intent launchIntent = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),WvqwertActivityQw.class);
                                            launchIntent.putExtra("intent_is_ads",false);
                                            launchIntent.putExtra("intent_uri_str",link.toString());
                                            launchIntent.putExtra("intent_fb_dl",true);
                                            // FLAG_ACTIVITY_NEW_TASK is required because a Service
                                            // context, not an Activity, starts the activity.
                                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            InstafbClipboardServiceQw.this.startActivity(launchIntent);
                                        } else {
                                            Intent launchIntent = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),SimpleDia.class);
                                            launchIntent.putExtra("intent_simple_dia_text","Please go to the main home page of the app and re-initialize the app.");
                                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            InstafbClipboardServiceQw.this.startActivity(launchIntent);
                                        }
                                        
                                        // Stopping at the first matching suffix means at most one
                                        // activity starts per clip change.
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // This branch runs the same host check on the clip's own URI and passes
                        // uri.toString() on.
                        String host = uri.getHost();
                        if (host == null) return;
                        if (App.fbHosts == null) {
                            App.fbHosts = new ArrayList<>();
                            App.fbHosts.add("facebook.com");
                        }
                        
                        for (String suffix:App.fbHosts) {
                            if (hostMatches(host, suffix)) {
                                if (App.initConfig != null) {
                                    Intent launchIntent = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),WvqwertActivityQw.class);
                                    launchIntent.putExtra("intent_is_ads",false);
                                    launchIntent.putExtra("intent_uri_str",uri.toString());
                                    launchIntent.putExtra("intent_fb_dl",true);
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    InstafbClipboardServiceQw.this.startActivity(launchIntent);
                                } else {
                                    Intent launchIntent = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),SimpleDia.class);
                                    launchIntent.putExtra("intent_simple_dia_text","Please go to the main home page of the app and re-initialize the app.");
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    InstafbClipboardServiceQw.this.startActivity(launchIntent);
                                }
                                
                                break;
                            }
                        }
                    }
				}
			});
			
			int sdkInt = Build.VERSION.SDK_INT;
            // Notification channels exist only from API 26. Below that, the builder ignores the
            // channel id.
            if (sdkInt >= Build.VERSION_CODES.O) {
                NotificationManager notifManager;
                NotificationChannel notifChannel;
                
                String channelId = "NOTI_CHANNEL_ID_FB";
                String channelName = "Copy Link to Clipboard Service";
                String channelDesc = "This foreground service is created to listen for clipboard copy events of Facebook video links.";

                notifManager  = getSystemService(NotificationManager.class);
                notifChannel = new NotificationChannel(channelId, channelName,NotificationManager.IMPORTANCE_DEFAULT);
                notifChannel.setDescription(channelDesc);
                notifChannel.enableVibration(false);
                // Null sound and disabled vibration keep the ongoing notification silent. A
                // channel's sound and importance cannot be changed once it exists on the device,
                // so editing these values does not affect an existing channel.
                notifChannel.setSound(null,null);
                notifManager.createNotificationChannel(notifChannel);
            }
			
			final Intent notifyIntent = new Intent(getApplicationContext(), InstafbFbDlDia.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the
			// notification always carries this intent.
			final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			// The channel id must equal channelId above, or the notification has no channel
			// on API 26 and above.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"NOTI_CHANNEL_ID_FB");
            notificationBuilder.setSmallIcon(R.drawable.ic_noti_icon);
            notificationBuilder.setContentTitle("Copy and paste Service");
            notificationBuilder.setContentText("Tap to paste video URL to download.");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);
            if (sdkInt >= Build.VERSION_CODES.KITKAT_WATCH) notificationBuilder.setGroup("group_clipboard");
            
            // The notification id must be non-zero, or startForeground throws
            // IllegalArgumentException.
            startForeground(5678,notificationBuilder.build());
        }
        // START_NOT_STICKY means the service is not recreated after the system kills the process,
        // so the listener stays off until the service is started again.
        return START_NOT_STICKY;
    }
	
	@Override
    public void onDestroy() {
        // clipboardManager is still null if onStartCommand never ran, and then there is no
        // listener to remove.
        if (clipboardManager != null){
            clipboardManager.removePrimaryClipChangedListener(primaryClipListener);
            clipboardManager = null;
            primaryClipListener = null;
        }
        super.onDestroy();
    
    }
}
