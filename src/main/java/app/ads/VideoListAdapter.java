/*
 * Binds a list of VideoItem rows to cells that each show a thumbnail and a duration, and opens
 * VideoDetailFragment with the tapped item's json. The adapter holds the shared list, a Glide
 * request template built once in the constructor, and a thumbnail size in pixels. Each bind clones
 * that template, so per-row settings never leak into the shared one. Each holder keeps a reference
 * back to the adapter, which it uses on click to reach the items and the fragment manager.
 */
package app.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import brivelin.app.lee.R;

import java.util.ArrayList;

/**
 * Grid of listed videos; a tap opens a detail fragment in R.id.fragment and puts the transaction on
 * the back stack.
 */
public class VideoListAdapter extends RecyclerView.Adapter {
    public Context context;
    public FragmentManager fragmentManager;
    public ArrayList<VideoItem> items;
    public AppRequestBuilder<Drawable> requestBuilder;
    public int thumbSize;

    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public VideoListAdapter adapter;
        public ImageView thumb;
        public TextView duration;

        public VideoViewHolder(View v, VideoListAdapter adapter) {
            super(v);
            this.adapter = adapter;
            v.setOnClickListener(this);
            thumb = (ImageView) v.findViewById(R.id.act_vlist_thumb);
            duration = (TextView) v.findViewById(R.id.act_vlist_duration);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind time, so it reflects
            // the row's current place in the list.
            int pos = getAdapterPosition();
            VideoItem video = adapter.items.get(pos);
            VideoDetailFragment fragment = new VideoDetailFragment();
            fragment.setVideoInfo(video.json);
            FragmentManager manager = adapter.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public VideoListAdapter(Context context, ArrayList<VideoItem> items, FragmentManager fragManager) {
        this.context = context;
        this.fragmentManager = fragManager;
        this.items = items;
        // Built once and cloned for each row; the cast to AppRequestManager gives access to the
        // app's own builder helpers used in onBindViewHolder.
        requestBuilder = ((AppRequestManager) Glide.with(context)).asDrawable();
        // Dimension resource converted to pixels; it sets the side of each square thumbnail
        // request.
        thumbSize = this.context.getResources().getDimensionPixelSize(R.dimen.vlist_img_max);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.instafb_activity_vlist_rv_qw, parent, false);
        return new VideoViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        VideoViewHolder vHolder = (VideoViewHolder) holder;
        VideoItem video = items.get(pos);
        vHolder.duration.setText(video.duration);
        //request bitmap only if thumb is found
        vHolder.thumb.setImageDrawable(null);
        // A null thumb means the row has no thumbnail to load.
        if (video.thumb != null) {
            // The clone keeps the shared builder unchanged. The image is center-cropped into a
            // thumbSize square, and DiskCacheStrategy.ALL caches both the source and the
            // transformed result.
            requestBuilder.clone().withCenterCrop().withSquareSize(thumbSize).loadString(video.thumb).withDiskCache(DiskCacheStrategy.ALL).into(vHolder.thumb);
        } else {
            // Clearing cancels any load started for the row this view showed before it was
            // recycled, so a late image can't land on a row without a thumbnail.
            Glide.with(context).clear(vHolder.thumb);//clear any pending request on the recycled image view
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
