package app.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import c5.VideoInfo;
import h1.ActionConfig;
import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.R;
import brivelin.app.lee.WebJsInterface;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;
import app.download.DownloadDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one video's thumbnail and duration, with a download button and an optional configurable
 * action button that hands the video JSON to the web view.
 */
public class VideoDetailFragment extends Fragment {

    public Button primaryButton;
    public Button secondaryButton;
    public ImageView thumbView;
    public TextView durationText;
    public AdView adView;

    /**
     * Replaced wholesale by setVideoInfo; it must be called before F runs, because the click
     * listeners capture json at that moment.
     */
    public VideoInfo videoInfo = new VideoInfo(8);

    public static final int DEFAULT_VALUE = 0;

    public VideoDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void F(Bundle bundle) {
        boolean visible = true;
        // Sets the superclass flag J, which every lifecycle override here also sets before
        // returning.
        J = true;
        if(AdManager.instance != null){
            adView = new AdView(k());
            adView.setTag("rect");

            AdManager.showAds(g(),adView,false);
        }
        Bundle args = this.m;
        // When the caller passes bundle_no_vid_list, the activity's download-button handler is
        // triggered here because no list screen precedes this one.
        if(args != null && args.getBoolean("bundle_no_vid_list", false)) {
            WebJsInterface.DL_BTN_CLICK((WvqwertActivityQw) g());
        }

        // Captured once, so a later setVideoInfo call does not change what either button sends.
        final JSONObject json = (JSONObject)videoInfo.json;
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( json != null ) {
                    try {
                        // optString with a null fallback lets a missing videoURL reach the dialog
                        // below instead of throwing.
                        String videoUrl = json.optString("videoURL",null);
                        if (videoUrl == null ) {
                            DialogHelper.showMessageDialog(k(),"Error","No Available Video To Download");
                            return;
                        }
                        // getString throws when name is absent, which lands in the JSONException
                        // branch.
                        String fileName = json.getString("name");
                        String picUrl = json.optString("extra",null);
                        String referer = json.optString("from",null);

                        startDownload(k(),fileName,videoUrl,referer,picUrl);

                    } catch (JSONException e) {
                        DialogHelper.showCustomTextDialog(k(),"Error","Name is missin");
                    }
                } else {
                    DialogHelper.showCustomTextDialog(k(),"Error","JSON string is missing");
                }
            }
        });

        ActionConfig actionConfig = App.actionConfig;
        if ( actionConfig != null ) {
            secondaryButton.setText((String) actionConfig.text);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WvqwertActivityQw activityQw = (WvqwertActivityQw)g();
                    WebView webview = null;
                    if ( activityQw != null ) {
                        webview = activityQw.webView;
                    }
                    if ( webview!= null && json!= null) {
                        // A random key into DATA_HOLDER; the script receives only this quoted id
                        // and must look the JSON up by it, so the entry has to be stored before
                        // loadUrl.
                        String id = String.valueOf(Math.random());
                        WebJsInterface.DATA_HOLDER.put(id,json.toString());
                        // Every literal <|lee_replace|> in the configured script becomes the
                        // quoted id, so the placeholder must appear in the script for the id to
                        // reach it.
                        webview.loadUrl("javascript:"+ ((String) App.actionConfig.script).replaceAll(Pattern.quote("<|lee_replace|>"), "\""+id+"\""));
                    } else {
                        DialogHelper.showCustomTextDialog(k(),"Message","Either Webview or JSON string is missing");
                    }
                }
            });
        }

        // Cleared first so a reused view never shows the previous thumbnail while the new one
        // loads.
        thumbView.setImageDrawable(null);//clear immediately

        // setVideoInfo stores optString results, which are never null, so an empty thumb still
        // passes this check.
        if ((String)videoInfo.thumb != null) {

            int size = x().getDimensionPixelSize(R.dimen.vlist_img_max );

            // pick a request manager bound to this fragment
            z2.n_2 retriever = f2.c_2.c(k());
            i.e_2.e(k(), "You cannot start a load on a fragment before it is attached or after it is destroyed");
            f2.j_2 requestManager;
            // When this check holds, the application context is used, so the load is not tied to
            // this fragment's lifecycle.
            if (g3.k_2.h()) {
                requestManager = retriever.c(k().getApplicationContext());
            } else {
                if (g() != null) {
                    retriever.m.a(g());
                }
                androidx.fragment.app.q_2 childManager = j();
                Context context = k();
                // The request manager is told the fragment is hidden unless it is added, not
                // hidden, and its root view is attached and visible.
                if (this.z == null || !r || F || L == null || L.getWindowToken() == null
                        || L.getVisibility() != View.VISIBLE) {
                    visible = false;
                }
                requestManager = retriever.h(context, childManager, this, visible);
            }

            ((AppRequestManager) requestManager)
                .asDrawable()
                .clone()
                .cloneBuilder()
                .withSquareSize(size)
                .loadString( (String)videoInfo.thumb )//null checked
                .withDiskCache(m2.k_2.a)
                .I(thumbView);
        }

        // Shows an empty string when the JSON has no duration.
        durationText.setText((String)videoInfo.duration);
    }

    @Override
    public void K() {
        if ( adView != null ) {
            adView.destroy();
        }
        J = true;
    }

    @Override
    public void P() {
        if ( adView != null ) {
            adView.pause();
        }
        J = true;
    }

    @Override
    public void Q() {
        J = true;
        if ( adView != null ) {
            adView.resume();
        }
    }

    /**
     * Constructing the dialog is the whole action; the instance is not kept.
     */
    public static void startDownload(Context context,String filename,String videoUrl,String referer,String picture) {
        new DownloadDialog(context, filename, Uri.parse(videoUrl),picture,referer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.instafb_fragment_download_qw, container, false);

        primaryButton = rootView.findViewById(R.id.act_dls_btn1);
        secondaryButton = rootView.findViewById(R.id.act_dls_btn2);

        thumbView = rootView.findViewById(R.id.act_dls_thumb);
        durationText = rootView.findViewById(R.id.act_dls_duration);

        RelativeLayout adContainer = rootView.findViewById(R.id.ads_container);

        return  rootView;
    }

    /**
     * Fields default to empty strings when keys are missing; json must not be null or this throws.
     */
    public void setVideoInfo(JSONObject json) {
        videoInfo.json = json;
        videoInfo.duration = json.optString("duration");
        videoInfo.thumb = json.optString("thumb");
        videoInfo.videoId = json.optString("videoID");
        videoInfo.videoUrl = json.optString("videoURL");
    }
}
