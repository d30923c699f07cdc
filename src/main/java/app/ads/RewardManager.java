/*
 * Keeps reward points and a timestamp in a hidden file on external storage, tied to a device id
 * kept in a second hidden file, and decides when to ask for an in-app store review. The id from
 * loadDeviceId names the reward file and is mixed into a check hash, so reading and saving both
 * depend on it. Points are stored transformed by convertRewardValue behind that hash; a mismatch
 * on reading yields 0 points.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import brivelin.app.lee.DialogHelper;

public class RewardManager {

    public static String deviceId;

    /**
     * The first call only records the current time. Later calls do nothing until timeInterval
     * milliseconds have passed, then start the review flow and hand its completion to
     * ReviewRequestListener with the preference key.
     */
    public static void requestReviewIfDue(Activity context, long timeInterval) {
        String lastShownStr = DialogHelper.stringPreference(context, "sp_last_shown", null);
        if (lastShownStr == null) {
            DialogHelper.stringPreference(context, "sp_last_shown", String.valueOf(System.currentTimeMillis()));
            return;
        }
        long timeLastShown = Long.parseLong(lastShownStr);
        long now = System.currentTimeMillis();
        if (now - timeLastShown < timeInterval) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        ReviewManager reviewManager = ReviewManagerFactory.create(appContext);
        // request the in-app review flow; it fails right away when the store service is unavailable
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new ReviewRequestListener(reviewManager, context, "sp_last_shown"));
    }

    /**
     * Returns null for a null id; otherwise the name joins a dot, a fixed prefix and the hash code
     * of the id plus the transformed 827, so each id gets its own file.
     */
    public static File rewardFile(String devId) {
        File sdcard = Environment.getExternalStorageDirectory();
        if (devId != null) {
            String hashName = '.' + "rHj7" + (devId + convertRewardValue(827, true)).hashCode();
            return new File(sdcard, hashName);
        }
        return null;
    }

    /**
     * Returns "points_time". Without a readable file it gives 0 and the text null; on a hash
     * mismatch points stay 0 and time is "null". The time token is returned as stored, without
     * reversing convertRewardValue.
     */
    public static String readRewardState() {
        String devId = loadDeviceId();
        File rewardFile = rewardFile(devId);

        long points = 0;
        String timeLastShown = null;

        if (rewardFile != null && rewardFile.exists()) {
            String data = null;
            try {
                FileInputStream fis = new FileInputStream(rewardFile);
                StringBuilder sb = new StringBuilder();
                int ch;
                while ((ch = fis.read()) != -1) {
                    sb.append((char) ch);
                }
                fis.close();
                data = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (data != null) {
                String[] tokens = data.split(Pattern.quote("_"));
                if (tokens.length > 2) {
                    String hash = tokens[0];
                    String strPoints = tokens[1];
                    timeLastShown = tokens[2];
                    if (hash.equals(String.valueOf((strPoints + timeLastShown + devId + "hello").hashCode()))) {
                        points = convertRewardValue(Long.parseLong(strPoints), false);
                    } else {
                        timeLastShown = "null";
                    }
                }
            }
        }
        return points + "_" + timeLastShown;
    }

    /**
     * Forward maps v to 3v + 28948393; reverse undoes it with integer division: 10 becomes
     * 28948423 and back to 10.
     */
    public static long convertRewardValue(long value, boolean encrypt) {
        long fac = 3;
        long off = 28948393;
        if (encrypt) {
            return value * fac + off;
        }
        return (value - off) / fac;
    }

    /**
     * Runs on a background AsyncTask, so callers return before the file changes. With replace,
     * points and time are transformed and stored; otherwise points are added to the total read
     * back, and the stored time is kept when timeLastShown is positive, else "null".
     */
    public static void saveRewardState(final Context context, final int points, final long timeLastShown, final boolean replace) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String devId = loadDeviceId();
                File rewardFile = rewardFile(devId);
                if (rewardFile != null) {
                    try {
                        String strPoints;
                        String strLastShown;
                        if (replace) {
                            strPoints = String.valueOf(convertRewardValue(points, true));
                            strLastShown = String.valueOf(convertRewardValue(timeLastShown, true));
                        } else {
                            String[] tokens = readRewardState().split(Pattern.quote("_"));
                            strPoints = String.valueOf(convertRewardValue(Integer.parseInt(tokens[0]) + points, true));
                            strLastShown = timeLastShown > 0 ? tokens[1] : "null";
                        }
                        FileOutputStream fos = new FileOutputStream(rewardFile);
                        // The hash covers the same fields, in the same order, that readRewardState
                        // checks, so a file written here passes that check.
                        fos.write(((strPoints + strLastShown + devId + "hello").hashCode() + "_" + strPoints + "_" + strLastShown).getBytes());
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Uses the cached id, else reads the id file, accepting more than 5 characters; failing that,
     * makes an id from the hash of a random number's string and writes it. The file is rewritten
     * from the cache if missing. Returns null if every write fails.
     */
    public static String loadDeviceId() {
        if (deviceId == null) {
            File devIdFile = new File(Environment.getExternalStorageDirectory(), ".67sFd9Skko39p_dont_delete");
            try {
                FileInputStream fis = new FileInputStream(devIdFile);
                StringBuilder sb = new StringBuilder();
                int ch;
                while ((ch = fis.read()) != -1) {
                    sb.append((char) ch);
                }
                if (sb.length() > 5) {
                    deviceId = sb.toString();
                }
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (deviceId == null) {
                try {
                    FileOutputStream fos = new FileOutputStream(devIdFile);
                    String str = String.valueOf(String.valueOf(Math.random()).hashCode());
                    fos.write(str.getBytes());
                    fos.close();
                    deviceId = str;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (deviceId != null) {
            File devIdFile = new File(Environment.getExternalStorageDirectory(), ".67sFd9Skko39p_dont_delete");
            // backup deviceid
            if (!devIdFile.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(devIdFile);
                    fos.write(deviceId.getBytes());
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceId;
    }
}
