/*
 * Dialog-style activity for pasting a video link. Its text field takes no keyboard input and is
 * filled from the clipboard when tapped while empty, and a reset button clears it. Go checks
 * App.initConfig and a non-empty link before opening WvqwertActivityQw with that link. Confirm
 * stops the clipboard service, and cancel only closes the dialog.
 */
package brivelin.app.lee;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import androidx.appcompat.app.AppCompatActivity;

public class InstafbFbDlDia extends AppCompatActivity {

    public ImageButton resetButton;
    public EditText linkEditText;
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instafb_download_dia);
        resetButton = findViewById(R.id.copy_link_reset);
        linkEditText = findViewById(R.id.copy_link_edit);
        // TYPE_NULL suppresses the soft keyboard, so the field's content comes from copy_link_tap.
        linkEditText.setInputType(InputType.TYPE_NULL);
        linkEditText.requestFocus();
	}
    
    public void copy_link_cancel(final View v) {
        finish();
    }
    
    public void copy_link_confirm(final View v) {
        // Stopping InstafbClipboardServiceQw runs its onDestroy, which unregisters the clipboard
        // listener.
        Intent i = new Intent(this, InstafbClipboardServiceQw.class);
        stopService(i);
        finish();
    }
    
    public void copy_link_go(final View v) {
        
        if (App.initConfig == null) {
            DialogHelper.showCustomTextDialog(this,"Error","Please go to the main home page of the app and re-initialize the app.");
            return;
        }
        
        String txt = linkEditText.getText().toString();
        // Only exactly empty text is rejected, so whitespace-only text would pass this check.
        if (txt.equals("")) {
            DialogHelper.showCustomTextDialog(this,"Message","No video URL given to download");
            return;
        }
        Intent i = new Intent(this,WvqwertActivityQw.class);
        i.putExtra("intent_uri_str",txt);
        i.putExtra("intent_fb_dl",true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
    
    public void copy_link_reset(final View v) {
        linkEditText.setText(null);
        // v is the reset button itself, which stays hidden until the next paste shows it.
        v.setVisibility(View.GONE);
    }
    
    public void copy_link_tap(final View v) {
        EditText editText = (EditText)v;
        String txt = editText.getText().toString().trim();
        // Tapping a field that already holds non-blank text does nothing, so an existing link is
        // never overwritten.
        if (!txt.equals("")) return;
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        
        final ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null) return;
        
        final ClipData.Item clipItem = clip.getItemAt(0);
        CharSequence text = clipItem.getText();
        // The item's text is preferred, and its URI is used only when there is no text, which is
        // the reverse of the clipboard service's order.
        if (text == null) {
            final Uri uri = clipItem.getUri();
            if (uri != null) text = uri.toString();
        }
        if (text != null) {
            txt = text.toString().trim();
            if (!txt.equals("")) {
                // The untrimmed text is inserted, and the trimmed copy only decides whether to
                // insert it.
                editText.setText(text);
                resetButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
