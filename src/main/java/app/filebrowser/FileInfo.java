package app.filebrowser;

import brivelin.app.lee.R;

import java.io.File;

/**
 * Holds one list entry; -1 in kind, size, lastModified, position, columns and rows means not set.
 */
public class FileInfo
{
	public boolean isLocal;

	public int kind = -1;
	public long size = -1L;
	public boolean selectable;
	public boolean selected;

	public String label;
	public String title;
	public String subtitle;
	public String mimeType;
	public String cacheName;
	public long lastModified = -1L;
	public int position = -1;
	public int placeholderRes = R.drawable.lxfm_file_bg;
	public int iconRes = R.drawable.lxfm_ic_file_w;
	
	public int columns = -1;
	public int rows = -1;
	
	public boolean expanded;
	public boolean hidden;
	public File file;
	
	public FileInfo(int kind)
	{
		this.kind = kind;
	}
}
