/*
 * Runs a folder-browsing screen. onCreate caches layout sizes and preferences in static fields,
 * which other instances also read. It then picks a list or grid layout manager and starts
 * FolderLoadTask on the thread pool for the start path or a restored path. The folder on screen is
 * the String tag of breadcrumbScroll, and the menu and click handlers read it through
 * getCurrentPath, refusing most actions at rootPath. Copy and cut keep the selection in
 * fileAdapter.pendingItems until paste hands it to FileOperations.transfer or cancel drops it.
 * Results come back through onActivityResult: request 10 from the search screen, and request 42
 * carrying a storage-access tree URI.
 */
package brivelin.app.lee.fileqwert;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.ads.AdManager;
import app.filebrowser.FileFolderDialog;
import app.filebrowser.FileListUtils;
import app.filebrowser.FileOperations;
import app.filebrowser.FileSyncTask;
import app.filebrowser.FileUtils;
import app.filebrowser.FolderLoader;
import app.filebrowser.SafPermissions;
import app.filebrowser.ScrollTouchListener;
import app.filebrowser.SortMenuListener;
import com.bumptech.glide.Glide;
import brivelin.app.lee.R;

public class FileqwertFolderActivityQw extends AppCompatActivity {

    // ── Static state ────────────────────────────────────────────────

    public static boolean initialized;
    public static int counter;
    /**
     * Path of the top-level storage listing. onResume does not refresh it, onBackPressed stops
     * there, and the folder actions in the menu and paste bar refuse to run on it.
     */
    public static String rootPath;
    public static String sdcardPath = "/sdcard";

    /**
     * These settings use -1 to mean "not yet read". The first onCreate in the process fills each
     * one from preferences or a default, and later activities reuse the cached value.
     */
    public static int sortOrder = -1;
    public static int rvLayout = -1;
    public static int copyMoveAction = -1;
    public static int copyMoveAsk = -1;
    public static int mediaAutoScan = -1;
    public static int showHidden = -1;
    public static boolean durationsLoaded;
    /**
     * Compared in onBackPressed: a parent folder equal to one of these sends the user to rootPath
     * instead.
     */
    public static String[] storageRoots = new String[0];

    public static HashMap<String, String> savedDurations = new HashMap<>();
    /**
     * Hand-off table for the search screen. The search menu item stores folderState.searchResults
     * under a random double and puts only that key in the intent. The search subclass looks the
     * list up and removes it.
     */
    public static HashMap<Double, Object> searchTokens = new HashMap<>();

    // Layout dimensions (set once in onCreate)
    public static int gridWidth = -1;
    /**
     * Like gridWidth above, these pixel sizes stay -1 until the first onCreate reads them from
     * dimension resources, and are then shared by all instances.
     */
    public static int margin = -1;
    public static int cellWidth = -1;
    public static int cellHeight = -1;
    /**
     * Set by updateScaledSize from screen density and layoutMode; stays 0 until that first runs.
     */
    public static int scaledSize = 0;

    // ── Instance fields ─────────────────────────────────────────────

    public String startPath;
    /**
     * Filled from the search screen's result under request code 10.
     */
    public String searchQuery;
    /**
     * Folder the user tapped in search. onResume loads it once and clears it.
     */
    public String searchClickPath;

    /**
     * The value of showHidden seen at the last onCreate or onResume, used to detect when the
     * shared setting has changed.
     */
    public int lastShowHidden = 0;
    public int currentSort = -1;
    public int layoutMode = -1;
    /**
     * When false, onCreate skips attaching ScrollTouchListener. The search subclass clears it
     * before calling super.onCreate.
     */
    public boolean autoLoad = true;

    public FileAdapter fileAdapter;
    /**
     * Null for the plain browser. The search subclass creates it before super.onCreate, so
     * onCreate, onResume and the menu read its flags and file lists.
     */
    public FolderState folderState;
    public Menu optionsMenu;
    public com.google.android.gms.ads.AdView adView;
    public ScrollTouchListener scrollListener;

    // ── Views ───────────────────────────────────────────────────────

    public CoordinatorLayout rootLayout;
    public RecyclerView fileList;
    public HorizontalScrollView breadcrumbScroll;
    public TextView infoLabel;
    public TextView warningText;
    public ProgressBar loadProgress;

    // Paste/copy/move bar
    public LinearLayout pasteBar;
    public LinearLayout copyButton;
    public LinearLayout cutButton;
    public LinearLayout selectAllButton;
    public LinearLayout pasteButton;
    public LinearLayout newFolderButton;
    public LinearLayout cancelButton;

