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
        public String fileName;
        public String mediaId;
        public String mediaLink;
        public boolean showAds;

        /**
         * file_ext goes to url, type_ext to positiveText and pre to negativeText. mimeTypes and the
         * other unset fields stay null until assigned.
         */
        public DialogConfig(int kind_, String label_, String path_,
                            String file_ext, String type_ext,
                            String desc,String pre,int sort) {
            type = kind_;
            title = label_;
            image = path_;
            url = file_ext;
            positiveText = type_ext;
            negativeText = pre;
            text = desc;
            id = sort;
        }

        // Checks whether the part before the first "/" is one of the allowed names
        public boolean accepts(String rootFolder) {
            if (mimeTypes != null) {
                // rootFolder must contain "/": otherwise indexOf gives -1 and substring throws
                // StringIndexOutOfBoundsException. With mimeTypes null the method always
                // returns false.
                String root = rootFolder.substring(0, rootFolder.indexOf("/"));
                return mimeTypes.contains(root);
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
