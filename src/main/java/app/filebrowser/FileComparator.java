package app.filebrowser;

import java.io.File;
import java.util.Comparator;

/** Folder order of the picker, with the keys of FileUtils.sortItems: 0 newest first, 1 name, 2 largest first. */
public class FileComparator implements Comparator<File> {

    public final int order;

    public FileComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(File f1, File f2) {
        if (order == 0) {
            // The arguments are swapped so that later modification times come first.
            return Long.compare(f2.lastModified(), f1.lastModified());
        } else if (order == 1) {
            // Names that differ only in case compare equal and keep their incoming order under a
            // stable sort.
            return f1.getName().compareToIgnoreCase(f2.getName());
        } else if (order == 2) {
            return Long.compare(sizeOf(f2), sizeOf(f1));
        }
        // Any other key makes every pair equal, which leaves the listing order as it was.
        return 0;
    }

    /** As in the browser's list: the child count of a folder, the length of a file. */
    public static long sizeOf(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            // listFiles returns null for a folder that can't be read, and that counts as 0.
            return children != null ? children.length : 0;
        }
        return f.length();
    }
}
