package brivelin.app.lee;

import android.content.Context;
import android.graphics.Bitmap;

import base.ThumbnailLoaderFactory;

import app.filebrowser.FileInfo;

import imaging.ComponentRegistry;
import imaging.GlideProvider;

import loaders.LoaderFactory;
import loaders.LoaderRegistry;

import modules.ImageLoaderModule;

public final class MyAppGlideModule extends ImageLoaderModule {

    @Override
    public void registerComponents(Context context, GlideProvider glide, ComponentRegistry registry) {
        ThumbnailLoaderFactory fileInfoLoader = new ThumbnailLoaderFactory(context);

        LoaderRegistry reg = registry.modelLoaders;
        synchronized (reg) {
            LoaderFactory loaderFactory = reg.factory;
            synchronized (loaderFactory) {
                // Inserting at index 0 gives this loader precedence over the existing ones.
                LoaderFactory.Entry multiFactory = new LoaderFactory.Entry<>(FileInfo.class, Bitmap.class, fileInfoLoader);
                loaderFactory.entries.add(0, multiFactory);
            }
            reg.cache.entries.clear();
        }
    }
}
