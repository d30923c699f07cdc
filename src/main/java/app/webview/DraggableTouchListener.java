/*
 * Lets a view be dragged after the activity has flagged a long press. While activity.longPressed
 * is set, move events shift the view and the lift-off event ends the drag and clears the flag. The
 * grab point is kept in initialX and initialY between events, with -1 meaning no drag is in
 * progress.
 */
package app.webview;

import android.view.MotionEvent;
import android.view.View;

import brivelin.app.lee.wvqwert.WvqwertActivityQw;

public class DraggableTouchListener implements View.OnTouchListener {

    public WvqwertActivityQw activity;
    public float initialX=-1.0f;
    public float initialY=-1.0f;

    public DraggableTouchListener(WvqwertActivityQw activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {


        if (!activity.longPressed) {
            // Outside a long press the event is left to the view's normal handling.
            return false;
        }

        switch (motionEvent.getActionMasked()) {

            case MotionEvent.ACTION_UP:

                activity.longPressed = false;
                initialY = -1.0f;
                initialX = -1.0f;
                break;

            case MotionEvent.ACTION_MOVE:

                // The first move of a drag records where inside the view the finger is.
                if (initialY==-1.0f) {
                    initialY = motionEvent.getY();
                    initialX = motionEvent.getX();
                }

                float currentY = view.getY();
                float currentX = view.getX();

                // Event coordinates are relative to the view, so the finger stays on the same spot
                // of the view: grabbed at x=20 with the view at 100, an event at x=30 moves the
                // view to 110.
                float newY = currentY + (motionEvent.getY() - initialY);
                float newX = currentX + (motionEvent.getX() - initialX);


                if (newX!=currentX){
                    view.setX(newX);
                }

                if (newY!=currentY){
                    view.setY(newY);
                }

                break;

        }

        return true;

    }


}
