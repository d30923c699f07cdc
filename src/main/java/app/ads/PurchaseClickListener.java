package app.ads;

import android.view.View;

import androidx.appcompat.app.b_2;

import brivelin.app.lee.MainActivity;

public class PurchaseClickListener implements View.OnClickListener {

    public final b_2 dialog;
    public final MainActivity activity;

    public PurchaseClickListener(b_2 dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        PurchaseHelper.connectAndHandle(activity, "purchase_new", null, null);
    }
}
