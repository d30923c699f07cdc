package brivelin.app.lee;

import android.view.View;

import brivelin.app.lee.fileqwert.FileAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Static state shared across the whole process, lasting only as long as the process.
 */
public class App {
    public static h1.a_2 sourceCallback;
    public static String currentPath = null;
    public static ArrayList<String> pathList = null;
    public static String currentTitle = null;
    public static String currentMime = null;
    /**
     * -1 means nothing selected.
     */
    public static int selectedIndex = -1;
    /**
     * -1 means no saved position.
     */
    public static long seekPosition = -1;

    public static class DialogConfig {
        public boolean enabled;
        public int kind;
        public String label;
        public String path;
        public String extension;
        public String prefix;
        public String description;
        public ArrayList<String> allowedNames;
        public View anchorView;
        public int count = 0;
        public FileAdapter.FileViewHolder fileFilter;
        public int sortOrder;
        public File directory;
        public String suffix;
        public String host;
        public String scheme;
        public String pattern;

        /**
         * file_ext goes to extension, type_ext to prefix and pre to suffix. allowedNames and the
         * other unset fields stay null until assigned.
         */
        public DialogConfig(int kind_, String label_, String path_,
                            String file_ext, String type_ext,
                            String desc,String pre,int sort) {
            kind = kind_;
            label = label_;
            path = path_;
            extension = file_ext;
            prefix = type_ext;
            suffix = pre;
            description = desc;
            sortOrder = sort;
        }

        // Checks whether the part before the first "/" is one of the allowed names
        public boolean matchesRoot(String rootFolder) {
            if (allowedNames != null) {
                // rootFolder must contain "/": otherwise indexOf gives -1 and substring throws
                // StringIndexOutOfBoundsException. With allowedNames null the method always
                // returns false.
                String root = rootFolder.substring(0, rootFolder.indexOf("/"));
                return allowedNames.contains(root);
            }
            return false;
        }
    }
    public static DialogConfig primaryFolder = null;
    public static DialogConfig secondaryFolder = null;
    public static DialogConfig tertiaryFolder = null;
}
