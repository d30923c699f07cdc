/*
 * Registers with Glide a ThumbnailLoaderFactory loader that turns FileInfo objects into Bitmaps,
 * so image requests for a FileInfo go through it.
 */
package brivelin.app.lee;

import android.content.Context;
import android.graphics.Bitmap;

import app.filebrowser.ThumbnailLoaderFactory;

import app.filebrowser.FileInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Built with the Context that Glide passes in.
        ThumbnailLoaderFactory fileInfoLoader = new ThumbnailLoaderFactory(context);

        // Prepending gives this loader precedence over the existing ones.
        registry.prepend(FileInfo.class, Bitmap.class, fileInfoLoader);
    }
}
