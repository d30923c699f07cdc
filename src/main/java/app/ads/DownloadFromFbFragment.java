/*
 * Shows a download screen inflated from a fixed layout and stretches MainActivity's fragment
 * container to full height once the activity exists.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import brivelin.app.lee.MainActivity;
import brivelin.app.lee.R;

public class DownloadFromFbFragment extends Fragment {

    public DownloadFromFbFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        MainActivity mainActivity = (MainActivity)getActivity();
        // The cast requires the host activity to be MainActivity. Only the height is changed, to
        // MATCH_PARENT.
        mainActivity.fragmentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.instafb_download_from_fb,container,false);
    }

}
