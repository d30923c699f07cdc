package app.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Load builder whose methods return AppRequestBuilder so app-specific helpers stay available in a
 * chain.
 */
public class AppRequestBuilder<TranscodeType> extends f2.i_2<TranscodeType> {

    @Override
    public AppRequestBuilder<TranscodeType> B(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.B(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> C(c3.e_2 requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.C(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> D_2(c3.a_2 options) {
        return (AppRequestBuilder<TranscodeType>) super.D_2(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> K(Object model) {
        // K and loadObject both set the model through L.
        return (AppRequestBuilder<TranscodeType>) L(model);
    }

    public AppRequestBuilder<TranscodeType> loadObject(Object model) {
        return (AppRequestBuilder<TranscodeType>) L(model);
    }

    public AppRequestBuilder<TranscodeType> loadString(String model) {
        return (AppRequestBuilder<TranscodeType>) L(model);
    }

    /**
     * Requests a square of width by width pixels; 120 gives a 120x120 request.
     */
    public AppRequestBuilder<TranscodeType> withSquareSize(int width) {
        return (AppRequestBuilder<TranscodeType>) o(width,width);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(c3.a_2 options) {
        // a delegates to D_2, the same as applyRequest.
        return (AppRequestBuilder<TranscodeType>) super.D_2(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e(Class clazz) {
        return (AppRequestBuilder<TranscodeType>) super.e(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(m2.k_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(t2.k_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j() {
        // Sets the flag on this builder and returns it without copying.
        A = true;
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> k() {
        return (AppRequestBuilder<TranscodeType>) super.k();
    }

    @Override
    public AppRequestBuilder<TranscodeType> l() {
        return (AppRequestBuilder<TranscodeType>) super.l();
    }

    @Override
    public AppRequestBuilder<TranscodeType> m() {
        return (AppRequestBuilder<TranscodeType>) super.m();
    }

    @Override
    public AppRequestBuilder<TranscodeType> o(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.o(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> r(com.bumptech.glide.a_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.r(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> t(j2.e_2 option, Object value) {
        return (AppRequestBuilder<TranscodeType>) super.t(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> v(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.v(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> w(j2.i_2 transformation) {
        return (AppRequestBuilder<TranscodeType>) x(transformation, true);
    }

    public AppRequestBuilder(f2.c_2 glide,
                             f2.j_2 requestManager,
                             Class transcodeClass,
                             Context context) {
        super(glide, requestManager, transcodeClass, context);

    }

    public AppRequestBuilder<TranscodeType> applyRequest(c3.a_2<?> other) {
        return (AppRequestBuilder<TranscodeType>) super.D_2(other);
    }

    /**
     * Wraps the superclass c, whose result is cast back to this type.
     */
    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        return (AppRequestBuilder<TranscodeType>) c();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Same as f, named for readability in call chains.
     */
    public AppRequestBuilder<TranscodeType> withDiskCache(m2.k_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.h(resourceId);
    }

    public AppRequestBuilder<TranscodeType> J(c3.e_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.J(requestListener);
    }

    public AppRequestBuilder<TranscodeType> withSize(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.o(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.p(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> q(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.q(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u(j2.c_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.u(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d_4() {
        // d_4 returns a clone so the original builder is left unchanged.
        return clone();
    }

}
