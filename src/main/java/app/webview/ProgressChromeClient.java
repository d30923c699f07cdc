/*
 * Copies the WebView's page-load progress, 0 to 100, into the activity's progress bar; other
 * classes show and hide the bar.
 */
package app.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import brivelin.app.lee.wvqwert.WvqwertActivityQw;

public class ProgressChromeClient extends WebChromeClient {

    public WvqwertActivityQw activity;
    public ProgressChromeClient(WvqwertActivityQw a){
        activity = a;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        super.onProgressChanged(view,newProgress);
        activity.progressBar.setProgress(newProgress);

    }

}
