package brivelin.app.lee.fileqwert;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.ads.AppRequestManager;
import app.filebrowser.FileInfo;
import app.filebrowser.ThumbnailSaveTask;
import brivelin.app.lee.R;

/**
 * The browser's file list: a list row or a grid cell per FileInfo (see FileInfo for what its fields
 * hold), the selection state of the action mode, and Glide thumbnails (images by file, audio, video
 * and APKs by the FileInfo model, which ThumbnailModelLoader serves).
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder>
        implements ListPreloader.PreloadModelProvider<FileInfo> {

    public final FileqwertFolderActivityQw activity;
    public final AppRequestManager glide;
    public ArrayList<FileInfo> items;
    /**
     * Row count reported to RecyclerView. It is kept apart from items.size() and changes only in
     * the constructor, resetItems and updateItem, so edits made straight to items are not counted
     * until one of those runs.
     */
    public int itemCount;
    /**
     * Adapter positions of the selected rows. updateItem shifts them when a row is removed.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();
    public ActionMode actionMode;
    public ArrayList<FileInfo> pendingItems;
    public int reloadCount;
    /**
     * -1 means no row is highlighted.
     */
    public int selectedIndex = -1;
    /**
     * Keyed by folder path. The value is a file path and a row number joined by the separator in
     * saveLastPosition.
     */
    public HashMap<String, String> lastPositions = new HashMap<>();
    public HashMap<String, Parcelable> scrollStates = new HashMap<>();
    /**
     * True while the listing shows the storage roots (the current path equals rootPath). Rows are
     * then always list rows with drive names and drive icons.
     */
    public boolean driveMode;

    public FileAdapter(FileqwertFolderActivityQw activity, ArrayList<FileInfo> items, AppRequestManager glide) {
        this.activity = activity;
        this.glide = glide;
        this.items = items;
        this.itemCount = items.size();
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller must notify. A null current
     * path leaves driveMode false.
     */
    public void resetItems(ArrayList<FileInfo> newItems) {
        items = newItems;
        itemCount = newItems.size();
        reloadCount++;
        String path = activity.getCurrentPath();
        driveMode = path != null && path.equals(FileqwertFolderActivityQw.rootPath);
        if (activity.scrollListener != null) activity.scrollListener.reset();
    }

    public void setItems(ArrayList<FileInfo> newItems) {
        resetItems(newItems);
    }

    /** (null, -1) removes all rows, (null, i) removes row i, (item, i) inserts item at i. */
    public void updateItem(FileInfo item, int index, Object unused) {
        if (item == null) {
            if (index == -1) {
                items.clear();
                selectedPositions.clear();
                selectedIndex = -1;
            } else {
                // With an int argument this is the remove-by-index overload, not remove-by-object.
                items.remove(index);
                // Selection marks and the highlight follow the rows that moved up.
                ArrayList<Integer> kept = new ArrayList<>();
                // Example: removing row 2 with rows [1, 2, 5] selected keeps [1, 4].
                for (int p : selectedPositions) {
                    if (p != index) kept.add(p > index ? p - 1 : p);
                }
                selectedPositions = kept;
                if (selectedIndex == index) selectedIndex = -1;
                else if (selectedIndex > index) selectedIndex--;
            }
        } else {
            items.add(index, item);
        }
        // No notification is sent here. Callers follow up with refreshPosition, clearPosition or
        // markPosition.
        itemCount = items.size();
    }

    public void insertItem(FileInfo item, int index, Object unused) {
        updateItem(item, index, unused);
    }

    public void saveLastPosition(int pos, File f) {
        // The current path is the key, so each folder keeps only its last entry. A null path is a
        // valid HashMap key.
        lastPositions.put(activity.getCurrentPath(), f.getPath() + "<|ph|>" + pos);
    }

    public void refreshPosition(int pos) {
        notifyItemChanged(pos);
    }

    public void refreshItemAt(int pos) {
        notifyItemChanged(pos);
    }

    public void clearPosition(int pos) {
        notifyItemRemoved(pos);
    }

    public void markMissing(int pos) {
        notifyItemRemoved(pos);
    }

    public void markPosition(int pos) {
        notifyItemInserted(pos);
    }

    /** 1 = list row, 2 = grid cell; the storage roots are always rows. */
    public int viewTypeAt(int pos) {
        // pos is ignored, so every row in a listing has the same type.
        return driveMode || activity.layoutMode == 1 ? 1 : 2;
    }

    public int getLayoutMode(int pos) {
        return viewTypeAt(pos);
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeAt(position);
    }

    @Override
    public int getItemCount() {
        // This is itemCount, not items.size(). See the itemCount field.
        return itemCount;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 2 ? R.layout.fileqwert_rv_grid_qw : R.layout.fileqwert_rv_list_qw, parent, false);
        return new FileViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        final FileInfo item = items.get(position);
        int bg = 0;
        // Holders are reused, so the background is set on every bind. 0 is a fully transparent
        // colour, which clears an earlier highlight. A selection outranks the last-opened mark.
        if (item.position != -1) bg = ContextCompat.getColor(activity, R.color.lxfm_rv_select);
        else if (item.lastOpened) bg = ContextCompat.getColor(activity, R.color.lxfm_rv_last);
        holder.root.setBackgroundColor(bg);
        // In driveMode, row 0 reads like "Internal (Free 12 GB)" and row 2 like "External2 (Free
        // ...)".
        String name = item.name;
        if (driveMode) {
            // Storage roots are named as in the folder picker (StorageAdapter).
            name = (position > 0 ? "External" + position : "Internal")
                    + " (Free " + Formatter.formatFileSize(activity, item.file.getUsableSpace()) + ")";
        }
        holder.nameView.setText(name);
        // Size text, then two spaces and the date when there is one.
        holder.subtitleView.setText(item.sizeText + (item.dateText != null ? "  " + item.dateText : ""));
        holder.durationView.setText(item.duration != null ? item.duration.trim() : null);
        holder.durationView.setVisibility(item.duration != null ? View.VISIBLE : View.GONE);
        if (item.badgeRes != -1) {
            holder.badgeView.setImageResource(item.badgeRes);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        holder.iconView.setImageResource(driveMode ? R.drawable.lxfm_drive : item.iconRes);
        RequestBuilder<Drawable> request = getPreloadRequestBuilder(item);
        // Without a request, any pending Glide load on this view is cleared first. Otherwise a
        // reused holder could later receive another row's thumbnail over the placeholder.
        if (request != null && !driveMode) {
            request.into(holder.thumbView);
        } else {
            glide.clear(holder.thumbView);
            holder.thumbView.setImageResource(item.placeholderRes);
        }
    }

    @Override
    public List<FileInfo> getPreloadItems(int position) {
        // Returns the same items for which getPreloadRequestBuilder returns a request (thumbType 1
        // or hasThumbnail). Positions past itemCount yield nothing.
        if (position >= itemCount) return Collections.emptyList();
        FileInfo item = items.get(position);
        if (item.thumbType != 1 && !item.hasThumbnail) return Collections.emptyList();
        return Collections.singletonList(item);
    }

    @Override
    public RequestBuilder<Drawable> getPreloadRequestBuilder(final FileInfo item) {
        // Image thumbnails carry no listener, so they never fill a duration or save a thumbnail.
        if (item.thumbType == 1) {
            return glide.asDrawable().load(item.file).placeholder(item.placeholderRes).centerCrop();
        }
        // null tells onBindViewHolder to show the placeholder instead.
        if (!item.hasThumbnail) return null;
        return glide.asDrawable().load(item).placeholder(item.placeholderRes).centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself and show the
                        // placeholder.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // The fetcher has recorded the duration; a fetched (not cached) thumbnail is
                        // saved for the next listing.
                        String duration = FileqwertFolderActivityQw.savedDurations.get(item.cacheName);
                        // item is the same object as in the list, so setting the duration once
                        // also changes what later binds show.
                        if (item.duration == null && duration != null) {
                            item.duration = duration;
                            // The row is looked up at callback time because rows may have moved;
                            // -1 means the item is gone. The callback can arrive inside into()
                            // during onBindViewHolder, where RecyclerView refuses change
                            // notifications, so the notification is posted.
                            final int pos = items.indexOf(item);
                            if (pos != -1) activity.fileList.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(pos);
                                }
                            });
                        }
                        if (dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE) {
                            // The thread pool runs saves in parallel rather than on AsyncTask's
                            // serial executor.
                            new ThumbnailSaveTask(item, activity, resource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        // false lets Glide put the drawable into the target.
                        return false;
                    }
                });
    }

    /**
     * Holds a row's views. Clicks and long clicks go to ItemClickHandler with the current adapter
     * position.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public final View root;
        public final FileAdapter adapter;
        public final ImageView iconView, thumbView, badgeView;
        public final TextView nameView, subtitleView, durationView;

        public FileViewHolder(View itemView, FileAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            root = itemView;
            iconView = itemView.findViewById(R.id.lxfm_rv_icon);
            thumbView = itemView.findViewById(R.id.lxfm_rv_thumb);
            badgeView = itemView.findViewById(R.id.lxfm_rv_badge);
            nameView = itemView.findViewById(R.id.lxfm_rv_name);
            subtitleView = itemView.findViewById(R.id.lxfm_rv_subtitle);
            durationView = itemView.findViewById(R.id.lxfm_rv_duration);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the row is being removed or the data is awaiting layout. Such
            // clicks are ignored.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) ItemClickHandler.handleItemClick(adapter, pos, this);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            // The long click counts as handled only when select returns true.
            return pos != RecyclerView.NO_POSITION && ItemClickHandler.select(adapter, pos, this);
        }
    }
}
