package app.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/** Glide factory of the loader that makes list thumbnails for FileInfo models. */
public class ThumbnailLoaderFactory implements ModelLoaderFactory<FileInfo, Bitmap> {

    public final Context context;

    public ThumbnailLoaderFactory(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ModelLoader<FileInfo, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        // Each build call returns a new loader that shares this factory's context; multiFactory is
        // not used.
        return new ThumbnailModelLoader(context);
    }

    /**
     * There is nothing to release, since the factory holds only the context.
     */
    @Override
    public void teardown() {
    }
}
