/*
 * Reuses the folder browser as a search screen. Before super.onCreate it builds a search-mode
 * FolderState, takes the caller's result list out of the static searchTokens map, and turns off
 * autoLoad. It then swaps the toolbar for a SearchView wired to SearchQueryListener and starts
 * FileSortTask. finish returns either the tapped path or the filters as JSON.
 */
package brivelin.app.lee.fileqwert;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.filebrowser.SearchQueryListener;
import brivelin.app.lee.R;

public class FileqwertFolderActivitySearchQw extends FileqwertFolderActivityQw {

    public SearchView searchView;
    public boolean searchStarted;
    public ArrayList<File> matchedFiles;
    public double searchToken = -1.0;
    public HashMap<String, String> searchFilters = null;
    public String selectedPath;

    public String searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set up the state that super.onCreate() reads
        folderState = new FileqwertFolderActivityQw.FolderState();
        folderState.searchMode = true;
        folderState.initialFiles = new ArrayList<>();

        Intent intent = getIntent();
        // Filters are collected only when the caller sent search_data. finish returns them only if
        // at least one was added.
        if (intent.getStringExtra("search_data") != null) {
            searchFilters = new HashMap<>();
        }
        searchToken = intent.getDoubleExtra("array_db_token", -1.0);

        // -1.0 is the default when no token came with the intent. In that case, matches are
        // gathered into a fresh matchedFiles list instead.
        if (searchToken != -1.0) {
            folderState.searchResults = (ArrayList<File>) searchTokens.get(searchToken);
            // Removing the entry keeps the static map from holding the list after hand-off.
            searchTokens.remove(searchToken);
        } else {
            matchedFiles = new ArrayList<>();
        }

        // Must be set before super.onCreate, which reads it to skip the scroll helper.
        autoLoad = false;
        super.onCreate(savedInstanceState);

        // Back button
        ImageButton backButton = findViewById(R.id.lxfm_fol_act_search_back);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                FileqwertFolderActivitySearchQw.this.finish();
            }
        });

        // Search view
        searchView = findViewById(R.id.lxfm_fol_act_search_view);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        // Disable nested scrolling on the file list
        fileList.setNestedScrollingEnabled(false);

        // Hide parent toolbar/nav, show our own search container
        Toolbar toolbar = findViewById(R.id.lxfm_folder_activity_toolbar);
        LinearLayout navCont = findViewById(R.id.lxfm_fol_act_nav_cont);
        toolbar.setVisibility(View.GONE);
        navCont.setVisibility(View.GONE);
        RelativeLayout searchCont = findViewById(R.id.lxfm_fol_act_search_cont);
        searchCont.setVisibility(View.VISIBLE);

        new FileSortTask(folderState, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // Back always closes search; it never climbs folders as the parent screen does.
        finish();
    }

    @Override
    public void finish() {
        // A tapped path takes priority over the filters, and the parent's onResume then loads that
        // folder.
        if (selectedPath != null) {
            Intent result = new Intent();
            result.putExtra("search_click", selectedPath);
            setResult(RESULT_OK, result);
        } else if (searchFilters != null && searchFilters.size() > 0) {
            JSONObject filtersJson = new JSONObject(searchFilters);
            Intent result = new Intent();
            result.putExtra("search_data", filtersJson.toString());
            setResult(RESULT_OK, result);
        }
        super.finish();
    }
}
