/*
 * Loads a folder listing off the main thread and installs it in the activity. While the static
 * durationsLoaded flag is false, it first fills savedDurations from two app-private key=value
 * files. doInBackground builds the item list, a new FileAdapter and a Glide preloader.
 * onPostExecute attaches them to the list view, updates labels and breadcrumbs, and starts a
 * SaveDurationsTask when the temp file held many entries.
 */
package brivelin.app.lee.fileqwert;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.ads.AppRequestManager;

import app.filebrowser.FileInfo;
import app.filebrowser.SaveDurationsTask;
import app.filebrowser.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;

public class FolderLoadTask extends AsyncTask {
	
	public final String folderPath;
	public final FileqwertFolderActivityQw activity;
	public final ArrayList selection;

	@Override
	public Object doInBackground(Object[] params) {
		// Saved key/value pairs are loaded once; entries taken from the temp file are counted
		if (!FileqwertFolderActivityQw.durationsLoaded) {
			// The flag is set before reading, so a failed or partial read is not retried by later
			// tasks.
			FileqwertFolderActivityQw.durationsLoaded = true;
			FileInputStream is1=null, is2=null;
			int count = 0;
			try {
				Context context = this.activity;
				File file = context.getFileStreamPath("dur_file.txt");
				if (file.exists()) {
					is1 = context.openFileInput("dur_file.txt");
					StringBuilder sb1 = new StringBuilder();
					int ch;
					InputStreamReader reader1 = new InputStreamReader(is1, StandardCharsets.UTF_8);
					while ((ch = reader1.read()) != -1) {
						sb1.append((char) ch);
					}
					String[] list1 = sb1.toString().trim().split("\n");
					for (String e1 : list1) {
						// Each line must split into exactly two parts on '='. "a=b=c" gives three
						// parts and "a=" gives one, because trailing empty strings are dropped, so
						// both are skipped.
						String[] item = e1.split(Pattern.quote("="));
						if (item.length == 2) {
							FileqwertFolderActivityQw.savedDurations.put(item[0], item[1]);
						}
					}
				}
				// The temp file is read second, so its values overwrite any same key loaded from
				// dur_file.txt.
				file = context.getFileStreamPath("dur_tmp.txt");
				if (file.exists()) {
					is2 = context.openFileInput("dur_tmp.txt");			
					StringBuilder sb2 = new StringBuilder();
					int ch;
					InputStreamReader reader2 = new InputStreamReader(is2, StandardCharsets.UTF_8);
					while ((ch = reader2.read()) != -1) {
						sb2.append((char) ch);
					}
					String[] list2 = sb2.toString().trim().split("\n");
					for (String e2 : list2) {
						String[] item = e2.split(Pattern.quote("="));
						if (item.length == 2) {
							++count;
							FileqwertFolderActivityQw.savedDurations.put(item[0], item[1]);
						}
					}
				}
			}catch (FileNotFoundException e) {		
			} catch (IOException e) {			
			} finally {
				try {
					if (is1 != null)
						is1.close();
					if (is2 != null)
						is2.close();
				} catch (IOException e) {			}
			}
			loadedCount = count;
			// With more than threshold (150) temp entries, the temp file is deleted here and
			// onPostExecute starts SaveDurationsTask. At 150 or fewer, it is kept.
			if (count > threshold) {
				File file = this.activity.getFileStreamPath("dur_tmp.txt");
				if (file.exists()) {
					file.delete();
				}
			}
		}
		int sortType = this.activity.currentSort;
		// The root path is listed with sort type -1 instead of the activity's current sort.
		if ((folderPath!=null)&&(folderPath.equals(FileqwertFolderActivityQw.rootPath))) {
			sortType = -1;
		}
		ArrayList<FileInfo> files = null;
		// A non-null selection builds items from that list; otherwise the folder at folderPath is
		// listed.
		if (selection != null) {
			files = FileUtils.buildFileItems(this.activity, selection, sortType);
		} else {
			files = FileUtils.listDirectory(this.activity, folderPath, sortType);
		}
		AppRequestManager glide = (AppRequestManager) Glide.with(this.activity);
		activity.fileAdapter = new FileAdapter(this.activity, files, glide);
		// The preloader uses the fixed cell size and looks 15 items ahead. It is returned so
		// onPostExecute can register it as a scroll listener.
		return new RecyclerViewPreloader<>(glide, activity.fileAdapter, new FixedPreloadSizeProvider<>(FileqwertFolderActivityQw.cellWidth, FileqwertFolderActivityQw.cellHeight), 15);
	}
	
	public int loadedCount = 0;
	public int threshold = 150;
	
	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (loadedCount > threshold) {
			SaveDurationsTask saveTask = new SaveDurationsTask(activity);
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// UI work is skipped once the activity is finishing.
		if (!this.activity.isFinishing()) {
			if (this.activity.infoLabel != null&&this.activity.fileAdapter.itemCount == 0)
				this.activity.infoLabel.setVisibility(View.VISIBLE);
			if (result != null) this.activity.fileList.addOnScrollListener((RecyclerViewPreloader) result);
			// While searchMode is set, the flag is cleared and the progress view is left as it is;
			// otherwise the progress view is hidden.
			if (this.activity.folderState != null&&this.activity.folderState.searchMode) {
				this.activity.folderState.searchMode = false;
			} else {
				this.activity.loadProgress.setVisibility(View.GONE);
			}
			this.activity.fileList.setAdapter(this.activity.fileAdapter);
			SelectionUtils.updateCountLabel(this.activity.fileAdapter);
			FileUtils.buildBreadcrumbs(this.activity, folderPath);
			this.activity.breadcrumbScroll.setTag(folderPath);
			this.activity.updateWarningVisibility();
		}
	}
	
	public FolderLoadTask (FileqwertFolderActivityQw activity, String path, ArrayList selection) {
		this.activity = activity;
		this.folderPath = path;
		this.selection = selection;
	}
}