    /**
     * Holds fileAdapter.reloadCount taken at the moment of a cut, and -1 when the pending
     * operation is a copy. Cancel restores the removed items only if the listing has not reloaded
     * since then.
     */
    public int cutSource = -1;

    // ── Lifecycle ───────────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because initialized is static, this runs once per process, not once per activity.
        if (!initialized) {
            initialized = true;
            Glide.get(this).trimMemory(3);
        }
        FileUtils.getStorageRoots(this);

        Intent intent = getIntent();
        // The first folder to open, and also the home button's target. A path saved in the
        // instance state overrides it below.
        startPath = intent.getStringExtra("dir_path");
        setContentView(R.layout.fileqwert_activity_qw);

        // The ad view exists only when AdManager has an instance, which is why every lifecycle
        // method checks adView for null.
        if (AdManager.instance != null) {
            adView = new com.google.android.gms.ads.AdView(this);
            adView.setTag("adaptive");
            AdManager.showAds(this, adView, false);
        }

        // infoLabel stays null unless the caller set intent_label_info.
        if (intent.getBooleanExtra("intent_label_info", false)) {
            infoLabel = findViewById(R.id.lxfm_act_info);
        }
        warningText = findViewById(R.id.lxfm_fol_act_warning);

        if (FileqwertFolderActivityQw.margin == -1) {
            FileqwertFolderActivityQw.margin = getResources()
                    .getDimensionPixelSize(R.dimen.lxfm_margin);
        }
        if (FileqwertFolderActivityQw.gridWidth == -1) {
            FileqwertFolderActivityQw.gridWidth = getResources()
                    .getDimensionPixelSize(R.dimen.lxfm_rv_grid_width);
        }
        if (FileqwertFolderActivityQw.cellWidth == -1) {
            FileqwertFolderActivityQw.cellWidth = getResources()
                    .getDimensionPixelSize(R.dimen.lxfm_rv_cwidth);
        }
        if (FileqwertFolderActivityQw.cellHeight == -1) {
            FileqwertFolderActivityQw.cellHeight = getResources()
                    .getDimensionPixelSize(R.dimen.lxfm_rv_cheight);
        }

        rootLayout = findViewById(R.id.lxfm_fol_act_main_layout);
        loadProgress = findViewById(R.id.lxfm_fol_act_load);
        breadcrumbScroll = findViewById(R.id.lxfm_fol_act_sto_sv);
        fileList = findViewById(R.id.lxfm_folder_activity_rv);
        pasteBar = findViewById(R.id.lxfm_cp_cont);
        copyButton = findViewById(R.id.lxfm_cp_copy);
        cutButton = findViewById(R.id.lxfm_cp_cut);
        selectAllButton = findViewById(R.id.lxfm_cp_select_all);
        pasteButton = findViewById(R.id.lxfm_cp_paste);
        newFolderButton = findViewById(R.id.lxfm_cp_new_folder);
        cancelButton = findViewById(R.id.lxfm_cp_cancel);

