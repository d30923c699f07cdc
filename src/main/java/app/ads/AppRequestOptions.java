package app.ads;

import android.graphics.drawable.Drawable;

/**
 * Narrows every chained option call to return AppRequestOptions so calls stay chainable with this
 * type.
 */
public final class AppRequestOptions extends c3.f_2 {

    @Override
    @SafeVarargs
    public final AppRequestOptions A(j2.i_2... transformations) {
        return (AppRequestOptions) super.A(transformations);
    }

    @Override
    public AppRequestOptions B(boolean flag) {
        return (AppRequestOptions) super.B(flag);
    }

    @Override
    public AppRequestOptions a(c3.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions clone() {
        // clone routes through d_4 so the copy keeps this subclass type.
        return (AppRequestOptions) super.d_4();
    }

    @Override
    public AppRequestOptions d_4() {
        return (AppRequestOptions) super.d_4();
    }

    @Override
    public AppRequestOptions e(Class clazz) {
        return (AppRequestOptions) super.e(clazz);
    }

    @Override
    public AppRequestOptions f(m2.k_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public AppRequestOptions g(t2.k_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    @Override
    public AppRequestOptions h(int resourceId) {
        return (AppRequestOptions) super.h(resourceId);
    }

    @Override
    public AppRequestOptions j() {
        // Sets the flag directly and returns this instance instead of a copy.
        A = true;
        return this;
    }

    @Override
    public AppRequestOptions k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public AppRequestOptions l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public AppRequestOptions m() {
        return (AppRequestOptions) super.m();
    }

    @Override
    public AppRequestOptions o(int width, int height) {
        return (AppRequestOptions) super.o(width, height);
    }

    @Override
    public AppRequestOptions p(int resourceId) {
        return (AppRequestOptions) super.p(resourceId);
    }

    @Override
    public AppRequestOptions q(Drawable drawable) {
        return (AppRequestOptions) super.q(drawable);
    }

    @Override
    public AppRequestOptions r(com.bumptech.glide.a_2 priority) {
        return (AppRequestOptions) super.r(priority);
    }

    @Override
    public AppRequestOptions t(j2.e_2 option, Object value) {
        return (AppRequestOptions) super.t(option, value);
    }

    @Override
    public AppRequestOptions u(j2.c_2 key) {
        return (AppRequestOptions) super.u(key);
    }

    @Override
    public AppRequestOptions v(boolean skips) {
        return (AppRequestOptions) super.v(skips);
    }

    @Override
    public AppRequestOptions w(j2.i_2 transformation) {
        // Delegates with the second argument true, unlike calling the superclass w.
        return (AppRequestOptions) x(transformation, true);
    }

    /**
     * Copies settings from any options object into this one; used to convert plain options in
     * AppRequestManager.
     */
    public AppRequestOptions applyOptions(c3.a_2<?> other) {
        return (AppRequestOptions) super.a(other);
    }
}
