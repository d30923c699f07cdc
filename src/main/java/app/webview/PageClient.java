/*
 * WebView client and JavaScript bridge configured through static fields, so every instance shares
 * one script, blocklist and set of flags. After each finished page the client runs pageScript, and
 * it answers requests whose URL contains a blocked entry with an empty response. Page scripts call
 * the bridge to store key/value pairs in a shared holder and to ask the app to run its parser
 * script with a request id and a response id.
 */
package app.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivelin.app.lee.App;
import brivelin.app.lee.WebJsInterface;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageClient extends WebViewClient {

    public static boolean blockImages;
    public static String pageScript;
    public static boolean jsEnabled;

    public static ArrayList<String>blockedHosts;
    public static String tempUserAgent;


    public static class JsBridge {


        public WvqwertActivityQw activity;

        public JsBridge(WvqwertActivityQw activity){
            this.activity = activity;
        }

        @JavascriptInterface
        public void test(){
            Log.d("======test","from temp webview");
            DialogHelper.showErrorDialog(activity,"hello","yo test from webview",null);
        }


        @JavascriptInterface
        public void setData(String key,String val){
            // Null keys or values are dropped rather than stored.
            if(key==null || val ==null){
                return;
            }
            WebJsInterface.DATA_HOLDER.put(key,val);
        }

        @JavascriptInterface
        public void parse_on_main(final String reqId,final String resId){

            // Bridge methods run on a WebView background thread, and WebView.loadUrl must be
            // called on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String script = App.jsParser;
                    script = script.replaceFirst(Pattern.quote("<|lee_replace|>"),Matcher.quoteReplacement(new StringBuilder("{req_id:\"").append(toJsString(reqId)).append("\",res_id:\"").append(toJsString(resId)).append("\"}").toString()));
                    activity.webView.loadUrl("javascript:"+script);
                }

            });


        }

        private static String toJsString(String value){
            if(value==null){
                return "";
            }
            StringBuilder sb = new StringBuilder(value.length());
            for(int i=0;i<value.length();i++){
                char c = value.charAt(i);
                if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9') || c=='-' || c=='_' || c=='.'){
                    sb.append(c);
                }else{
                    sb.append(String.format("\\u%04x",(int)c));
                }
            }
            return sb.toString();
        }


    }


    public PageClient(WvqwertActivityQw activity){

    }



    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(pageScript!=null) {
            // Runs after every finished page while pageScript is set.
            view.loadUrl(new StringBuilder("javascript:").append(pageScript).toString());
        }
        Log.d("=====hey","finished");
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        if(blockedHosts!=null){
            for(String e:blockedHosts){
                // This is a plain substring test over the whole URL, so an entry matches in the
                // host or anywhere in the path or query.
                if(url.contains(e)){
                    // An empty response with no MIME type or data replaces the real network load
                    // for that resource.
                    return new WebResourceResponse(null,null,null);
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

}
