package app.filebrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.InstafbAppSettingsActivityQw;
import brivelin.app.lee.R;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;
import brivelin.app.lee.fileqwert.FileqwertFolderActivitySearchQw;
import brivelin.app.lee.fileqwert.SelectionUtils;

/**
 * Folder picker (copy to / move to, and the app settings' "Save to:") and the name dialog that
 * creates or renames a folder or file.
 */
public class FileFolderDialog {

    /** Folder order of the picker, pref "dir_order_key": 0 date, 1 name, 2 size. */
    public static int sortOrder = -1;

    public final Context context;
    /** Folders left out of the listing: the ones being copied or moved. */
    public final ArrayList<File> excluded;
    /**
     * The sort button does nothing while this is null.
     */
    public StorageAdapter adapter;
    public RecyclerView recycler;
    public TextView pathView;
    public ScrollTouchListener scroller;
    /**
     * True when the picker serves the settings screen, where the chosen folder is only saved.
     */
    public boolean fromSettings;

    /**
     * excluded may be null, which excludes nothing.
     */
    public FileFolderDialog(Context context, ArrayList<File> excluded) {
        this.context = context;
        this.excluded = excluded;
    }

    /**
     * Reads the tag, not the shown text. Up, new folder and confirm all treat a null tag as no
     * folder opened.
     */
    public String getCurrentPath() {
        return (String) pathView.getTag();
    }

