/*
 * Removes media index rows whose files no longer exist. It queries the id and data path of every
 * row in the chosen collection, and passes the URI of each stale row to MediaIndexer.removeEntry.
 */
package app.filebrowser;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import app.download.MediaIndexer;

import java.io.File;

public class MediaStoreCleaner
{

	/**
	 * mediaType: 1 is video, 2 is audio, 3 is images; any other value does nothing.
	 */
	public static void removeStaleMedia(Context context, int mediaType)
	{
		Cursor cursor = null;
		Uri contentUri = null;
		String[] fields = null;
		
		switch (mediaType)
		{
			case 1:
			contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			fields = new String[] {BaseColumns._ID, MediaStore.MediaColumns.DATA};
			break;
			
			case 2:
			contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			fields = new String[] {BaseColumns._ID, MediaStore.MediaColumns.DATA};
			break;
			
			case 3:
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			fields = new String[] {BaseColumns._ID, MediaStore.MediaColumns.DATA};
			break;
		}
		
		if (contentUri != null)
		{
			// No selection is given, so every row of the collection is checked. A null cursor
			// skips the work.
			cursor = context.getContentResolver().query(contentUri, fields, null, null, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					// Column 1 is the DATA path and column 0 the _ID, following the order of
					// fields above.
					String path = cursor.getString(1);
					File file = new File(path);
					if (!file.exists())//this entry needs removing
					{
						Uri uri = ContentUris.withAppendedId(contentUri, Long.parseLong(cursor.getString(0)));
						MediaIndexer.removeEntry(context, uri);
					}
				}
				cursor.close();
			}
		}
	}
}
