/*
 * Static helpers for the player: one keeps an int in a private SharedPreferences file and reads,
 * writes or removes it depending on sentinel argument values, and the other turns a millisecond
 * position into a clock string.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Formatter;

public class PlayerUtils {
	
	/**
	 * A value of -1 reads the key, returning -1 if absent; -19278 removes it; any other value is
	 * stored and -1 is returned.
	 */
	public static int intPref(Context context, String key, int value) {
		int result = -1;
		// apply() commits to disk in the background, but the in-memory copy is updated at once, so
		// a read straight after a write sees the new value.
		SharedPreferences pref = context.getSharedPreferences("brivelin.app.lee", Context.MODE_PRIVATE);
		if (value != -1) {
			SharedPreferences.Editor edit = pref.edit();
			if (value == -19278) {
				edit.remove(key);
			} else {
				edit.putInt(key, value);
			}
			edit.apply();
		} else result = pref.getInt(key, -1);
		return result;
	}
	
	public static String formatTime(StringBuilder mFormatBuilder, Formatter mFormatter, long timeMs) {
        // Adding 500 rounds to the nearest second: 1499 ms gives 1 and 1500 gives 2, so 3725400 ms
        // becomes 1:02:05 and 65000 ms becomes 01:05.
        long totalSeconds = (timeMs + 500L) / 1000L;
        long seconds = totalSeconds % 60L;
        long minutes =(totalSeconds / 60L) % 60L;
        long hours = totalSeconds / 3600L;
        // Assumes mFormatter writes into mFormatBuilder; clearing the builder stops each call from
        // appending to the previous result.
        mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", new Object[]{hours, minutes, seconds}).toString() : mFormatter.format("%02d:%02d", new Object[]{minutes, seconds}).toString();
				
    }
}
