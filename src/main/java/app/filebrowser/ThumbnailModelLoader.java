/*
 * Plugs entries into Glide: entries with hasThumbnail get a ThumbnailFetcher, keyed by cache name.
 */
package app.filebrowser;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public class ThumbnailModelLoader implements ModelLoader
{
	public Context context;
	
	public ThumbnailModelLoader(Context context)
	{
		this.context = context;
	}
	
	@Override
	public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options)
	{
		FileInfo info = (FileInfo) model;
		// Keying on cacheName makes Glide's caches treat entries that share a cache name as the
		// same image, whatever their file.
		ObjectKey key = new ObjectKey(info.cacheName);
		return new ModelLoader.LoadData<>(key, new ThumbnailFetcher(context, info));
	}

	@Override
	public boolean handles(Object model)
	{
		// Only entries with hasThumbnail set are handled by this loader.
		return ((FileInfo) model).hasThumbnail;
	}


}
