/*
 * Keeps thumbnails as files named by cache name in the app's external "thumb" folder; loadThumb
 * decodes one, returning null when the file is absent.
 */
package app.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ThumbCache
{
	public static Bitmap loadThumb(Context context, String name)
	{
		File thumbFile = thumbFile(context, name);
		return thumbFile.exists() ? BitmapFactory.decodeFile(thumbFile.getAbsolutePath()) : null;
	}
	
	public static File thumbFile(Context context, String name)
	{
		File thumbDir = context.getExternalFilesDir("thumb");
		return new File(thumbDir, name);
	}
}
