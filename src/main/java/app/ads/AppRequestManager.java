package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Request manager that hands out AppRequestBuilder instances, so the cast in VideoDetailFragment
 * depends on this class being the one created.
 */
public class AppRequestManager extends f2.j_2 {

    @Override
    public f2.i_2 i(Class resourceClass) {
        return new AppRequestBuilder<>(h, this, resourceClass, i);
    }

    @Override
    public f2.i_2 j() {
        // Bitmap loads get the shared defaults in r applied first.
        return (AppRequestBuilder) i(Bitmap.class).D_2(f2.j_2.r);
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) i(Drawable.class);
    }

    public AppRequestManager(f2.c_2 glideProvider, z2.j_2 lifecycle,
                             z2.o_2 treeNode, Context context) {
        super(glideProvider, lifecycle, treeNode, context);
    }

    @Override
    public void m(c3.f_2 requestOptions) {
        // Plain options are wrapped so that later chained calls return AppRequestOptions.
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().applyOptions(requestOptions);
        }
        super.m(requestOptions);
    }

}
