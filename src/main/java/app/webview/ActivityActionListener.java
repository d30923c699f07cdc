/*
 * Dialog click listener that runs the activity's confirmAction on any button it is attached to,
 * without checking which button index was pressed.
 */
package app.webview;

import android.content.DialogInterface;

import brivelin.app.lee.wvqwert.WvqwertActivityQw;

public class ActivityActionListener implements DialogInterface.OnClickListener {

    public final WvqwertActivityQw activity;

    public ActivityActionListener(WvqwertActivityQw activity) {
        this.activity = activity;
    }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            activity.confirmAction.perform();
        }

}
