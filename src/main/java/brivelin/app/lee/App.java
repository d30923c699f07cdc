package brivelin.app.lee;

import android.view.View;

import brivelin.app.lee.fileqwert.FileAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Static state shared across the whole process, lasting only as long as the process.
 */
public class App {
    public static button.DownloadButton downloadButton;
    public static String jsFab = null;
    public static ArrayList<String> fbHosts = null;
    public static String jsParser = null;
    public static String jsVideoCheck = null;
    /**
     * Points needed to redeem an ad-free time; -1 until the init config sets it.
     */
    public static int rewardMilestone = -1;
    /**
     * Length of the ad-free time in milliseconds; -1 until the init config sets it.
     */
    public static long rewardDuration = -1;

    public static class DialogConfig {
        public boolean highlightTitle;
        public int type;
        public String title;
        public String image;
        public String url;
        public String positiveText;
        public String text;
        public ArrayList<String> mimeTypes;
        public View mediaView;
        public int pendingAction = 0;
        public FileAdapter.FileViewHolder fileHolder;
        public int id;
        public File file;
        public String negativeText;
        public String fileMime;
        public String mediaMime;
        public String mediaPath;
        public boolean showAds;

        /**
         * mimeTypes and the other unset fields stay null until assigned.
         */
        public DialogConfig(int type, String title, String image,
                            String url, String positiveText,
                            String text,String negativeText,int id) {
            this.type = type;
            this.title = title;
            this.image = image;
            this.url = url;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.text = text;
            this.id = id;
        }

        // Checks whether the part before the first "/" is one of the allowed names
        public boolean accepts(String mimeType) {
            if (mimeTypes != null) {
                // mimeType must contain "/": otherwise indexOf gives -1 and substring throws
                // StringIndexOutOfBoundsException. With mimeTypes null the method always
                // returns false.
                String topType = mimeType.substring(0, mimeType.indexOf("/"));
                return mimeTypes.contains(topType);
            }
            return false;
        }
    }
    public static DialogConfig rateExitDialog = null;
    public static DialogConfig fileVideoDialog = null;
    public static DialogConfig mismatchedDialog = null;
    /**
     * The init config as loaded; null until http_cb_main has applied it.
     */
    public static org.json.JSONObject initConfig = null;
}
