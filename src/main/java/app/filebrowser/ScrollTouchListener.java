package app.filebrowser;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fast-scroll strip beside a list: dragging along it jumps the list to the matching position, and
 * its thumb (the strip's first child) follows the list's scrolling.
 */
public class ScrollTouchListener implements View.OnTouchListener {

    public final RecyclerView list;
    public final LinearLayout scroller;

    public ScrollTouchListener(RecyclerView list, LinearLayout scroller) {
        this.list = list;
        this.scroller = scroller;
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The range is the total height minus the visible part. A range of 0 or less means
                // everything fits, and the thumb stays at the top. With a total of 3000 and an
                // extent of 1000, an offset of 500 gives 0.25.
                int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                moveThumb(range > 0 ? (float) list.computeVerticalScrollOffset() / range : 0f);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int action = event.getActionMasked();
        if (adapter == null || v.getHeight() == 0
                || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            // Other events are not handled, but DOWN and UP are still consumed so the strip keeps
            // the gesture.
            return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN;
        }
        // The clamp makes a drag beyond the strip stick to the first or last item.
        float fraction = Math.max(0f, Math.min(1f, event.getY() / v.getHeight()));
        int count = adapter.getItemCount();
        if (count > 0) {
            // With 101 items, 0.5 gives position 50, and the strip's bottom reaches the last item.
            int position = Math.round(fraction * (count - 1));
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        moveThumb(fraction);
        return true;
    }

    /** Puts the thumb back at the top after a new listing or layout. */
    public void reset() {
        moveThumb(0f);
    }

    public void moveThumb(float fraction) {
        if (scroller.getChildCount() == 0) return;
        View thumb = scroller.getChildAt(0);
        // The thumb travels the strip height minus its own. A strip of 500, a thumb of 50 and 0.5
        // give 225. A thumb taller than the strip stays put.
        thumb.setTranslationY(fraction * Math.max(0, scroller.getHeight() - thumb.getHeight()));
    }
}
