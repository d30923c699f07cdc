/*
 * Dismisses the given dialog on click, then passes the activity and the "purchase_new" identifier
 * to PurchaseHelper.connectAndHandle.
 */
package app.ads;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import brivelin.app.lee.MainActivity;

public class PurchaseClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final MainActivity activity;

    public PurchaseClickListener(AlertDialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        PurchaseHelper.connectAndHandle(activity, "purchase_new", null, null);
    }
}
