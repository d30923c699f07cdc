package app.filebrowser;

import brivelin.app.lee.R;

import java.io.File;

/**
 * Holds one list entry; -1 in id, modifiedTime, length, position, badgeRes and thumbType means not set.
 */
public class FileInfo
{
	public boolean hasThumbnail;

	public int id = -1;
	public long modifiedTime = -1L;
	public boolean isMedia;
	public boolean isDirectory;

	public String duration;
	public String sizeText;
	public String dateText;
	public String name;
	public String cacheName;
	public long length = -1L;
	public int position = -1;
	public int placeholderRes = R.drawable.lxfm_file_bg;
	public int iconRes = R.drawable.lxfm_ic_file_w;
	
	public int badgeRes = -1;
	public int thumbType = -1;
	
	public boolean inserted;
	public boolean lastOpened;
	public File file;
	
	public FileInfo(int id)
	{
		this.id = id;
	}
}
