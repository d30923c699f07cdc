package brivelin.app.lee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.LocalServer;

/**
 * The start command (README "Start"): serves stubs/www with the local server, points the app's init config at it,
 * launches the manifest's launcher activity, waits for the config and prints what the screen shows; the screenshot
 * goes to target/start-screen.png. Not a test (its name does not end in Test): run it with
 * mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start(new File("stubs/www"), true);
        try {
            // This is set before the launch so the main screen reads the local server's config.
            MainActivity.appInitUrl = server.url("app_init.json");
            Application app = RuntimeEnvironment.getApplication();

            // The launcher comes from the manifest, so the command follows whatever activity it
            // names.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = launch(launcher, launch);

            // The clipboard watcher the main screen starts, created as Android would
            Intent service = shadowOf(app).peekNextStartedService();
            if (service != null && InstafbClipboardServiceQw.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(InstafbClipboardServiceQw.class, service).create().startCommand(0, 1);
            }

            // This waits up to 15 s for the config and stops early if an error dialog shows.
            // Idling runs the callbacks posted to the main looper, and the sleep leaves time for
            // the server thread to answer.
            long end = System.currentTimeMillis() + 15000;
            while (App.initConfig == null && System.currentTimeMillis() < end && !errorShown()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One last idle lets updates posted after the config arrived reach the screen.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("=== " + launcher.getName() + " (init config " + (App.initConfig != null ? "loaded from "
                    + MainActivity.appInitUrl : "NOT loaded") + ")");
            System.out.println("Screen:");
            for (String line : texts(activity.getWindow().getDecorView())) System.out.println("  " + line);
            Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
            if (toolbar != null) {
                System.out.println("Menu:");
                Menu menu = toolbar.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) System.out.println("  " + menu.getItem(i).getTitle());
                }
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing()) continue;
                System.out.println("Dialog:");
                for (String line : texts(d.getWindow().getDecorView())) System.out.println("  " + line);
            }

            View decor = activity.getWindow().getDecorView();
            // The size is kept to at least 1x1, because createBitmap rejects a zero width or
            // height before the first layout.
            Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Launches as a user does: the first frame runs (the options menu exists after it), then the user allows in the
     * system dialog the permissions that the screen asked for.
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        if (ask != null) {
            shadowOf(activity.getApplication()).grantPermissions(ask.requestedPermissions);
            // A new int array is all zeros, and 0 is PERMISSION_GRANTED.
            activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                    new int[ask.requestedPermissions.length]); // all PERMISSION_GRANTED
        }
        return activity;
    }

    private static boolean errorShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // contains on the list matches a whole text, so only a view reading exactly "Error"
            // counts.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("Error")) return true;
        }
        return false;
    }

    /** The first view of that class in the tree, or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Texts of the visible views (hints of empty fields in brackets). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible view is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText is a TextView, so the empty-with-hint case must be tested first. Content
        // descriptions are taken only from leaf views that show no text.
        if (v instanceof EditText && ((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null) {
            out.add("[" + ((EditText) v).getHint() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (!(v instanceof ViewGroup) && v.getContentDescription() != null) {
            out.add("(" + v.getContentDescription() + ")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
