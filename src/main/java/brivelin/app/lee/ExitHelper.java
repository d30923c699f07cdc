package brivelin.app.lee;

import android.app.Activity;

/**
 * The activity's own back press: leaves the screen.
 */
public class ExitHelper {
    public static void exitApp(Activity activity) {
        activity.finish();
    }

    /**
     * This does the same as exitApp and finishes without running the default back handling.
     */
    public static void handleBackPressed(Activity activity) {
        activity.finish();
    }
}
