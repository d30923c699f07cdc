package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

//This class is used to intercept the positive button of AlertDialog to prevent the dialog from closing
public class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog alertDialog;
    public final View view;

    /**
     * The view is the dialog's content layout; it must hold the cache progress and text views that
     * CacheCleaner looks up.
     */
    public DialogShowListener(AlertDialog alert, View view) {
        this.alertDialog = alert;
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Replacing the positive button's listener after show keeps the dialog open, so the
        // cleanup progress can be shown inside it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 2 deletes the cache; CacheCleaner dismisses the dialog itself when
                        // done.
                        CacheCleaner.runCleanup(alertDialog, view, 2);
                    }
                });
    }
}
