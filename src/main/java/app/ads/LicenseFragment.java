/*
 * Shows one license text in a WebView under a title, both picked from the fragment's arguments.
 * onCreateView inflates the layout and keeps the title and WebView, which onActivityCreated later
 * fills: the title from "bundle_title", and the page from an asset file chosen by the
 * "bundle_view_id" resource id. The nested LicenseListFragment is the list screen and makes the
 * settings activity's fragment container full height.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import brivelin.app.lee.InstafbAppSettingsActivityQw;
import brivelin.app.lee.R;

public class LicenseFragment extends androidx.fragment.app.Fragment {

    public TextView titleView;
    public WebView webView;
     
    public static class LicenseListFragment extends androidx.fragment.app.Fragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            // The cast requires the host to be InstafbAppSettingsActivityQw, because its
            // fragmentContainer is resized here.
            InstafbAppSettingsActivityQw activity = (InstafbAppSettingsActivityQw) getActivity();
            activity.fragmentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.instafb_app_settings_fragment_list_qw, container , false);
        }
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.instafb_app_settings_fragment_qw, container, false);
        titleView = v.findViewById(R.id.app_settings_frag_title);
        webView = v.findViewById(R.id.app_settings_frag_webview);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be set before this fragment is attached, since both keys are read
        // straight away.
        Bundle args = getArguments();
        
        titleView.setText(args.getString("bundle_title"));
        
        
        String url;
        // The id is the resource id of the chosen license entry, and each case maps it to a text
        // file in the app's assets.
        switch (args.getInt("bundle_view_id"))
        {
            case R.id.licence_glide:
                url = "file:///android_asset/glide_license.txt";
                break;
            case R.id.license_exo_player:
                url = "file:///android_asset/exo_player_license.txt";
                break;
            case R.id.license_ffmped_mediar:
                url = "file:///android_asset/ffmpeg_mediar_license.txt";
                break;
            case R.id.license_ffmpeg:
                url = "file:///android_asset/ffmpeg_license.txt";
                break;
            case R.id.license_ffmpeg_android:
                url = "file:///android_asset/ffmpeg_android_license.txt";
                break;
            case R.id.license_image_sampling:
                url = "file:///android_asset/image_sampling_license.txt";
                break;
            default:
            // Any other id loads the assets directory URL instead of a license file.
            url = "file:///android_asset/";
        }
        webView.loadUrl(url);

    }
    
}
