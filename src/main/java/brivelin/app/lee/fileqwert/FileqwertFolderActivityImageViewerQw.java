/*
 * Shows one image file full screen with zoom and pan, plus header buttons for back, file info and
 * sharing. onCreate reads the file path and MIME type from the intent, loads the image, and
 * measures the system navigation bar. That height decides whether FullscreenController handles
 * taps with a bar present and whether the header is padded in landscape. The info and share
 * buttons reuse the file and type stored by onCreate, so they rely on onCreate having run.
 */
package brivelin.app.lee.fileqwert;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.filebrowser.FileUtils;

import brivelin.app.lee.R;

import java.io.File;

public class FileqwertFolderActivityImageViewerQw extends androidx.appcompat.app.AppCompatActivity {

    public File mediaFile;
    public String mediaMime;
    public RelativeLayout headerLayout;
    /**
     * Stays -1 when the system reports no bottom navigation bar and becomes 0 when the bar height
     * resource is missing; only a positive value enables header padding and is passed as true to
     * FullscreenController.
     */
    public int navigationBarHeight = -1;

    /**
     * Joins label=value pairs with the "<|>" separator for showInfoDialog, leaving out the Screen
     * pair when getImageSize returns null.
     */
    public void info_btn(View view) {
        String msg = "File=" + mediaFile.getName();
        String screen = (FileUtils.getImageSize(mediaFile));
        msg += (screen != null ? ("<|>Screen=" + screen) : "");
        msg += "<|>Type=" + mediaMime + "<|>Size=" + Formatter.formatFileSize(this, mediaFile.length()) + "<|>Added=" + FileUtils.formatDate(mediaFile.lastModified())
                + "<|>Storage=" + mediaFile.getParent();
        FileUtils.showInfoDialog(this, "Info", msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaFile = new File(intent.getStringExtra("intent_media_file"));
        mediaMime = intent.getStringExtra("intent_media_mime");

        setContentView(R.layout.fileqwert_activity_image_viewer_qw);
        headerLayout = findViewById(R.id.lxfm_viewer_header);
        SubsamplingScaleImageView image = findViewById(R.id.lxfm_viewer_image);
        image.setImage(ImageSource.uri(Uri.fromFile(mediaFile)));

        //START get navigationBarHeight
        Resources resources = getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBottomNavBar = id > 0 && resources.getBoolean(id);
        if (hasBottomNavBar) {
            Resources resources2 = getResources();
            int id2 = resources2.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = id2 > 0 ? resources2.getDimensionPixelSize(id2) : 0;
        }
        //END get navigationBarHeight
        android.view.GestureDetector gestureHelper = new android.view.GestureDetector(this, new FullscreenController(this, navigationBarHeight > 0).new TapListener());
        // Every touch on the image goes to the gesture detector for tap handling, while the value
        // returned comes from the activity's own onTouchEvent.
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureHelper.onTouchEvent(event);
                return FileqwertFolderActivityImageViewerQw.super.onTouchEvent(event);
            }
        });

        // Keep the header clear of a side navigation bar in landscape
        if (navigationBarHeight > 0) {
            // ROTATION_90 pads the header on the right and ROTATION_270 on the left by the bar
            // height; ROTATION_0 and ROTATION_180 return without padding.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (rotation != Surface.ROTATION_90) {
                if (rotation == Surface.ROTATION_270) {
                    headerLayout.setPadding(navigationBarHeight, 0, 0, 0);
                    return;
                }
                return;
            }
            headerLayout.setPadding(0, 0, navigationBarHeight, 0);
        }
    }

    public void back_btn(View view) {
        finish();
    }

    public void share_btn(View view) {
        // FileProvider turns the file into a content URI under the "brivelin.app.lee" authority,
        // and the read-permission flag lets the app picked in the chooser open it.
        Uri uriFile = FileProvider.getUriForFile(this, "brivelin.app.lee", mediaFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mediaMime);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Send to"));
    }

}
