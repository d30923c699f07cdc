/*
 * Asks the system for one runtime permission on behalf of the stored activity when the view is
 * clicked, and the result comes back to that activity tagged with requestCode.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

public class PermissionClickListener implements View.OnClickListener {
    public final String permission;
    public final int requestCode;
    public final Activity activity;

    public PermissionClickListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
