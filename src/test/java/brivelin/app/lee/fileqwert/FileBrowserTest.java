package brivelin.app.lee.fileqwert;

import static brivelin.app.lee.MainScreenTest.idle;
import static brivelin.app.lee.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.ads.AppRequestManager;
import app.download.DownloadQueue;
import app.filebrowser.DirectoryLoader;
import app.filebrowser.FileFolderDialog;
import app.filebrowser.FileInfo;
import app.filebrowser.FileUtils;
import app.filebrowser.StorageAdapter;
import app.filebrowser.ThumbCache;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.MainActivity;
import brivelin.app.lee.NewExoAct;
import brivelin.app.lee.R;
import brivelin.app.lee.StartApp;

/** File browser and image viewer (issue 6): each job from the folder screen the main menu opens, on files made here. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    Application app;
    File home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The browser keeps these settings in static fields that outlive each test; -1 makes the
        // next screen read them from preferences again instead of reusing a value an earlier test
        // left behind.
        FileqwertFolderActivityQw.sortOrder = -1;
        FileqwertFolderActivityQw.rvLayout = -1;
        FileqwertFolderActivityQw.copyMoveAction = -1;
        FileqwertFolderActivityQw.copyMoveAsk = -1;
        FileqwertFolderActivityQw.mediaAutoScan = -1;
        FileqwertFolderActivityQw.showHidden = -1;
        FileqwertFolderActivityQw.sdcardPath = "/sdcard";
        // A new folder name per test keeps files made by earlier tests out of the listings and
        // item counts asserted here.
        home = new File(Environment.getExternalStorageDirectory(), "Download" + System.nanoTime());
        home.mkdirs();
        // The browser's start folder comes from this preference through
        // MainActivity.getDownloadDir, so every test starts in its own empty home.
        DialogHelper.stringPreference(app, "sp_save_loc", home.getAbsolutePath());
    }

    // ── helpers ──

    File file(File dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        // Zero or less keeps the time of writing; the sort test passes explicit times so "newest
        // first" does not depend on write speed.
        if (modified > 0) f.setLastModified(modified);
        return f;
    }

    /** The folder screen as the main menu's "folder" item starts it. */
    ActivityController<FileqwertFolderActivityQw> browser() throws Exception {
        Intent i = new Intent(app, FileqwertFolderActivityQw.class);
        i.putExtra("dir_path", MainActivity.getDownloadDir(app));
        i.putExtra("intent_label_info", true);
        ActivityController<FileqwertFolderActivityQw> c = Robolectric.buildActivity(FileqwertFolderActivityQw.class, i).setup();
        FileqwertFolderActivityQw a = c.get();
        // Waits until the first listing has finished loading, not just until the screen exists;
        // assertions on names or counts before that would see an empty or partial list.
        waitFor(() -> a.fileAdapter != null && a.getCurrentPath() != null && a.loadProgress.getVisibility() == View.GONE);
        // Without a layout pass the RecyclerView has no view holders, so row() could not find any
        // row.
        layout(a);
        return c;
    }

    static void layout(FileqwertFolderActivityQw a) {
        // The 4000 px height leaves room for every row these tests create, so each row gets a
        // bound view holder and findViewHolderForAdapterPosition does not return null.
        a.fileList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        a.fileList.layout(0, 0, 1080, 4000);
    }

    static List<String> names(FileqwertFolderActivityQw a) {
        List<String> n = new ArrayList<>();
        for (FileInfo f : a.fileAdapter.items) n.add(f.name);
        return n;
    }

    static View row(FileqwertFolderActivityQw a, String name) {
        // Laid out again because the list may have changed since the last pass, and new rows have
        // no holders until then.
        layout(a);
        int pos = names(a).indexOf(name);
        assertTrue(name + " in " + names(a), pos != -1);
        RecyclerView.ViewHolder h = a.fileList.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + name, h);
        return h.itemView;
    }

    static void open(FileqwertFolderActivityQw a, String name) throws InterruptedException {
        String before = a.getCurrentPath();
        row(a, name).performClick();
        // Done only when the path has changed and the new folder has loaded; the old path is
        // captured first so a click that has not yet navigated is not taken as done.
        waitFor(() -> !before.equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickPopupItem(String title) {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = StartApp.find(pw.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their display text, so the title must equal the popup's label
            // exactly.
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    static void action(FileqwertFolderActivityQw a, int id) {
        // performIdentifierAction returns false when nothing handles the id, so a missing menu
        // item fails here rather than silently doing nothing.
        assertTrue(a.fileAdapter.actionMode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** The view of that id in the last shown dialog holding one, or null. */
    static View shown(int id) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Searched newest first and only among dialogs still showing, since dismissed dialogs stay
        // in ShadowDialog's list.
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i).isShowing() ? all.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ── 1. browse ──

    @Test
    public void browseFoldersListGridUpHomeAndRoots() throws Exception {
        ActivityController<FileqwertFolderActivityQw> c = browser();
        FileqwertFolderActivityQw a = c.get();
        assertEquals(home.getAbsolutePath(), a.getCurrentPath());
        assertEquals(View.VISIBLE, a.infoLabel.getVisibility());
        // An empty folder shows the singular "0 item"; two entries show "2 items".
        assertEquals("0 item", a.getSupportActionBar().getSubtitle().toString());

        file(home, "notes.txt", 10, 0);
        file(new File(home, "Movies"), "a.txt", 1, 0);
        new File(home, "Movies/Old").mkdirs();
        a.storage_home(null);
        waitFor(() -> a.fileAdapter.itemCount == 2 && a.loadProgress.getVisibility() == View.GONE);
        assertEquals(View.GONE, a.infoLabel.getVisibility());
        // "Movies" comes first although "notes.txt" was written earlier, because folders are
        // listed before files.
        assertEquals("folders first", List.of("Movies", "notes.txt"), names(a));
        assertEquals("2 items", a.getSupportActionBar().getSubtitle().toString());

        // A folder's size text is its entry count: Movies holds a.txt and Old, giving "2 items".
        assertEquals("2 items", a.fileAdapter.items.get(0).sizeText);
        open(a, "Movies");
        assertEquals(new File(home, "Movies").getAbsolutePath(), a.getCurrentPath());
        assertEquals(List.of("Old", "a.txt"), names(a));
        open(a, "Old");
        assertEquals(0, a.fileAdapter.itemCount);
        ViewGroup crumbs = (ViewGroup) a.breadcrumbScroll.getChildAt(0);
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            View v = crumbs.getChildAt(i);
            if (v instanceof TextView && "Movies".equals(((TextView) v).getText().toString())) v.performClick();
        }
        waitFor(() -> a.getCurrentPath().endsWith("Movies") && a.loadProgress.getVisibility() == View.GONE);
        assertEquals("breadcrumb", new File(home, "Movies").getAbsolutePath(), a.getCurrentPath());

        a.storage_home(null);
        waitFor(() -> home.getAbsolutePath().equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
        assertEquals(2, a.fileAdapter.itemCount);

        // Up from the volume's top goes to the storage roots, then back leaves the screen.
        a.onBackPressed();
        waitFor(() -> Environment.getExternalStorageDirectory().getAbsolutePath().equals(a.getCurrentPath())
                && a.loadProgress.getVisibility() == View.GONE);
        a.onBackPressed();
        waitFor(() -> FileqwertFolderActivityQw.rootPath.equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
        // At the roots the adapter lists storage volumes, with internal storage first.
        assertTrue(a.fileAdapter.driveMode);
        assertEquals(Environment.getExternalStorageDirectory(), a.fileAdapter.items.get(0).file);
        assertTrue(((TextView) row(a, a.fileAdapter.items.get(0).name).findViewById(R.id.lxfm_rv_name))
                .getText().toString().startsWith("Internal (Free "));
        // Back at the roots leaves the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Grid is kept for the next start.
        FileqwertFolderActivityQw b = browser().get();
        shadowOf(b).clickMenuItem(R.id.lxfm_fol_act_menu_grid);
        assertTrue(b.fileList.getLayoutManager() instanceof GridLayoutManager);
        // Clearing the static field makes the next screen read "rv_layout" from preferences; a
        // grid there proves the choice was stored, here as 2.
        FileqwertFolderActivityQw.rvLayout = -1;
        FileqwertFolderActivityQw d = browser().get();
        assertTrue(d.fileList.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, FileUtils.intPref(app, "rv_layout", -1));
    }

    // ── 2. open a file ──

    @Test
    public void openFilesInPlayerViewerOtherAppOpenAsAndNoApp() throws Exception {
        file(home, "clip.mp4", 100, 0);
        Bitmap bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(home, "pic.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file(home, "doc.txt", 5, 0);
        file(home, "blob.qqq", 5, 0);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/*");
        filter.addDataScheme("content");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        FileqwertFolderActivityQw a = browser().get();
        row(a, "clip.mp4").performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(NewExoAct.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(home, "clip.mp4").getAbsolutePath(), player.getStringExtra("intent_file"));

        row(a, "pic.png").performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(FileqwertFolderActivityImageViewerQw.class.getName(), image.getComponent().getClassName());
        assertEquals("image/png", image.getStringExtra("intent_media_mime"));

        row(a, "doc.txt").performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file goes out as a content URI under the app's own authority, with read permission
        // granted to the receiver.
        assertEquals("brivelin.app.lee", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Unknown type: the "open as" popup, here "Text".
        row(a, "blob.qqq").performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        popup.getMenu().performIdentifierAction(R.id.lxfm_fol_act_open_text, 0);
        Intent asText = shadowOf(a).getNextStartedActivity();
        assertEquals("text/*", asText.getType());

        // Media set to open in other apps, and none installed: the alert.
        FileqwertFolderActivityQw.mediaAutoScan = 2;
        row(a, "clip.mp4").performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("No application found that can open this type of file",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    // ── 3. sort and select all ──

    @Test
    public void sortByNameSizeDateIsKeptAndSelectAll() throws Exception {
        // Times t, t+2000 and t+1000 make the date order a.txt, C.txt, b.txt.
        long t = 1_600_000_000_000L;
        file(home, "b.txt", 300, t);
        file(home, "a.txt", 100, t + 2000);
        file(home, "C.txt", 200, t + 1000);
        FileqwertFolderActivityQw a = browser().get();
        assertEquals("newest first by default", List.of("a.txt", "C.txt", "b.txt"), names(a));

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_sort);
        clickPopupItem("Name");
        waitFor(() -> a.loadProgress.getVisibility() == View.GONE);
        // "C.txt" after "b.txt" shows the name sort ignores case; an ordering by character code
        // would put "C" before "a".
        assertEquals(List.of("a.txt", "b.txt", "C.txt"), names(a));
        // The name order is stored as 1 under "file_order_key".
        assertEquals(1, FileUtils.intPref(app, "file_order_key", -1));

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_sort);
        clickPopupItem("Size");
        waitFor(() -> a.loadProgress.getVisibility() == View.GONE);
        // Sizes 300, 200 and 100 bytes: largest first.
        assertEquals(List.of("b.txt", "C.txt", "a.txt"), names(a));

        // Clearing the static field makes the next screen read the stored order back from
        // preferences.
        FileqwertFolderActivityQw.sortOrder = -1;
        FileqwertFolderActivityQw b = browser().get();
        assertEquals("kept", List.of("b.txt", "C.txt", "a.txt"), names(b));

        shadowOf(b).clickMenuItem(R.id.lxfm_fol_act_menu_select_all);
        assertNotNull(b.fileAdapter.actionMode);
        assertEquals(3, b.fileAdapter.selectedPositions.size());
        assertEquals("3 items selected", b.fileAdapter.actionMode.getTitle().toString());
    }

    // ── 4. search ──

    @Test
    public void searchFiltersNamesAndOpensTheFolderOfAResult() throws Exception {
        new File(home, "Movies").mkdirs();
        file(home, "my MOVIE.txt", 1, 0);
        file(home, "other.txt", 1, 0);
        ActivityController<FileqwertFolderActivityQw> c = browser();
        FileqwertFolderActivityQw a = c.get();
        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_search);
        Intent si = shadowOf(a).getNextStartedActivityForResult().intent;
        FileqwertFolderActivitySearchQw s = Robolectric.buildActivity(FileqwertFolderActivitySearchQw.class, si).setup().get();
        waitFor(() -> s.searchStarted && s.fileAdapter != null);

        // Matching ignores case: "movie" finds both the folder and "my MOVIE.txt" but not
        // "other.txt".
        s.searchView.setQuery("movie", false);
        waitFor(() -> s.fileAdapter.itemCount == 2);
        assertEquals(List.of("Movies", "my MOVIE.txt"), names(s));

        row(s, "Movies").performClick();
        // Clicking a result ends the search screen and hands back the folder to open as
        // "search_click".
        assertTrue(s.isFinishing());
        assertEquals(new File(home, "Movies").getAbsolutePath(), shadowOf(s).getResultIntent().getStringExtra("search_click"));

        shadowOf(a).receiveResult(si, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        // The result is delivered and the screen paused and resumed before the browser is expected
        // to move to the folder.
        c.pause().resume();
        waitFor(() -> new File(home, "Movies").getAbsolutePath().equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
    }

    // ── 5. selection mode: info, rename, share, delete, copy/move through the picker, paste bar ──

    @Test
    public void selectionRenameInfoShareDeleteAndNewFolder() throws Exception {
        file(home, "one.txt", 10, 0);
        file(home, "two.txt", 20, 0);
        FileqwertFolderActivityQw a = browser().get();

        assertTrue(row(a, "one.txt").performLongClick());
        assertNotNull(a.fileAdapter.actionMode);
        // Selection mode shows the paste bar with its copy and cut buttons.
        assertEquals(View.VISIBLE, a.pasteBar.getVisibility());
        assertEquals("1 item selected", a.fileAdapter.actionMode.getTitle().toString());

        action(a, R.id.lxfm_fol_act_info_menu);
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.lxfm_fol_act_info_lv);
        assertNotNull(info);
        ShadowDialog.getLatestDialog().dismiss();

        action(a, R.id.lxfm_fol_act_share_menu);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        action(a, R.id.lxfm_fol_act_ctx_rename);
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.lxfm_name_input)).setText("uno.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(home, "uno.txt").exists());
        assertFalse(new File(home, "one.txt").exists());
        assertTrue(names(a).contains("uno.txt"));
        // A rename ends selection mode.
        assertNull("rename ends selection", a.fileAdapter.actionMode);

        row(a, "two.txt").performLongClick();
        action(a, R.id.lxfm_fol_act_delete_menu);
        AlertDialog del = latestDialog();
        assertTrue(del.isShowing());
        del.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !names(a).contains("two.txt"));
        assertFalse(new File(home, "two.txt").exists());
        assertEquals(List.of("uno.txt"), names(a));

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_cnew);
        idle();
        AlertDialog create = latestDialog();
        ((EditText) create.findViewById(R.id.lxfm_name_input)).setText("Fresh");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(home, "Fresh").isDirectory());
        // The new folder is listed before the file, as folders come first.
        assertEquals(List.of("Fresh", "uno.txt"), names(a));
    }

    /** Copy to / move to through the folder picker, then the summary's "view target". */
    @Test
    public void copyAndMoveThroughThePickerAndViewTarget() throws Exception {
        file(home, "one.txt", 10, 0);
        file(home, "two.txt", 20, 0);
        File target = new File(home, "Target");
        target.mkdirs();
        FileqwertFolderActivityQw a = browser().get();

        row(a, "one.txt").performLongClick();
        action(a, R.id.lxfm_fol_act_ctx_copy);
        AlertDialog picker = latestDialog();
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.lxfm_fdia_rv)).getAdapter() != null);
        FileFolderDialog host = ((StorageAdapter) ((RecyclerView) picker.findViewById(R.id.lxfm_fdia_rv)).getAdapter()).host;
        // The picker starts at the storage roots, not in the folder being browsed.
        assertEquals(FileqwertFolderActivityQw.rootPath, host.getCurrentPath());
        DirectoryLoader.loadDirectory(host, home.getAbsolutePath(), host.getCurrentPath(), -1);
        // The picker lists folders only: home holds one.txt, two.txt and Target, but only Target
        // appears.
        waitFor(() -> host.adapter.itemCount == 1);
        assertEquals("only folders", target, host.adapter.files.get(0));
        DirectoryLoader.loadDirectory(host, target.getAbsolutePath(), host.getCurrentPath(), -1);
        waitFor(() -> target.getAbsolutePath().equals(host.getCurrentPath()));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The conflict-choice dialog (asked by default), then the copy.
        AlertDialog cm = latestDialog();
        ((CheckBox) cm.findViewById(R.id.lxfm_fol_act_cm_keep)).performClick();
        cm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(R.id.lxfm_cmd_dia_done_title) != null);
        assertTrue(new File(target, "one.txt").exists());
        assertTrue(new File(home, "one.txt").exists());
        assertEquals("✓ SUCCESS", ((TextView) shown(R.id.lxfm_cmd_dia_done_title)).getText().toString());
        assertEquals(1, FileUtils.intPref(app, "copy_move", -1));

        shown(R.id.lxfm_cmd_dia_done_ok).performClick();
        // The summary's OK button moves the browser into the copy's target folder.
        waitFor(() -> target.getAbsolutePath().equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
        assertEquals(List.of("one.txt"), names(a));

        // Cut in one folder, paste in another through the paste bar; a folder name keeps its "$".
        file(new File(home, "Clips$1"), "in.txt", 5, 0);
        a.onBackPressed();
        waitFor(() -> home.getAbsolutePath().equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
        // 0 skips the conflict-choice dialog, so the paste runs with the stored action.
        FileqwertFolderActivityQw.copyMoveAsk = 0;
        row(a, "two.txt").performLongClick();
        // While selecting, a plain click adds a row to the selection instead of opening it.
        row(a, "Clips$1").performClick();
        a.cp_click(a.cutButton);
        // Cut rows are hidden from the listing until the paste is done.
        assertFalse("cut hides the row", names(a).contains("two.txt"));
        assertEquals(View.VISIBLE, a.pasteButton.getVisibility());
        open(a, "Target");
        a.cp_click(a.pasteButton);
        waitFor(() -> names(a).contains("two.txt"));
        assertTrue(new File(target, "two.txt").exists());
        assertFalse(new File(home, "two.txt").exists());
        // The folder's contents move with it under the same name, "$" included.
        assertTrue(new File(target, "Clips$1/in.txt").exists());
    }

    /** Replace, keep both and none when the target has a file of the same name; the choice is remembered. */
    @Test
    public void copyConflictChoices() throws Exception {
        File target = new File(home, "Target");
        file(target, "x.txt", 3, 0);
        file(home, "x.txt", 7, 0);
        FileqwertFolderActivityQw a = browser().get();
        FileqwertFolderActivityQw.copyMoveAsk = 0;

        // Each pass sets the stored action directly: none is 2, keep both is 1, replace is 0.
        String[] choice = {"none", "keep", "replace"};
        for (int k = 0; k < 3; k++) {
            FileqwertFolderActivityQw.copyMoveAction = k == 0 ? 2 : k == 1 ? 1 : 0;
            row(a, "x.txt").performLongClick();
            a.cp_click(a.copyButton);
            open(a, "Target");
            a.cp_click(a.pasteButton);
            // Worked values: none leaves the target's single 3-byte x.txt; keep both adds a second
            // copy under another name, so 2 files and x.txt still 3 bytes; replace overwrites
            // x.txt with the 7-byte one, and the count stays 2 because the kept copy from the
            // previous pass is still there.
            int expected = k == 0 ? 1 : 2;
            // The operation is over once the latest dialog, its progress dialog, has been
            // dismissed and the target holds the expected count.
            waitFor(() -> a.loadProgress.getVisibility() == View.GONE && ShadowDialog.getLatestDialog() != null
                    && !ShadowDialog.getLatestDialog().isShowing() && target.list().length == expected);
            assertEquals(choice[k], expected, target.list().length);
            assertEquals(choice[k], k < 2 ? 3 : 7, new File(target, "x.txt").length());
            a.onBackPressed();
            waitFor(() -> home.getAbsolutePath().equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
        }

        // Asked: the dialog shows the remembered choice and stores a new one.
        FileqwertFolderActivityQw.copyMoveAsk = 1;
        row(a, "x.txt").performLongClick();
        a.cp_click(a.copyButton);
        open(a, "Target");
        a.cp_click(a.pasteButton);
        idle();
        AlertDialog cm = latestDialog();
        // The dialog starts on the last stored action, replace, from the final pass of the loop.
        assertTrue(((CheckBox) cm.findViewById(R.id.lxfm_fol_act_cm_replace)).isChecked());
        ((CheckBox) cm.findViewById(R.id.lxfm_fol_act_cm_none)).performClick();
        cm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, FileqwertFolderActivityQw.copyMoveAction);
        assertEquals(2, FileUtils.intPref(app, "copy_move", -1));
    }

    /** Abort stops a running copy between files; a copy with a vanished source lists it in CustAct. */
    @Test
    public void abortedCopyAndFilesNotCopied() throws Exception {
        File big = new File(home, "Big");
        // Three thousand files make the copy long enough for the abort to land before it ends.
        for (int i = 0; i < 3000; i++) file(big, "f" + i + ".bin", 64, 0);
        File target = new File(home, "Target");
        target.mkdirs();
        file(home, "gone.txt", 1, 0);
        file(home, "kept.txt", 1, 0);
        FileqwertFolderActivityQw a = browser().get();
        FileqwertFolderActivityQw.copyMoveAsk = 0;
        FileqwertFolderActivityQw.copyMoveAction = 1;

        row(a, "Big").performLongClick();
        a.cp_click(a.copyButton);
        open(a, "Target");
        a.cp_click(a.pasteButton);
        idle();
        AlertDialog progress = latestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The label changes as soon as abort is pressed; the copy itself stops only between files.
        assertEquals("Aborting...", text(progress.getWindow().getDecorView(), R.id.lxfm_cmd_dia_taction));
        waitFor(() -> !progress.isShowing());
        String[] copied = new File(target, "Big").list();
        // The target folder may not exist yet if the abort came before its first file, so list()
        // can return null.
        assertTrue("stopped before the end", copied == null || copied.length < 3000);

        a.onBackPressed();
        waitFor(() -> home.getAbsolutePath().equals(a.getCurrentPath()) && a.loadProgress.getVisibility() == View.GONE);
        row(a, "gone.txt").performLongClick();
        row(a, "kept.txt").performClick();
        action(a, R.id.lxfm_fol_act_ctx_copy);
        AlertDialog picker = latestDialog();
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.lxfm_fdia_rv)).getAdapter() != null);
        FileFolderDialog host = ((StorageAdapter) ((RecyclerView) picker.findViewById(R.id.lxfm_fdia_rv)).getAdapter()).host;
        DirectoryLoader.loadDirectory(host, target.getAbsolutePath(), host.getCurrentPath(), -1);
        waitFor(() -> target.getAbsolutePath().equals(host.getCurrentPath()));
        // The source is deleted after it was selected but before the copy starts, so the copy
        // finds it missing while kept.txt still copies.
        new File(home, "gone.txt").delete();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(R.id.lxfm_cmd_dia_done_title) != null);
        assertEquals("SOME ERROR OCCURED", ((TextView) shown(R.id.lxfm_cmd_dia_done_title)).getText().toString());
        assertTrue(new File(target, "kept.txt").exists());
        // The summary's "no" button opens the screen that lists the files not copied.
        shown(R.id.lxfm_cmd_dia_done_no).performClick();
        Intent cust = shadowOf(a).getNextStartedActivity();
        assertEquals(FileqwertFolderActivity1CustActQw.class.getName(), cust.getComponent().getClassName());
        FileqwertFolderActivity1CustActQw ca = Robolectric.buildActivity(FileqwertFolderActivity1CustActQw.class, cust).setup().get();
        waitFor(() -> ca.fileAdapter != null);
        // That screen shows its title where a folder path would be.
        assertEquals("File(s) that cannot be copied", ca.getCurrentPath());
    }

    // ── 6. image viewer ──

    @Test
    public void imageViewerTapTogglesBarsInfoAndShare() throws Exception {
        File pic = new File(home, "pic.png");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileqwertFolderActivityQw a = browser().get();
        row(a, "pic.png").performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        ActivityController<FileqwertFolderActivityImageViewerQw> c = Robolectric.buildActivity(FileqwertFolderActivityImageViewerQw.class, i).setup();
        FileqwertFolderActivityImageViewerQw v = c.get();
        com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView image = v.findViewById(R.id.lxfm_viewer_image);
        // The image is decoded off the main thread, so its source width is zero until decoding
        // finishes; 40 is the bitmap's width.
        waitFor(() -> image.getSWidth() > 0);
        assertEquals("decoded", 40, image.getSWidth());
        assertEquals(View.VISIBLE, v.headerLayout.getVisibility());
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart form a single tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // A single tap is reported only after the double-tap timeout has passed without a second
        // tap, so the looper is run for a full second before the bars are checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, v.headerLayout.getVisibility());

        v.findViewById(R.id.lxfm_viewer_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Info", ((TextView) info.findViewById(R.id.lxfm_info_title)).getText().toString());
        ListView rows = info.findViewById(R.id.lxfm_fol_act_info_lv);
        // The info dialog lists at least four rows for the image.
        assertTrue(rows.getAdapter().getCount() >= 4);

        v.findViewById(R.id.lxfm_viewer_share).performClick();
        Intent share = shadowOf(v).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // Shared images go out as content URIs under the app's own authority, typed from the file.
        assertEquals("brivelin.app.lee", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        v.findViewById(R.id.lxfm_viewer_back).performClick();
        assertTrue(v.isFinishing());
    }

    // ── 7. thumbnails ──

    @Test
    public void glideUsesTheAppModuleAndThumbnailsComeFromTheCache() throws Exception {
        file(home, "clip.mp4", 100, 0);
        FileqwertFolderActivityQw a = browser().get();
        assertTrue(Glide.with(a) instanceof AppRequestManager);
        // The video is the only entry in home, so it is the first item.
        FileInfo clip = a.fileAdapter.items.get(0);
        assertTrue(clip.hasThumbnail);
        assertTrue(a.fileAdapter.getPreloadItems(0).contains(clip));

        // A cached thumb is served through MyAppGlideModule -> ThumbnailLoaderFactory -> ThumbnailModelLoader -> ThumbnailFetcher.
        Bitmap thumb = Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(ThumbCache.thumbFile(a, clip.cacheName))) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<ModelLoader<FileInfo, ?>> loaders = Glide.get(a).getRegistry().getModelLoaders(clip);
        assertFalse(loaders.isEmpty());
        @SuppressWarnings("unchecked")
        ModelLoader.LoadData<Bitmap> data = (ModelLoader.LoadData<Bitmap>) loaders.get(0).buildLoadData(clip, 96, 96, new Options());
        AtomicReference<Bitmap> got = new AtomicReference<>();
        // The assertions below read the result right after this call, so the fetcher must deliver
        // a cached thumbnail before loadData returns; a failure ends the test.
        data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<Bitmap>() {
            @Override public void onDataReady(Bitmap b) { got.set(b); }
            @Override public void onLoadFailed(Exception e) { throw new AssertionError(e); }
        });
        assertNotNull(got.get());
        assertEquals(12, got.get().getWidth());
    }

    // ── 8. the browser's settings ──

    @Test
    public void settingsScreenShowsHiddenFilesAndStoresChoices() throws Exception {
        file(home, ".secret", 1, 0);
        file(home, "plain.txt", 1, 0);
        ActivityController<FileqwertFolderActivityQw> c = browser();
        FileqwertFolderActivityQw a = c.get();
        // Names starting with "." are hidden by default.
        assertEquals(List.of("plain.txt"), names(a));

        shadowOf(a).clickMenuItem(R.id.lxfm_fol_act_menu_settings);
        Intent si = shadowOf(a).getNextStartedActivity();
        FileqwertFolderActivitySettingsQw s = Robolectric.buildActivity(FileqwertFolderActivitySettingsQw.class, si).setup().get();
        ((CheckBox) s.findViewById(R.id.lxfm_settings_hidden)).performClick();
        ((CheckBox) s.findViewById(R.id.lxfm_settings_media)).performClick();
        s.findViewById(R.id.lxfm_settings_keep).performClick();
        ((CheckBox) s.findViewById(R.id.lxfm_settings_ask)).performClick();
        // Each control stores its choice at once: hidden files 1, media in other apps 2, keep both
        // 1, asking 0.
        assertEquals(1, FileUtils.intPref(app, "show_hidden_key", -1));
        assertEquals(2, FileUtils.intPref(app, "sp_media_auto", -1));
        assertEquals(1, FileUtils.intPref(app, "copy_move", -1));
        assertEquals(0, FileUtils.intPref(app, "copy_move_ask", -1));

        // The list is reloaded on resume, so the new hidden-files setting takes effect.
        c.pause().resume();
        waitFor(() -> a.fileAdapter.itemCount == 2 && a.loadProgress.getVisibility() == View.GONE);
        assertTrue(names(a).contains(".secret"));
    }

    // ── 9. the picker as the app settings' "Save to:" ──

    @Test
    public void pickerSavesTheDownloadFolderForAppSettings() throws Exception {
        File dest = new File(home, "Saved");
        dest.mkdirs();
        DownloadQueue.downloads = null;
        brivelin.app.lee.InstafbAppSettingsActivityQw s =
                Robolectric.buildActivity(brivelin.app.lee.InstafbAppSettingsActivityQw.class).setup().get();
        RecyclerView rows = s.recyclerView;
        // Rows only get view holders after measure and layout, which the settings row click below
        // needs.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        int saveRow = s.adapter.indexOfId(2);
        rows.findViewHolderForAdapterPosition(saveRow).itemView.performClick();
        idle();
        AlertDialog picker = latestDialog();
        waitFor(() -> ((RecyclerView) picker.findViewById(R.id.lxfm_fdia_rv)).getAdapter() != null);
        FileFolderDialog host = ((StorageAdapter) ((RecyclerView) picker.findViewById(R.id.lxfm_fdia_rv)).getAdapter()).host;
        assertTrue(host.fromSettings);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking the storage roots as the save folder is refused: the picker stays open.
        assertTrue("the root is refused", picker.isShowing());
        DirectoryLoader.loadDirectory(host, dest.getAbsolutePath(), host.getCurrentPath(), -1);
        waitFor(() -> dest.getAbsolutePath().equals(host.getCurrentPath()));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(picker.isShowing());
        // Confirming a real folder stores it as "sp_save_loc" and shows it on the settings row.
        assertEquals(dest.getAbsolutePath(), DialogHelper.stringPreference(s, "sp_save_loc", null));
        assertEquals(dest.getAbsolutePath(), s.adapter.items[saveRow].text);
    }
}
