/*
 * Orders File objects by name length, shortest first. Names of equal length compare equal, so a
 * stable sort keeps their incoming order.
 */
package app.filebrowser;

import java.io.File;
import java.util.Comparator;

import brivelin.app.lee.fileqwert.FileSortTask;

public class FileNameLengthComparator implements Comparator
{
	@Override
	public int compare(Object a, Object b)
	{
		File fa = (File) a;
		File fb = (File) b;
		int lenA = fa.getName().length();
		int lenB = fb.getName().length();
		return lenA == lenB ? 0 : (lenA < lenB ? -1 : 1);
	}

	public FileNameLengthComparator(FileSortTask task)
	{}
	
}
