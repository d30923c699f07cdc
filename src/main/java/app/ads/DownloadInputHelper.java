/*
 * Wires the download URL field and its reset button. The field takes no typed input, so a tap on
 * an empty field pastes the first clipboard item, as text or else as a URI. Once something is
 * pasted the reset button appears; tapping reset clears the field and hides the button again.
 */
package app.ads;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;

public class DownloadInputHelper {

    public EditText inputText;
    public ImageButton resetButton;

    public DownloadInputHelper(final MainActivity activity) {
        inputText = activity.findViewById(R.id.download_input_text);
        resetButton = activity.findViewById(R.id.download_input_reset);
        // With TYPE_NULL no soft keyboard opens, so text reaches the field only through the paste
        // below.
        inputText.setInputType(InputType.TYPE_NULL);
        inputText.requestFocus();
        inputText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText edit = (EditText) view;
                    // A tap on a field holding non-blank text does nothing, so existing input is
                    // never overwritten.
                    if (!edit.getText().toString().trim().equals("")) return;
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    ClipData data = cm.getPrimaryClip();
                    if (data == null) return;
                    // Only the first item of the primary clip is read. If it has no text, its URI
                    // string is used instead.
                    ClipData.Item item = data.getItemAt(0);
                    CharSequence text = item.getText();
                    if (text == null) {
                        Uri uri = item.getUri();
                        text = uri != null ? uri.toString() : null;
                    }
                    // A clip holding only whitespace is ignored, so the field stays empty and
                    // reset stays hidden.
                    if (text == null || text.toString().trim().equals("")) return;
                    edit.setText(text);
                    resetButton.setVisibility(View.VISIBLE);
                }
            });
        resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputText.setText(null);
                    // The button hides itself, so it is visible only while pasted text is in the
                    // field.
                    view.setVisibility(View.GONE);
                }
            });
    }
}
