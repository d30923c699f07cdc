/*
 * Backs the folder and storage picker list of FileFolderDialog. setFiles copies the given list,
 * clears the selection, and decides whether rows are shown as storage drives, at rootPath or with
 * no current path, or as plain folders. In the view holder a first tap only highlights a row, and
 * a tap on the already highlighted row opens it through DirectoryLoader. A long press does both at
 * once. lastPaths records the tapped entry for each directory, keyed by the directory's path.
 */
package app.filebrowser;

import android.graphics.Color;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageAdapter extends RecyclerView.Adapter {
    public FileFolderDialog host;
    public ArrayList<File> files;
    /**
     * Mirrors files.size() as of the last setFiles call; getItemCount returns this field.
     */
    public int itemCount = 0;
    public boolean showDriveIcons;
    /**
     * -1 means no row is highlighted.
     */
    public int selectedPosition = -1;
    public HashMap<String, Parcelable> scrollStates = new HashMap<>();
    public HashMap<String, String> lastPaths = new HashMap<>();
    public StorageAdapter(FileFolderDialog host, ArrayList<File> files) {
        this.host = host;
        setFiles(files);
    }

    public void setFiles(ArrayList<File> files) {
        if (host.scroller != null) {
            host.scroller.reset();
        }
        // Shallow copy, so later changes to the caller's list do not change the rows.
        this.files = new ArrayList<>(files);
        itemCount = this.files.size();
        selectedPosition = -1;
        // A null current path counts as the top level, the same as rootPath, and shows drive rows.
        String currentPath = host.getCurrentPath();
        if (currentPath == null) {
            showDriveIcons = true;
        } else {
            showDriveIcons = currentPath.equals(FileqwertFolderActivityQw.rootPath);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fileqwert_storage_rv_qw, parent, false);
        return new StorageViewHolder(view, host);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StorageViewHolder holder = (StorageViewHolder) viewHolder;
        File file = files.get(position);
        String name = file.getName();
        if (showDriveIcons) {
            String type = "";
            // Drive rows are labelled by position with the usable space. Example: position 0 reads
            // "Internal (Free …)" and position 2 reads "External2 (Free …)".
            if (position > 0) {
                type = "External" + position;
            } else type = "Internal";
            name = type + " (Free " + Formatter.formatFileSize(host.context, file.getUsableSpace()) + ")";
        }
        // Unselected rows get a transparent background.
        int bg = Color.TRANSPARENT;
        if (selectedPosition == position) {
            // Settings mode uses a fixed dark grey for the highlight; otherwise the color resource
            // is used.
            if (host.fromSettings) {
                bg = Color.parseColor("#333333");
            } else {
                bg = ContextCompat.getColor(host.context, R.color.lxfm_rv_select);
            }
        }
        holder.backgroundView.setBackgroundColor(bg);
        holder.titleView.setText(name);
        // Drive rows get the drive image on a transparent background; folder rows get the folder
        // background and no image.
        if (showDriveIcons) {
            holder.iconLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(host.context, R.drawable.lxfm_drive));
        } else {
            holder.iconLayout.setBackground(ContextCompat.getDrawable(host.context, R.drawable.lxfm_folder_bg));
            holder.iconView.setImageDrawable(null);
        }
    }

    public static class StorageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public View rootView;
        public TextView titleView;
        public View backgroundView;
        public RelativeLayout iconLayout;
        public ImageView iconView;
        public FileFolderDialog host;

        public StorageViewHolder(View itemView, FileFolderDialog host) {
            super(itemView);
            this.host = host;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.lxfm_sto_lv_title);
            backgroundView = itemView.findViewById(R.id.lxfm_sto_dia_lv_bg);
            iconLayout = itemView.findViewById(R.id.lxfm_sto_lv_ico);
            iconView = itemView.findViewById(R.id.lxfm_sto_lv_img);
        }

        @Override
        public void onClick(View v) {
            String path = host.getCurrentPath();
            int order = FileFolderDialog.sortOrder;
            int position = getAdapterPosition();
            // NO_POSITION is returned while the holder is not bound to a current row, so the tap
            // is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            File file = host.adapter.files.get(position);
            // If the entry no longer exists, the current directory is reloaded without a parent
            // path and nothing is selected.
            if (!file.exists()) {
                DirectoryLoader.loadDirectory(host, path, null, order);
                return;
            }
            String filePath = file.getPath();
            // Joins the file path and the row position with a literal separator string, stored
            // under the current directory's path.
            String storePath = filePath + "<|ph|>" + position;
            host.adapter.lastPaths.put(path, storePath);
            int previousPosition = host.adapter.selectedPosition;
            // A tap on a new row only moves the highlight; both the old and the new rows are
            // rebound so each redraws its background.
            if (position != previousPosition) {
                host.adapter.selectedPosition = position;
                host.adapter.notifyItemChanged(position);
                if (previousPosition != -1) host.adapter.notifyItemChanged(previousPosition);
            } else {
                String newPath = file.getAbsolutePath();
                // In settings mode the chosen location must pass SafPermissions.isWritable. If it
                // fails, the app's own folder under Android/data on the same root is used when it
                // exists; otherwise an alert is shown and nothing opens.
                if (host.fromSettings) {
                    if (!SafPermissions.isWritable(newPath)) {
                        // fall back to the app's own data folder on the same storage
                        String privatePath = null;
                        for (String root : SafPermissions.safRoots) {
                            if (newPath.startsWith(root)) {
                                String appDataPath = root + "/Android/data/" + "brivelin.app.lee";
                                File appDataDir = new File(appDataPath);
                                if (appDataDir.exists()) {
                                   privatePath = appDataPath;
                                }
                                // The search stops at the first matching root even when its app
                                // folder is missing.
                                break;
                            }
                        }
                        if (privatePath != null) {
                            newPath = privatePath;
                        } else {
                            FileUtils.showAlert(v.getContext(), "Error", "Sorry, you can't choose this location==" + newPath + SafPermissions.safRoots.length);
                            return;
                        }
                    }
                }
                // Opens the chosen folder and passes the directory being left as the previous
                // path.
                DirectoryLoader.loadDirectory(host, newPath, path, order);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return true;
            File file = host.adapter.files.get(position);
            if (!file.exists()) {
                DirectoryLoader.loadDirectory(host, host.getCurrentPath(), null, FileFolderDialog.sortOrder);
                return true;
            }
            // Setting the selection before calling onClick makes that tap see this row as already
            // highlighted, so it opens at once without a notify.
            host.adapter.selectedPosition = getAdapterPosition();
            onClick(v);
            return true;
        }
    }

}
