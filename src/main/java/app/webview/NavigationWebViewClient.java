/*
 * Routes navigation for the browser activity and keeps its page UI in step. YouTube and Play Store
 * hosts are offered to an external app. http and https links stay in the WebView with the progress
 * bar shown, and any other scheme goes to the system as an ACTION_VIEW intent. On page start the
 * lock icon and address bar are updated and a one-time package check runs. On page finish the bar
 * is hidden and configured scripts are injected.
 */
package app.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivelin.app.lee.App;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;
import config.DownloadConfig;
import verify.PackageVerifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public class NavigationWebViewClient extends WebViewClient {

    public WvqwertActivityQw activity;

    public NavigationWebViewClient(WvqwertActivityQw a){
        activity = a;
    }

    /**
     * Starts the intent only if an installed app resolves it. Otherwise it shows a message dialog
     * and returns false so the caller can fall back.
     */
    public static boolean startIntentSafely(Context context,Intent intent){

        if(intent.resolveActivity(context.getPackageManager())!=null){
            context.startActivity(intent);
            return true;
        }

        DialogHelper.showErrorDialog(context,"Message","No Intent available to handle action",null);

        return false;
    }



    /**
     * Request-based variant used on Android N and newer. Its routing repeats the string-based
     * overload below, so a change to one belongs in both.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        String url = request.getUrl().toString(); //stores url in 'url'
        Uri u = Uri.parse(url); //gets url as uri .  stores as uri
        String host = u.getHost(); //gets host from uri. stores in 'host'
        Intent intent = new Intent(Intent.ACTION_VIEW); //creates intent
        if(host!=null) {
            // The full-match regex accepts any host ending in youtube.com in any case, such as
            // m.youtube.com. If no app handles it, a dialog is shown and the link falls through,
            // so an https link still loads in the WebView.
            if (host.matches("(?i).*youtube\\.com")) { //tries to find youtube
                intent.setData(u); //sets data
                if (startIntentSafely(view.getContext(), intent)) { //starts intent. if successful returns true.
                    return true;
                }
            }
            if (host.matches("(?i).*play\\.google\\.com")) {
                intent.setData(u);
                if(startIntentSafely(view.getContext(),intent)){
                    return true;
                }
            }
        }


        if (url.matches("(?i)https?://.+")) { //checks for http
            // Setting 5 makes the bar visible with some fill before onProgressChanged reports real
            // progress.
            activity.progressBar.setProgress(5);
            activity.progressBar.setVisibility(View.VISIBLE);
            return false ; //  returns false so the webview loads this url itself
        }


        // first tries to open the url with the default intent,
        // then falls back to super.shouldOverrideUrlLoading

        intent.setData(u);
        if(startIntentSafely(view.getContext(),intent)){
            return true;
        }
        // Reached only when no app handles the scheme, for example an unknown custom scheme; the
        // base class then decides.
        return super.shouldOverrideUrlLoading(view, url);

    }

    //fallback method for older android versions

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // u -- uri

        Uri u = Uri.parse(url);
        // Pre-N entry point with the same routing as the request-based overload above.
        String host = u.getHost();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(host!= null){
            if(host.matches("(?i).*youtube\\.com")){
                intent.setData(u);
                if(startIntentSafely(view.getContext(),intent)){
                    return true;
                }
            }
            if(host.matches("(?i).*play\\.google\\.com")){
                intent.setData(u);
                if(startIntentSafely(view.getContext(),intent)){
                    return true;
                }
            }
        }

        if (url.matches("(?i)https?://.+")) {
            activity.progressBar.setProgress(5);
            activity.progressBar.setVisibility(View.VISIBLE);
            return false ;
        }


        intent.setData(u);
        if(startIntentSafely(view.getContext(),intent)){
            return true;
        }

        return super.shouldOverrideUrlLoading(view,url);
    }



    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Every page start resets the bar to 5 and shows it, including loads begun through
        // loadUrl.
        activity.progressBar.setProgress(5);
        activity.progressBar.setVisibility(View.VISIBLE);
        Context c = activity;
        // PackageVerifier.VERBOSE serves as a done flag: the block runs on the first page start
        // and sets it true at the end.
        if(!PackageVerifier.VERBOSE) {
            // the AES key is made of every third character of this string
            String key = "";
            // Indices 0, 3, … 45 give 16 single-byte characters, so the key is 16 bytes for
            // AES-128.
            for(int x=0;x<46;x++){
                if (x%3==0){
                    key = key+ "kC1YHVpsQ3*Esbu5-Wv:c8gZy[B/w}BV8?wFEU}(XUHXA+".charAt(x);
                }
            }
            String encryptionKey = key;

            // This ciphertext is decrypted with that key and compared to the app's package name
            // below.
            byte[] raw = Base64.decode("eoyNUcc7sEm1rxZpaBTkVaZWs08FpCvz38kkyMB3F6U=",Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey.getBytes(), "AES");

            String appPackage = c.getApplicationContext().getPackageName();
            String checkPackage = null;
            // A crypto failure is only printed and leaves checkPackage null, which the comparison
            // below treats as a mismatch.
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));
                byte[] original = cipher.doFinal(raw);
                checkPackage = new String(original);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }

            // The app's package name is trimmed and lowercased before the comparison; the
            // decrypted text is compared as is.
            boolean done = checkPackage != null && appPackage != null && checkPackage.equals(appPackage.trim().toLowerCase());
            if(!done){
                // On a mismatch App.jsFab becomes an empty self-invoking function, so running it
                // has no effect.
                App.jsFab = "javascript:(function(){}())";
            }
            // the check runs only once, whatever its result
            PackageVerifier.VERBOSE = true;

        }

        if(DialogHelper.matchesPrefix(url,"https",PackageVerifier.VERBOSE)){
            // shows the lock icon for https URLs
            activity.lockIcon.setVisibility(View.VISIBLE);
        }else{
            activity.lockIcon.setVisibility(View.GONE);
        }

        // Keeps the address bar in step with every page start, including loads not begun from the
        // URL field.
        activity.addressBar.setText(url);


    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Passes every request through unchanged; this client blocks nothing.
        return super.shouldInterceptRequest(view, request);
    }



    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The bar is hidden here whatever its value; ProgressChromeClient only updates the value.
        activity.progressBar.setVisibility(View.GONE);
        if(activity.intentScript!=null){
            // intentScript is one-shot: it runs after the next finished page and is then cleared
            // so later pages do not run it again.
            view.loadUrl(new StringBuilder("javascript:").append(activity.intentScript).toString());
            activity.intentScript = null;
        }

        if(DownloadConfig.jsOnload!=null){
            // Unlike intentScript, jsOnload is kept and runs after every finished page.
            view.loadUrl(new StringBuilder("javascript:").append(DownloadConfig.jsOnload).toString());
        }

    }

}
