package app.filebrowser;

import android.content.Context;

import java.io.File;

/**
 * Builds the loader entry for a FileInfo, keyed by its cache name so the same name reuses the
 * cached image.
 */
public class ThumbnailModelLoader implements q2.n_2
{
	public Context context;
	
	public ThumbnailModelLoader(Context context)
	{
		this.context = context;
	}
	
	@Override
	public q2.n_2.a_2 a(Object model, int width, int height, j2.f_2 options)
	{
		FileInfo info = (FileInfo) model;
		File file = info.file;
		f3.b_2 key = new f3.b_2(info.cacheName);
		return new q2.n_2.a_2<>(key, new ThumbnailFetcher(context, info));
	}

	@Override
	public boolean b(Object model)
	{
		// Only entries marked local are handled by this loader.
		return ((FileInfo) model).isLocal;
	}


}
