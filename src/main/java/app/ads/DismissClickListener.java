package app.ads;

import android.content.DialogInterface;

/**
 * Generic dialog button listener that only dismisses the dialog:
 * it closes the dialog it belongs to, whichever button was pressed.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
