/*
 * Wires the activity's URL field. A text watcher shows the clear button while there is text and
 * hides it when the field is empty. An Enter key listener turns the typed text into a URL or a
 * Google search, swaps the field for the address bar, hides the keyboard and loads the page. All
 * wiring happens in the constructor, so urlEditText, clearButton and the other activity views must
 * already exist.
 */
package app.webview;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import java.util.regex.Pattern;

public class UrlInputHandler{

    public WvqwertActivityQw activity;
    public UrlInputHandler(final WvqwertActivityQw activity){
        this.activity = activity;
        activity.urlEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                // The button's visibility acts as state: a visible button hides only when the
                // field is fully empty, and a hidden one shows only for text that is not all
                // spaces.
                if(activity.clearButton.getVisibility()==View.VISIBLE){
                    if(!activity.urlEditText.getText().toString().isEmpty()){
                        return;
                    }
                    activity.clearButton.setVisibility(View.GONE);
                }else{
                    if(activity.urlEditText.getText().toString().trim().isEmpty()){
                        return;
                    }
                    activity.clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        activity.urlEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Only the key-down of Enter is handled; other keys and the key-up return false so
                // normal typing continues.
                if(keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode!= KeyEvent.KEYCODE_ENTER){
                    return false;
                }
                EditText editText = (EditText) view;
                String location = editText.getText().toString().trim();

                if(location.isEmpty()){
                    DialogHelper.showErrorDialog(activity,"Error","Enter a valid URL to proceed.",editText);
                    return true;
                }



                if(!location.contains("://")){
                    String host = Uri.parse("http://"+location).getHost();
                    if(host!=null && host.matches(new StringBuilder(".+").append(Pattern.quote(".")).append("[a-zA-Z]+$").toString())){
                        location = "http://".concat(location);
                    }

                }

                if(!location.matches("(?i)https?://.+")){
                    location = new StringBuilder("https://www.google.com/search?q=").append(Uri.encode(location)).toString();
                }

                // The bar is shown at 5 right away, before the WebView reports page start or
                // progress.
                activity.progressBar.setProgress(5);
                activity.progressBar.setVisibility(View.VISIBLE);

                if(DialogHelper.matchesPrefix(location,"https",true)){
                    // shows the lock icon for https URLs
                    activity.lockIcon.setVisibility(View.VISIBLE);
                }else{
                    activity.lockIcon.setVisibility(View.GONE);
                }


                // The address bar takes the field's place, and the clear button is hidden along
                // with the field.
                activity.addressBar.setText(location);
                editText.setVisibility(View.GONE);
                activity.clearButton.setVisibility(View.GONE);
                activity.addressBar.setVisibility(View.VISIBLE);


                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed before loading so the page gets the full screen.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                activity.webView.loadUrl(location);


                // Returning true consumes this Enter so no other handler acts on it.
                return true;
            }
        });

    }

}
