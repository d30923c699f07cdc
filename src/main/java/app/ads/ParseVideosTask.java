/*
 * Turns the fragment's JSON video array into VideoItem objects on a background thread, then fills
 * the fragment's list on the UI thread. doInBackground copies each entry's object, duration and
 * thumb. onPostExecute hides the progress bar, shows the count and installs a VideoListAdapter.
 * The fragment's views must already be bound, and VideoListFragment ensures this by starting the
 * task in onActivityCreated.
 */
package app.ads;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseVideosTask extends AsyncTask<Void,Void, ArrayList<VideoItem>> {

    public final VideoListFragment fragment;

    public ParseVideosTask(VideoListFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList<VideoItem> doInBackground(Void... voids) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        // A null array gives an empty list, so the title shows a count of 0.
        JSONArray source = fragment.videos;
        if ( source != null ) {
            try {
                int length = source.length();
                for (int i=0 ; i < length; ++i) {
                    VideoItem video = new VideoItem();
                    JSONObject json = source.getJSONObject(i);
                    video.json = json;
                    video.duration  = json.optString("duration");
                    video.thumb  = json.optString("thumb");
                    videos.add(video);
                }
            } catch (JSONException e) {
                // An entry that isn't an object ends the loop, but the items built before it are
                // still returned. Example: if entry 3 of 5 fails, the items from indices 0 to 2
                // are shown.
                Log.i("=========ERROR===>",e.getMessage());
            }
        }
        return videos;
    }

    @Override
    protected void onPostExecute(ArrayList<VideoItem> videos) {
        super.onPostExecute(videos);
        // Skips UI work when the fragment is detached, since the views may no longer be
        // usable.
        if (!fragment.isDetached()) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.titleView.setText("Downloadable Videos: " + videos.size());

            VideoListAdapter adapter = new VideoListAdapter(fragment.getContext(),videos,fragment.getParentFragmentManager());
            fragment.recyclerView.setAdapter(adapter);
        }
    }
}
