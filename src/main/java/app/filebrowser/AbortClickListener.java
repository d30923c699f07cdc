/*
 * Turns a press of the progress dialog's Abort button into an abort request: the dialog switches
 * to an "Aborting..." state with its progress views hidden, and the shared SearchParams flag is
 * raised.
 */
package app.filebrowser;

import android.view.View;

/**
 * Requests abort by setting params.aborted, which the running operation shares.
 */
public class AbortClickListener implements View.OnClickListener {
    public final AbortDialogShowListener abortDialogShowListener;

    public AbortClickListener(AbortDialogShowListener abortDialogShowListener) {
        this.abortDialogShowListener = abortDialogShowListener;
    }

    @Override
    public void onClick(View view) {
        // Once the flag is set, further presses return early and leave the dialog untouched.
        if (abortDialogShowListener.params.aborted) {
            return;
        }
        abortDialogShowListener.progressDialog.statusText.setText("Aborting...");
        abortDialogShowListener.progressDialog.ongoingText.setVisibility(View.GONE);
        abortDialogShowListener.progressDialog.progressBar.setVisibility(View.GONE);
        abortDialogShowListener.progressDialog.percentText.setVisibility(View.GONE);
        abortDialogShowListener.progressDialog.totalText.setVisibility(View.GONE);
        abortDialogShowListener.params.aborted = true;
    }
}
