package app.filebrowser;

import java.io.File;
import java.util.Comparator;

public class PathLengthComparator implements Comparator {
    public final boolean shortestFirst;

    public PathLengthComparator(boolean shortestFirst) {
        this.shortestFirst = shortestFirst;
    }

    @Override
    public int compare(Object a, Object b) {
        // orders files by the length of their absolute path
        File file1 = (File) a;
        File file2 = (File) b;
        // Only lengths are compared, so different paths of equal length count as equal.
        int length1 = file1.getAbsolutePath().length();
        int length2 = file2.getAbsolutePath().length();
        if (length1 == length2) return 0;
        // The flag: true puts shorter paths first, false puts longer
        // paths first.
        if (shortestFirst) {
            if (length1 > length2) return 1;
            return -1;
        }
        if (length1 < length2) return 1;
        return -1;
    }
}
