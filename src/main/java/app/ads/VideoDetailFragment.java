/*
 * Shows one video's thumbnail and duration, with a download button and, when App.downloadButton is
 * set, a second button that hands the video JSON to a page script. The caller fills videoInfo
 * through setVideoInfo. onCreateView binds the views, and onActivityCreated wires the clicks,
 * starts the thumbnail load and sets the duration. An optional AdView follows the fragment's
 * pause, resume and destroy callbacks.
 */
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.android.gms.ads.AdView;

import button.DownloadButton;
import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.R;
import brivelin.app.lee.WebJsInterface;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;
import app.download.DownloadDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends Fragment {

    public Button primaryButton;
    public Button secondaryButton;
    public ImageView thumbView;
    public TextView durationText;
    public AdView adView;

    /**
     * Filled in place by setVideoInfo; it must be called before onActivityCreated runs, because the click
     * listeners capture json at that moment.
     */
    public VideoInfo videoInfo = new VideoInfo();

    public static final int DEFAULT_VALUE = 0;

    public VideoDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The AdView is created only when AdManager has an instance. Otherwise adView stays null
        // and the lifecycle methods skip it.
        if(AdManager.instance != null){
            adView = new AdView(getContext());
            adView.setTag("rect");

            AdManager.showAds(getActivity(),adView,false);
        }
        Bundle args = getArguments();
        // The flag defaults to false when absent. When it is set, the bars are hidden, which
        // requires the host activity to be WvqwertActivityQw.
        if(args != null && args.getBoolean("bundle_no_vid_list", false)) {
            WebJsInterface.hideBars((WvqwertActivityQw) getActivity());
        }

        final JSONObject json = videoInfo.json;
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( json != null ) {
                    try {
                        // With a null fallback, a null here means the videoURL key is absent,
                        // which leads to the no-video dialog.
                        String videoUrl = json.optString("videoURL",null);
                        if (videoUrl == null ) {
                            DialogHelper.showMessageDialog(getContext(),"Error","No Available Video To Download");
                            return;
                        }
                        // getString throws when name is missing, which leads to the catch below.
                        // extra and from are optional and may pass null to startDownload.
                        String fileName = json.getString("name");
                        String picUrl = json.optString("extra",null);
                        String referer = json.optString("from",null);

                        startDownload(getContext(),fileName,videoUrl,referer,picUrl);

                    } catch (JSONException e) {
                        DialogHelper.showCustomTextDialog(getContext(),"Error","Name is missin");
                    }
                } else {
                    DialogHelper.showCustomTextDialog(getContext(),"Error","JSON string is missing");
                }
            }
        });

        DownloadButton actionConfig = App.downloadButton;
        // Without App.downloadButton, the second button keeps its layout visibility and gets no
        // listener.
        if ( actionConfig != null ) {
            secondaryButton.setText(actionConfig.text);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WvqwertActivityQw activityQw = (WvqwertActivityQw)getActivity();
                    WebView webview = null;
                    if ( activityQw != null ) {
                        webview = activityQw.webView;
                    }
                    if ( webview!= null && json!= null) {
                        // A random number string keys the JSON in DATA_HOLDER. Pattern.quote makes
                        // the marker match literally, because | would otherwise mean alternation
                        // in a regex. Each marker in the script is replaced by the key in double
                        // quotes, and the key holds only digits and a dot, so nothing in it needs
                        // escaping in the replacement.
                        String id = String.valueOf(Math.random());
                        WebJsInterface.DATA_HOLDER.put(id,json.toString());
                        webview.loadUrl("javascript:"+ App.downloadButton.script.replaceAll(Pattern.quote("<|lee_replace|>"), "\""+id+"\""));
                    } else {
                        DialogHelper.showCustomTextDialog(getContext(),"Message","Either Webview or JSON string is missing");
                    }
                }
            });
        }

        thumbView.setImageDrawable(null);//clear immediately

        if (videoInfo.thumb != null) {

            // This size becomes both the width and the height through withSquareSize. The load
            // uses a copy of the builder, center crop, and DiskCacheStrategy.ALL, which caches
            // both the original and the resized data. The cast to AppRequestManager requires Glide
            // to create that manager for this fragment.
            int size = getResources().getDimensionPixelSize(R.dimen.vlist_img_max );

            // pick a request manager bound to this fragment
            RequestManager requestManager = Glide.with(this);

            ((AppRequestManager) requestManager)
                .asDrawable()
                .clone()
                .withCenterCrop()
                .withSquareSize(size)
                .loadString( videoInfo.thumb )//null checked
                .withDiskCache(DiskCacheStrategy.ALL)
                .into(thumbView);
        }

        durationText.setText(videoInfo.duration);
    }

    @Override
    public void onDestroy() {
        // The ad is released before the fragment is torn down. Pause runs before super and resume
        // after it, so the ad stops first and starts last.
        if ( adView != null ) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if ( adView != null ) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( adView != null ) {
            adView.resume();
        }
    }

    /**
     * Uri.parse does not validate, so any string reaches DownloadDialog as a Uri. The created
     * dialog object is not kept here.
     */
    public static void startDownload(Context context,String filename,String videoUrl,String referer,String picture) {
        new DownloadDialog(context, filename, Uri.parse(videoUrl),referer,picture);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound here, because onActivityCreated, which runs after this, uses
        // them all without checking.
        View rootView = inflater.inflate(R.layout.instafb_fragment_download_qw, container, false);

        primaryButton = rootView.findViewById(R.id.act_dls_btn1);
        secondaryButton = rootView.findViewById(R.id.act_dls_btn2);

        thumbView = rootView.findViewById(R.id.act_dls_thumb);
        durationText = rootView.findViewById(R.id.act_dls_duration);

        return  rootView;
    }

    /**
     * json must not be null, because optString is called on it. Each field is overwritten on every
     * call.
     */
    public void setVideoInfo(JSONObject json) {
        videoInfo.json = json;
        videoInfo.duration = json.optString("duration");
        videoInfo.thumb = json.optString("thumb");
        videoInfo.videoId = json.optString("videoID");
        videoInfo.videoUrl = json.optString("videoURL");
    }
}
