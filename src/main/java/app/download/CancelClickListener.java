/*
 * Dialog button listener that cancels the dialog it was clicked in.
 */
package app.download;

import android.content.DialogInterface;

public class CancelClickListener
implements DialogInterface.OnClickListener {
    
    @Override public void onClick(DialogInterface dialog, int which) {
             dialog.cancel();
        }
}