        ImageButton homeButton = findViewById(R.id.lxfm_fol_act_home_btn);
        // The home button is hidden only when folderState asks for it. The neighbouring action
        // icon then gets a left margin of margin pixels.
        if (folderState != null && folderState.hideHomeButton) {
            homeButton.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) ((ImageView) findViewById(R.id.lxfm_fol_act_action_this))
                    .getLayoutParams()).leftMargin = margin;
        }

        Toolbar toolbar = findViewById(R.id.lxfm_folder_activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Files");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The scroll helper is wired to the list and its scroller container only when autoLoad is
        // true.
        if (autoLoad) {
            LinearLayout rvScroller = findViewById(R.id.lxfm_fol_act_rv_scroller);
            scrollListener = new ScrollTouchListener(fileList, rvScroller);
            rvScroller.setOnTouchListener(scrollListener);
        }

        // Load persisted preferences
        if (sortOrder == -1) {
            // Example: with no stored file_order_key the read gives -1, so sortOrder becomes 0.
            // The other settings below follow the same fallback pattern with their own defaults.
            sortOrder = FileUtils.intPref(this, "file_order_key", -1);
            if (sortOrder == -1) sortOrder = 0;
        }
        currentSort = sortOrder;

        if (copyMoveAction == -1) {
            copyMoveAction = FileUtils.intPref(this, "copy_move", -1);
            if (copyMoveAction == -1) copyMoveAction = 10;
        }
        if (copyMoveAsk == -1) {
            copyMoveAsk = FileUtils.intPref(this, "copy_move_ask", -1);
            if (copyMoveAsk == -1) copyMoveAsk = 1;
        }
        if (mediaAutoScan == -1) {
            mediaAutoScan = FileUtils.intPref(this, "sp_media_auto", -1);
            if (mediaAutoScan == -1) mediaAutoScan = 1;
        }
        if (showHidden == -1) {
            showHidden = FileUtils.intPref(this, "show_hidden_key", -1);
            if (showHidden == -1) showHidden = 0;
        }
        // This baseline is what onResume compares against to notice a change to showHidden.
        lastShowHidden = showHidden;

        if (rvLayout == -1) {
            rvLayout = FileUtils.intPref(this, "rv_layout", -1);
            if (rvLayout == -1) rvLayout = 1;
        }
        layoutMode = rvLayout;
        // Search results always use the list layout, whatever layout was saved.
        if (this instanceof FileqwertFolderActivitySearchQw) layoutMode = 1;

        // This must run after layoutMode is settled, because the size ratio depends on it.
        updateScaledSize();

        LinearLayoutManager lm;
        if (layoutMode == 1) {
            lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        } else {
            // The grid's column count comes from SelectionUtils, using the cached gridWidth.
            lm = new GridLayoutManager(this, SelectionUtils.calculateColumnCount(
                    this, FileqwertFolderActivityQw.gridWidth));
        }
        fileList.setLayoutManager(lm);

        String initialPath = startPath;
        // After the activity is recreated, the saved folder replaces the intent's start path.
        if (savedInstanceState != null) {
            String restoredPath = savedInstanceState.getString("saved_instance_path");
            if (restoredPath != null) initialPath = restoredPath;
        }

        ArrayList<File> initialFiles = folderState != null ? folderState.initialFiles : null;
        // Runs on the shared thread pool instead of the serial executor, so it does not queue
        // behind other AsyncTasks.
        new FolderLoadTask(this, initialPath, initialFiles)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();

        String currentPath = getCurrentPath();
        // No folder is shown yet, so the breadcrumb tag is unset and there is nothing to refresh.
        if (currentPath == null) return;
        if (layoutMode != -1) updateScaledSize();
        // The storage-root listing is never refreshed on resume.
        if (currentPath.equals(rootPath)) return;

        boolean needsReload = false;
        // showHidden is static, so another screen may have changed it while this one was paused.
        // The change forces a reload of the current folder, but only when folderState is null.
        if (lastShowHidden != showHidden) {
            lastShowHidden = showHidden;
            if (folderState == null) needsReload = true;
        }

        // Exactly one refresh runs: a reload after a hidden-files change, a jump to the folder
        // picked in search, or else a background FileSyncTask with the progress bar shown.
        if (needsReload) {
            FolderLoader.loadFolder(fileAdapter, currentPath, currentPath, false, null);
        } else if (searchClickPath != null) {
            String target = searchClickPath;
            // Cleared before loading so that a later resume does not navigate again.
            searchClickPath = null;
            FolderLoader.loadFolder(fileAdapter, target, currentPath, false, null);
        } else {
            loadProgress.setVisibility(View.VISIBLE);
            new FileSyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the scroll helper's state, as the layout toggles also do before the list changes
        // shape.
        if (scrollListener != null) scrollListener.reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only paths starting with "/" are saved. For any other tag nothing is stored, and
        // onCreate falls back to the intent's start path.
        if (getAbsoluteCurrentPath() != null) {
            outState.putString("saved_instance_path", getCurrentPath());
        }
        super.onSaveInstanceState(outState);
    }

    // ── Options menu ────────────────────────────────────────────────

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fileqwert_activity_qw, menu);
        optionsMenu = menu;
        // Hides the item for the layout already in use, so only the switch to the other layout
        // shows. The toggle handlers then swap the two items' visibility.
        MenuItem toggleItem = menu.findItem(
                layoutMode == 1 ? R.id.lxfm_fol_act_menu_list : R.id.lxfm_fol_act_menu_grid);
        toggleItem.setVisible(false);
        if (folderState != null && folderState.hideNewFolder) {
            menu.findItem(R.id.lxfm_fol_act_menu_cnew).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String currentPath = getCurrentPath();
        int id = item.getItemId();

        // The up arrow closes this screen; it does not go to the parent folder.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        switch (id) {
            case R.id.lxfm_fol_act_menu_sort: {
                // Each folder action returns false when no folder is loaded yet, and shows an
                // alert and returns false at rootPath.
                if (currentPath == null) return false;
                if (currentPath.equals(rootPath)) {
                    showUnsupportedAlert(this);
                    return false;
                }
                View anchor = findViewById(R.id.lxfm_fol_act_menu_settings);
                PopupMenu popup = new PopupMenu(this, anchor);
                new SupportMenuInflater(this).inflate(R.menu.fileqwert_sort_activity_qw, popup.getMenu());
                int checkedIndex;
                // Maps the sort setting to the popup row to check: 1 and 2 map to themselves, and
                // any other value maps to row 0.
                switch (currentSort) {
                    case 1: checkedIndex = 1; break;
                    case 2: checkedIndex = 2; break;
                    default: checkedIndex = 0; break;
                }
                popup.getMenu().getItem(checkedIndex).setChecked(true);
                popup.setOnMenuItemClickListener(new SortMenuListener(this, currentPath));
                popup.show();
                return true;
            }
            case R.id.lxfm_fol_act_menu_select_all: {
                if (currentPath == null) return false;
                if (currentPath.equals(rootPath)) {
                    showUnsupportedAlert(this);
                    return false;
                }
                SelectionUtils.selectAll(fileAdapter);
                return true;
            }
            case R.id.lxfm_fol_act_menu_search: {
                if (currentPath == null) return false;
                if (currentPath.equals(rootPath)) {
                    showUnsupportedAlert(this);
                    return false;
                }
                Intent searchIntent = new Intent(this, FileqwertFolderActivitySearchQw.class);
                searchIntent.putExtra("dir_path", currentPath);
                searchIntent.putExtra("search_data", "random string");
                // When search results exist, only a random double key goes into the intent. The
                // list itself travels through the static searchTokens map.
                if (folderState != null && folderState.searchResults != null) {
                    double token = Math.random();
                    searchTokens.put(token, folderState.searchResults);
                    searchIntent.putExtra("array_db_token", token);
                }
                // Request code 10 is matched in onActivityResult, which reads search_data and
                // search_click from the result.
                startActivityForResult(searchIntent, 10);
                return true;
            }
            case R.id.lxfm_fol_act_menu_list: {
                if (currentPath == null) return false;
                if (currentPath.equals(rootPath)) {
                    showUnsupportedAlert(this);
                    return false;
                }
                // Order matters here. The old manager's scroll state is saved before the manager
                // is replaced, then restored into the new one after the adapter rebinds, so the
                // position is kept.
                item.setVisible(false);
                optionsMenu.findItem(R.id.lxfm_fol_act_menu_grid).setVisible(true);
                if (scrollListener != null) scrollListener.reset();
                Parcelable scrollPos = fileList.getLayoutManager().onSaveInstanceState();
                layoutMode = 1;
                updateScaledSize();
                LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                fileList.setLayoutManager(llm);
                // Rebinds every item so the views reflect the new layoutMode and scaledSize.
                fileAdapter.notifyDataSetChanged();
                llm.onRestoreInstanceState(scrollPos);
                // Updating the static rvLayout makes activities created later in this process
                // start in list mode.
                rvLayout = 1;
                FileUtils.intPref(this, "rv_layout", 1);
                return true;
            }
            case R.id.lxfm_fol_act_menu_grid: {
                if (currentPath == null) return false;
                if (currentPath.equals(rootPath)) {
                    showUnsupportedAlert(this);
                    return false;
                }
                item.setVisible(false);
                optionsMenu.findItem(R.id.lxfm_fol_act_menu_list).setVisible(true);
                if (scrollListener != null) scrollListener.reset();
                Parcelable scrollPos = fileList.getLayoutManager().onSaveInstanceState();
                // Same steps as the list toggle, but with a GridLayoutManager whose column count
                // is recomputed from gridWidth.
                layoutMode = 2;
                updateScaledSize();
                GridLayoutManager glm = new GridLayoutManager(this,
                        SelectionUtils.calculateColumnCount(this, FileqwertFolderActivityQw.gridWidth));
                fileList.setLayoutManager(glm);
                fileAdapter.notifyDataSetChanged();
                glm.onRestoreInstanceState(scrollPos);
                rvLayout = 2;
                FileUtils.intPref(this, "rv_layout", 2);
                return true;
            }
            case R.id.lxfm_fol_act_menu_cnew: {
                if (currentPath == null) return false;
                if (currentPath.equals(rootPath)) {
                    showUnsupportedAlert(this);
                    return false;
                }
                // A new folder needs a path that exists on the file system. Otherwise an alert is
                // shown and the item still counts as handled.
                if (!new File(currentPath).exists()) {
                    FileUtils.showAlert(this, null, "You can't create folder in this directory");
                    return true;
                }
                FileFolderDialog.showCreateFolderDialog(this, null, currentPath, null);
                return true;
            }
            case R.id.lxfm_fol_act_menu_settings:
                startActivity(new Intent(this, FileqwertFolderActivitySettingsQw.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ── Click handlers ──────────────────────────────────────────────

    public void cp_click(View v) {
        // Shared click handler for the paste-bar buttons, dispatched by view id. Cut and copy hide
        // copy, cut and select-all and show paste, new folder and cancel. Paste and cancel hide
        // the whole bar.
        String currentPath = getCurrentPath();
        if (currentPath.equals(rootPath)) return;

        Uri safUri = null;

        switch (v.getId()) {
            case R.id.lxfm_cp_cut:
            case R.id.lxfm_cp_copy: {
                // Cutting needs write access to the current folder
                if (v.getId() == R.id.lxfm_cp_cut) {
                    // On Lollipop and later, if the folder is not writable and has no
                    // storage-access URI, the cut stops here before the bar changes. Below
                    // Lollipop the cut goes ahead.
                    if (!SafPermissions.isWritable(currentPath)
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && SafPermissions.resolveSafUri(this, currentPath, false, false) == null) {
                        break;
                    }
                    // Example: cutting while reloadCount is 3 sets cutSource to 3. Cancelling
                    // before any reload finds 3 == 3 and restores the items. Once a navigation
                    // raises the count to 4, they stay removed.
                    cutSource = fileAdapter.reloadCount;
                }
                copyButton.setVisibility(View.GONE);
                cutButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.GONE);
                pasteButton.setVisibility(View.VISIBLE);
                newFolderButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);

                // Save selected items
                fileAdapter.pendingItems = FileTransferHelper.filterSelected(
                        fileAdapter, null, -1);

                // For cut, remove items from view immediately
                if (cutSource != -1) {
                    // The scroll state is captured before the removal. If the cut empties the
                    // listing, it is stored under this path in scrollStates.
                    Parcelable scrollPos = fileList.getLayoutManager().onSaveInstanceState();
                    FileListUtils.removeItems(fileAdapter, fileAdapter.pendingItems);
                    SelectionUtils.updateCountLabel(fileAdapter);
                    if (fileAdapter.itemCount == 0) {
                        fileAdapter.scrollStates.put(getCurrentPath(), scrollPos);
                    }
                }
                // Ends selection mode once the selected items are stashed in pendingItems.
                if (fileAdapter.actionMode != null) {
                    fileAdapter.actionMode.finish();
                }
                break;
            }
            case R.id.lxfm_cp_paste:
            case R.id.lxfm_cp_cancel: {
                if (v.getId() == R.id.lxfm_cp_paste) {
                    // Pasting into an unwritable folder on Lollipop and later needs a
                    // storage-access URI. Without one nothing happens and the bar stays visible.
                    if (!SafPermissions.isWritable(currentPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        safUri = SafPermissions.resolveSafUri(this, currentPath, false, false);
                        if (safUri == null) break;
                    }
                    // A cutSource other than -1 makes this a move; otherwise it is a copy.
                    // copyMoveAsk is passed along as it is.
                    FileOperations.transfer(new File(currentPath), fileAdapter,
                            cutSource != -1 ? "cp_move" : "cp_copy", copyMoveAsk, safUri);
                } else {
                    if (cutSource == fileAdapter.reloadCount) {
                        FileListUtils.restoreItems(fileAdapter, fileAdapter.pendingItems);
                        SelectionUtils.updateCountLabel(fileAdapter);
                    }
                    // Cancel drops the pending items whether or not they were restored.
                    fileAdapter.pendingItems = null;
                }
                pasteBar.setVisibility(View.GONE);
                break;
            }
            case R.id.lxfm_cp_select_all: {
                SelectionUtils.selectAll(fileAdapter);
                break;
            }
            case R.id.lxfm_cp_new_folder: {
                FileFolderDialog.showCreateFolderDialog(this, null, currentPath, null);
                break;
            }
            default:
                break;
        }
    }

    // Shows the warning banner if in an Android/data directory
    public void updateWarningVisibility() {
        // The search screen never shows this banner.
        if (this instanceof FileqwertFolderActivitySearchQw) return;
        String path = getAbsoluteCurrentPath();
        if (path == null) return;
        // Case-insensitive match for any path with at least one character before /Android/data/
        // followed by this app's package prefix, for example
        // /storage/emulated/0/Android/data/brivelin.app.lee/files.
        if (path.matches("(?i).+/Android/data/brivelin.app.lee.*")) {
            warningText.setVisibility(View.VISIBLE);
        } else {
            warningText.setVisibility(View.GONE);
        }
    }

    // ── Path helpers ────────────────────────────────────────────────

    /** Returns the path stored in the breadcrumb view's tag, or null. */
    public String getCurrentPath() {
        return breadcrumbScroll != null ? (String) breadcrumbScroll.getTag() : null;
    }

    public String getAbsoluteCurrentPath() {
        // Returns the current path only when it starts with "/", otherwise null. Callers that need
        // a real file path use this to skip other tags.
        String path = getCurrentPath();
        return (path != null && path.startsWith("/")) ? path : null;
    }

    public void updateScaledSize() {
        // Example at 480 dpi: list mode gives (int) (50 × 480 × 0.7) = 16800, and grid mode gives
        // 50 × 480 × 0.5 = 12000.
        double ratio = (layoutMode == 1) ? 0.7 : 0.5;
        int dpi = getResources().getDisplayMetrics().densityDpi;
        scaledSize = (int) (50 * dpi * ratio);
    }

    // ── Navigation overrides ────────────────────────────────────────

    @Override
    public void onBackPressed() {
        boolean handled = false;
        String currentPath = getCurrentPath();
        // Climbs one folder per back press. At rootPath, or when the path has no parent, the
        // default back action runs instead.
        if (currentPath != null && !currentPath.equals(rootPath)) {
            String parentPath = new File(currentPath).getParent();
            if (parentPath != null) {
                // Example: if storageRoots holds /storage/X, backing out of /storage/X/Music finds
                // the parent equals a root and loads rootPath.
                for (String root : storageRoots) {
                    if (parentPath.equals(root)) {
                        parentPath = rootPath;
                        break;
                    }
                }
                FolderLoader.loadFolder(fileAdapter, parentPath, currentPath, false, null);
                handled = true;
            }
        }
        if (!handled) super.onBackPressed();
    }

    public void storage_home(View v) {
        String currentPath = getCurrentPath();
        if (currentPath == null) return;
        // Returns to the folder this screen opened with. Like the other loadFolder calls, it
        // passes the current path as the second argument.
        FolderLoader.loadFolder(fileAdapter, startPath, currentPath, false, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                searchQuery = data.getStringExtra("search_data");
                searchClickPath = data.getStringExtra("search_click");
            } else if (requestCode == 42) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    String docId = DocumentsContract.getTreeDocumentId(treeUri);
                    // A tree document id ending in ":" is treated as a whole-volume root. Choosing
                    // any subfolder is rejected with an alert.
                    if (docId.endsWith(":")) {
                        // Selected root directory
                        for (String key : SafPermissions.safRoots) {
                            // Each key is lowercased and trimmed before hashing, so the match with
                            // pendingKeyHash ignores case and surrounding spaces.
                            key = key.toLowerCase().trim();
                            int hash = key.hashCode();
                            if (hash == SafPermissions.pendingKeyHash) {
                                // Keeps only the read and write grant bits, the only flags
                                // takePersistableUriPermission accepts.
                                int flags = data.getFlags()
                                        & (Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                getContentResolver().takePersistableUriPermission(treeUri, flags);
                                // The tree URI string is saved under "saf_key" plus the matched
                                // hash, so it can be looked up by the same key.
                                FileUtils.stringPref(this,
                                        "saf_key" + hash, treeUri.toString());
                                break;
                            }
                        }
                    } else {
                        FileUtils.showAlert(this, "Error", "Please select the root directory.");
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void showUnsupportedAlert(Context ctx) {
        FileUtils.showAlert(ctx, "Alert", "This operation is not supported on the current directory.");
    }

    // ── FolderState ─────────────────────────────────────────────────

    public static class FolderState {
        /**
         * Set by the search subclass before super.onCreate. onCreate reads hideHomeButton and
         * initialFiles, and the menu reads hideNewFolder and searchResults.
         */
        public boolean searchMode;
        public boolean hideNewFolder;
        public boolean hideHomeButton;
        public ArrayList<File> initialFiles;
        public ArrayList<File> searchResults;
    }
}
