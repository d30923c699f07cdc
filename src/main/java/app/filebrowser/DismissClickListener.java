/*
 * Closes the dialog its button belongs to, for buttons that need no other action.
 */
package app.filebrowser;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
