package app.ads;

import android.view.View;

import brivelin.app.lee.MainActivity;

/**
 * Dismisses the dialog before starting the "purchase_new" purchase flow.
 */
public class PurchaseClickListener2 implements View.OnClickListener {
	
    public final androidx.appcompat.app.AlertDialog dialog;
    public final MainActivity activity;

    public PurchaseClickListener2(androidx.appcompat.app.AlertDialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        PurchaseHelper.connectAndHandle(activity, "purchase_new", null, null);
    }
}
