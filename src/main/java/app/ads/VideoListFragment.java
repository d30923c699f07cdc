/*
 * Lists downloadable videos from the videos JSON array in a grid. The array must be assigned
 * before onActivityCreated, which sizes the grid and starts a ParseVideosTask. That task fills the
 * progress bar, title and adapter when it finishes. An optional AdView follows pause, resume and
 * destroy.
 */
package app.ads;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import brivelin.app.lee.R;
import brivelin.app.lee.WebJsInterface;
import brivelin.app.lee.wvqwert.WvqwertActivityQw;

import org.json.JSONArray;

public class VideoListFragment extends Fragment {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView titleView;
    public JSONArray videos;
    public AdView adView;

    public static final int DEFAULT_VALUE = 0;

    public VideoListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The AdView is created only when AdManager has an instance. The tag given here is
        // adaptive, where the detail screen uses rect.
        if(AdManager.instance != null){
            adView = new AdView(getContext());
            adView.setTag("adaptive");

            AdManager.showAds(getActivity(),adView,false);
        }
        // The cast requires the host activity to be WvqwertActivityQw.
        WebJsInterface.hideBars((WvqwertActivityQw) getActivity());
        // Tells the RecyclerView that adapter changes won't change its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        int column = 2;

        if ( videos != null  ) {
            int size = videos.length();
            // Example: 59 entries keep 2 columns, and 60 or more switch to 3. A null array keeps
            // 2.
            if ( size > 59) {
                column =  3;
            }
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), column );
        // The layout manager is set before the task starts. THREAD_POOL_EXECUTOR lets the task run
        // alongside other AsyncTasks instead of waiting on the default serial executor.
        recyclerView.setLayoutManager(layoutManager);

        //parse video
        new ParseVideosTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.instafb_fragment_video_list_qw, container, false);

        // ParseVideosTask later writes to these three views, so they must be bound before it runs.
        recyclerView = rootView.findViewById(R.id.activity_vlist_rv);
        progressBar = rootView.findViewById(R.id.activity_vlist_progress);
        titleView = rootView.findViewById(R.id.activity_vlist_title);

        return rootView;
    }


}
