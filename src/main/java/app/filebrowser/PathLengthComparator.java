package app.filebrowser;

import java.io.File;
import java.util.Comparator;

public class PathLengthComparator implements Comparator {
    public final boolean descending;

    public PathLengthComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Object a, Object b) {
        // orders files by the length of their absolute path
        File file1 = (File) a;
        File file2 = (File) b;
        // Only lengths are compared, so different paths of equal length count as equal.
        int path1 = file1.getAbsolutePath().length();
        int path2 = file2.getAbsolutePath().length();
        if (path1 == path2) return 0;
        // The flag works the reverse of its name: true puts shorter paths first, false puts longer
        // paths first.
        if (descending) {
            if (path1 > path2) return 1;
            return -1;
        }
        if (path1 < path2) return 1;
        return -1;
    }
}
