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

/**
 * Foreground service that watches the clipboard and opens the downloader when a copied link's host
 * matches a known suffix.
 */
public class InstafbClipboardServiceQw extends Service {		
						
	public ClipboardManager clipboardManager;
    public ClipboardManager.OnPrimaryClipChangedListener primaryClipListener;
						
	@Override
	public IBinder onBind(final Intent intent) {
		// Started only, never bound.
		return null;
	}

	// Matches the host itself or any subdomain of the given suffix.
	private static boolean hostMatches(String host, String suffix) {
		String h = host.toLowerCase();
		// A suffix with a leading dot matches subdomains only. Without the dot it also matches the
		// host itself, so "facebook.com" matches both facebook.com and m.facebook.com but not
		// notfacebook.com.
		if (suffix.startsWith(".")) return h.endsWith(suffix);
		return h.equals(suffix) || h.endsWith("." + suffix);
	}
						
	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		// The listener and the notification are set up only on the first start. Repeated start
		// commands do not register a second listener.
		if (clipboardManager == null){
			clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(primaryClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
				
				@Override
				public void onPrimaryClipChanged() {
					
					final ClipData cd = clipboardManager.getPrimaryClip();
					if (cd == null) return;
                    
					// Only the first item of the clip is examined.
					final ClipData.Item cdi = cd.getItemAt(0);
					final Uri uri = cdi.getUri();
                    // Clips without a URI are treated as text and parsed as a possible link. Text
                    // without a host is ignored.
                    if (uri == null) {
                        CharSequence text = cdi.getText();
                        if (text != null) {
                            Uri u = Uri.parse(text.toString());
                            if (u != null) {
                                String h = u.getHost();
                                if (h == null) return;
                                // If no suffix list is configured, it defaults to a single entry.
                                if (App.fbHosts == null) {
                                    App.fbHosts = new ArrayList<>();
                                    App.fbHosts.add("facebook.com");
                                }
                                
                                for (String suffix:App.fbHosts) {
                                    if (hostMatches(h, suffix)) {
                                        // Without init data, the user is sent to a message asking
                                        // them to re-initialize instead of starting a download.
                                        if (App.initConfig != null) {
                                            Intent i = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),WvqwertActivityQw.class);
                                            i.putExtra("intent_is_ads",false);
                                            i.putExtra("intent_uri_str",u.toString());
                                            i.putExtra("intent_fb_dl",true);
                                            // NEW_TASK is required when an activity is started
                                            // from a Service context.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            InstafbClipboardServiceQw.this.startActivity(i);
                                        } else {
                                            Intent i = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),SimpleDia.class);
                                            i.putExtra("intent_simple_dia_text","Please go to the main home page of the app and re-initialize the app.");
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            InstafbClipboardServiceQw.this.startActivity(i);
                                        }
                                        
                                        // Stops after the first matching suffix, so at most one
                                        // activity is launched per clip change.
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        String h = uri.getHost();
                        if (h == null) return;
                        if (App.fbHosts == null) {
                            App.fbHosts = new ArrayList<>();
                            App.fbHosts.add("facebook.com");
                        }
                        
                        for (String suffix:App.fbHosts) {
                            if (hostMatches(h, suffix)) {
                                if (App.initConfig != null) {
                                    Intent i = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),WvqwertActivityQw.class);
                                    i.putExtra("intent_is_ads",false);
                                    i.putExtra("intent_uri_str",uri.toString());
                                    i.putExtra("intent_fb_dl",true);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    InstafbClipboardServiceQw.this.startActivity(i);
                                } else {
                                    Intent i = new Intent(InstafbClipboardServiceQw.this.getApplicationContext(),SimpleDia.class);
                                    i.putExtra("intent_simple_dia_text","Please go to the main home page of the app and re-initialize the app.");
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    InstafbClipboardServiceQw.this.startActivity(i);
                                }
                                
                                break;
                            }
                        }
                    }
				}
			});
			
			int SDK_INT = Build.VERSION.SDK_INT;
            // Notification channels exist from API 26, and creating the same id again only updates
            // the channel.
            if (SDK_INT >= 26) {
                NotificationManager mNotifManager;
                NotificationChannel mNotifChannel;
                
                String NOTI_CHANNEL_ID = "NOTI_CHANNEL_ID_FB";
                String CHANNEL_NAME = "Copy Link to Clipboard Service";
                String CHANNEL_DESC = "This foreground service is created to listen for clipboard copy events of Facebook video links.";

                mNotifManager  = getSystemService(NotificationManager.class);
                // The default importance with sound and vibration off keeps the notification
                // visible but silent.
                mNotifChannel = new NotificationChannel(NOTI_CHANNEL_ID, CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
                mNotifChannel.setDescription(CHANNEL_DESC);
                mNotifChannel.enableVibration(false);
                mNotifChannel.setSound(null,null);
                mNotifManager.createNotificationChannel(mNotifChannel);
            }
			
			final Intent i = new Intent(getApplicationContext(), InstafbFbDlDia.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so only the
			// latest one works.
			final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			// The channel id must equal NOTI_CHANNEL_ID above, or the notification has no channel
			// on API 26 and above.
			NotificationCompat.Builder nb = new NotificationCompat.Builder(this,"NOTI_CHANNEL_ID_FB");
            nb.setSmallIcon(R.drawable.ic_noti_icon);
            nb.setContentTitle("Copy and paste Service");
            nb.setContentText("Tap to paste video URL to download.");
            nb.setPriority(0);
            nb.setContentIntent(pendingIntent);
            nb.setAutoCancel(true);
            if (SDK_INT >= 20) nb.setGroup("group_clipboard");
            
            // Makes this a foreground service under notification id 5678.
            startForeground(5678,nb.build());
        }
        // Not restarted after being killed, so the clipboard listener stays inactive until the
        // service is started again.
        return START_NOT_STICKY;
    }
	
	@Override
    public void onDestroy() {
        if (clipboardManager != null){
            // Unregisters the listener so that it stops receiving clipboard events after the
            // service ends.
            clipboardManager.removePrimaryClipChangedListener(primaryClipListener);
            clipboardManager = null;
            primaryClipListener = null;
        }
        super.onDestroy();
    
    }
}
