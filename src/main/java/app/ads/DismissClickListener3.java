package app.ads;

import android.content.DialogInterface;

/**
 * Generic dialog button listener that only dismisses the dialog.
 */
public class DismissClickListener3 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which1) {
        dialog.dismiss();
    }
}
