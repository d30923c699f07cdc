/*
 * Writes a displayed thumbnail to the thumb cache in the background, so ThumbCache.loadThumb can
 * find it later.
 */
package app.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailSaveTask extends AsyncTask<Void,Void,Void>
{
	public final FileInfo info;
	public final Context context;
	public final Drawable drawable;
	
	public ThumbnailSaveTask(FileInfo info, Context context, Drawable drawable)
	{
		this.info = info;
		this.context = context;
		this.drawable = drawable;
	}
	
	@Override
	public Void doInBackground(Void[] params)
	{
		String cacheName = info.cacheName;
		File thumbFile = ThumbCache.thumbFile(context, cacheName);
		
		// An existing thumb is never overwritten, so a cache name keeps its first saved image.
		if(!thumbFile.exists())
		{
			// The drawable must be a BitmapDrawable; any other type makes this cast throw.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			File saveFile = ThumbCache.thumbFile(context, cacheName);

			try
			{
				FileOutputStream stream = new FileOutputStream(saveFile);
				// Saved as JPEG at quality 100 under the bare cache name, with no extension added.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}


}