    /** Readable sub-folders of path (hidden ones only when shown), without the excluded ones, sorted. */
    public static ArrayList<File> listSubfolders(String path, ArrayList<File> excluded, int order) {
        ArrayList<File> result = new ArrayList<>();
        // listFiles returns null for an unreadable path or a non-folder, which yields an empty
        // list.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                // A hidden folder is one whose name starts with a dot. Such folders are listed
                // only when showHidden is not 0.
                if (child.isDirectory() && child.canRead()
                        && (FileqwertFolderActivityQw.showHidden != 0 || !child.getName().startsWith("."))
                        && (excluded == null || !excluded.contains(child))) {
                    result.add(child);
                }
            }
        }
        // An order outside 0 to 2, such as the initial -1, leaves the listing unsorted.
        Collections.sort(result, new FileComparator(order));
        return result;
    }

    /** action "copy" or "move" picks a target for the selection; null picks the download folder. */
    public void showStorageDialog(String startPath, final String action, String title) {
        fromSettings = action == null;
        View body = LayoutInflater.from(context).inflate(R.layout.fileqwert_folder_dia_qw, null);
        pathView = body.findViewById(R.id.lxfm_fdia_path);
        pathView.setText(startPath);
        recycler = body.findViewById(R.id.lxfm_fdia_rv);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        body.findViewById(R.id.lxfm_fdia_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) return;
                final PopupMenu popup = new PopupMenu(context, v);
                popup.getMenuInflater().inflate(R.menu.fileqwert_sort_activity_qw, popup.getMenu());
                // Any order other than 1 or 2, including the initial -1, checks the first item.
                // The menu must list date, name and size in that order.
                popup.getMenu().getItem(sortOrder == 1 || sortOrder == 2 ? sortOrder : 0).setChecked(true);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The clicked item's index becomes the order key, so the menu must hold at
                        // least three items.
                        for (int i = 0; i < 3; i++) {
                            if (popup.getMenu().getItem(i) == item) sortOrder = i;
                        }
                        // The order lives in a static field, so later pickers in the same process
                        // start with it.
                        DirectoryLoader.loadDirectory(FileFolderDialog.this, null, getCurrentPath(), sortOrder);
                        return true;
                    }
                });
                popup.show();
            }
        });
        body.findViewById(R.id.lxfm_fdia_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = getCurrentPath();
                // The storage roots list is not a real folder, so nothing can be created there.
                if (path == null || path.equals(FileqwertFolderActivityQw.rootPath)) {
                    FileqwertFolderActivityQw.showUnsupportedAlert(context);
                    return;
                }
                // Outside the browser, act is null, so the name dialog uses plain File calls and
                // never asks for a tree grant.
                showCreateFolderDialog(context instanceof FileqwertFolderActivityQw
                        ? (FileqwertFolderActivityQw) context : null, FileFolderDialog.this, path, null);
            }
        });
        // The buttons get null listeners here and real ones in onShow, because a builder listener
        // always dismisses the dialog. This way the dialog stays open when confirm fails, and Up
        // never closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(body)
                .setPositiveButton(action == null ? "Select" : "Paste here", null)
                .setNeutralButton("Up", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirm(action)) dialog.dismiss();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goUp();
                    }
                });
            }
        });
        dialog.show();
        // The first listing loads in the background after the dialog is shown. The thread pool
        // lets it run beside other AsyncTasks.
        new FileListLoadTask(this, startPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** One level up; from a volume's top to the storage roots, as the browser's back does. */
    public void goUp() {
        String path = getCurrentPath();
        // At the roots list, or with no folder opened, Up does nothing.
        if (path == null || path.equals(FileqwertFolderActivityQw.rootPath)) return;
        String parent = new File(path).getParent();
        // The filesystem root has no parent.
        if (parent == null) return;
        // A parent that is one of storageRoots is replaced by the roots list.
        for (String root : FileqwertFolderActivityQw.storageRoots) {
            if (parent.equals(root)) {
                parent = FileqwertFolderActivityQw.rootPath;
                break;
            }
        }
        DirectoryLoader.loadDirectory(this, parent, path, -1);
    }

    public boolean confirm(String action) {
        String path = getCurrentPath();
        if (path == null || path.equals(FileqwertFolderActivityQw.rootPath)) {
            FileUtils.showAlert(context, "Alert", "Please open a folder first.");
            return false;
        }
        // From settings, the folder is saved under "sp_save_loc" without any write check, and row
        // 2 of the settings list is updated. context must then be the settings activity, or the
        // cast throws.
        if (fromSettings) {
            DialogHelper.stringPreference(context, "sp_save_loc", path);
            ((InstafbAppSettingsActivityQw) context).adapter.updateItemText(path, 2);
            return true;
        }
        // For copy and move, context must be the browser activity, or this cast throws.
        FileqwertFolderActivityQw activity = (FileqwertFolderActivityQw) context;
        Uri uri = null;
        // Write access as the paste bar gets it: a plain path, or the SD card's tree grant.
        if (!SafPermissions.isWritable(path)) {
            uri = SafPermissions.resolveSafUri(activity, path, false, false);
            if (uri == null) return false;
        }
        FileOperations.transfer(new File(path), activity.fileAdapter, action,
                FileqwertFolderActivityQw.copyMoveAsk, uri);
        return true;
    }

    /** Name dialog: creates a folder in parentPath, or renames rename's file in its own folder. */
    public static void showCreateFolderDialog(final FileqwertFolderActivityQw act, final FileFolderDialog chooser,
                                              final String parentPath, final FileInfo rename) {
        final Context ctx = act != null ? act : chooser.context;
        View body = LayoutInflater.from(ctx).inflate(R.layout.fileqwert_name_dia_qw, null);
        final EditText input = body.findViewById(R.id.lxfm_name_input);
        // A rename starts from the current name.
        if (rename != null) input.setText(rename.file.getName());
        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(rename == null ? "New folder" : "Rename")
                .setView(body)
                .setPositiveButton(rename == null ? "Create" : "Rename", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only empty names and names with a slash are refused, because a slash
                        // would point into another folder.
                        String name = input.getText().toString().trim();
                        if (name.isEmpty() || name.contains("/")) {
                            input.setError("Invalid name");
                            return;
                        }
                        // A rename always stays in the file's own folder, and parentPath is not
                        // used then.
                        File parent = rename != null ? rename.file.getParentFile() : new File(parentPath);
                        File target = new File(parent, name);
                        // Renaming to the unchanged name also ends here, since the file itself
                        // exists.
                        if (target.exists()) {
                            input.setError("A file with this name already exists");
                            return;
                        }
                        boolean done;
                        // With act null, the plain File call is used even where the path is not
                        // writable.
                        if (act == null || SafPermissions.isWritable(parent.getPath())) {
                            // renameTo and mkdir report failure by returning false, and mkdir
                            // creates no missing parents.
                            done = rename != null ? rename.file.renameTo(target) : target.mkdir();
                        } else {
                            Uri tree = SafPermissions.resolveSafUri(act, parent.getPath(), false, false);
                            // Without a tree grant, the dialog stays open and no alert is shown.
                            if (tree == null) return;
                            try {
                                // Both document uris are built from the tree grant. A null result
                                // counts as failure, as does any exception.
                                done = rename != null
                                        ? DocumentsContract.renameDocument(ctx.getContentResolver(),
                                        SafFileOps.toDocumentUri(tree, rename.file), name) != null
                                        : DocumentsContract.createDocument(ctx.getContentResolver(),
                                        SafFileOps.toDocumentUri(tree, parent),
                                        DocumentsContract.Document.MIME_TYPE_DIR, name) != null;
                            } catch (Exception e) {
                                done = false;
                            }
                        }
                        if (!done) {
                            FileUtils.showAlert(ctx, "Error", rename != null ? "Could not rename." : "Could not create the folder.");
                            return;
                        }
                        dialog.dismiss();
                        if (chooser != null) {
                            // In the picker, only the listing is reloaded.
                            DirectoryLoader.loadDirectory(chooser, chooser.getCurrentPath(), null, -1);
                        } else if (rename != null) {
                            // The old path is taken before file changes, because it is the key
                            // stored in searchFilters.
                            String oldPath = rename.file.getAbsolutePath();
                            rename.file = target;
                            rename.name = target.getName();
                            if (act instanceof FileqwertFolderActivitySearchQw
                                    && ((FileqwertFolderActivitySearchQw) act).searchFilters != null) {
                                ((FileqwertFolderActivitySearchQw) act).searchFilters.put(oldPath, target.getAbsolutePath());
                            }
                            // The item is updated in place, so its position is unchanged. A
                            // position of -1 means it is no longer listed.
                            int pos = act.fileAdapter.items.indexOf(rename);
                            if (pos != -1) act.fileAdapter.refreshItemAt(pos);
                            if (act.fileAdapter.actionMode != null) act.fileAdapter.actionMode.finish();
                            new MediaScanTask(target, ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (parentPath.equals(act.getCurrentPath())) {
                            // Folders come first in the list, so the new one goes to the top.
                            act.fileAdapter.insertItem(FileUtils.newFileItem(act, target), 0, null);
                            act.fileAdapter.markPosition(0);
                            act.fileList.scrollToPosition(0);
                            if (act.infoLabel != null) act.infoLabel.setVisibility(View.GONE);
                            SelectionUtils.updateCountLabel(act.fileAdapter);
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
