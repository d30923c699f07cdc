/*
 * Animates a bottom navigation view's bottom margin: each time the animator ticks, the current
 * value goes into the layout params, and those params are set back on the view.
 */
package app.ads;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavMarginListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomNavigationView navigationView;

    public BottomNavMarginListener(BottomNavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
        // The animator must produce Integer values, and the view's parent must use RelativeLayout
        // params, or these casts fail.
        params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
        navigationView.setLayoutParams(params);
    }
}
