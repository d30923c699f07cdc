/*
 * Fills in the folder screen's state before the base activity builds from it. The two double
 * tokens in the intent fetch the file list and the search result list from the shared searchTokens
 * map. Each list is removed once taken, and onSaveInstanceState puts both back under the same
 * tokens, so a recreated activity reading the same intent finds them again.
 */
package brivelin.app.lee.fileqwert;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FileqwertFolderActivity1CustActQw extends FileqwertFolderActivityQw {

    /**
     * -1 means no list was handed over; it skips both the lookup here and the re-store on save.
     */
    public double arrayToken = -1;
    public double arrayDbToken = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        folderState = new FolderState();
        // A dir_path not starting with "/" (not an absolute file path) hides the new-folder
        // action.
        if (!intent.getStringExtra("dir_path").startsWith("/")) {
            folderState.hideNewFolder = true;
        }
        arrayDbToken = intent.getDoubleExtra("array_db_token", -1);
        arrayToken = intent.getDoubleExtra("array_token", -1);

        // The lists are handed over through the shared token map and removed once taken
        if (arrayDbToken != -1) {
            folderState.searchResults = (ArrayList) searchTokens.get(arrayDbToken);
            searchTokens.remove(arrayDbToken);
        }
        if (arrayToken != -1) {
            folderState.initialFiles = (ArrayList) searchTokens.get(arrayToken);
            searchTokens.remove(arrayToken);
        }
        if (folderState.initialFiles == null) {
            folderState.initialFiles = new ArrayList();
        }
        folderState.hideHomeButton = true;
        // Without a separate search list, the results start as a copy of initialFiles, so later
        // changes to one list leave the other untouched.
        if (folderState.searchResults == null) {
            folderState.searchResults = new ArrayList(folderState.initialFiles);
        }

        // super.onCreate runs last because the base activity reads the folderState filled in
        // above.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (arrayToken != -1) {
            searchTokens.put(arrayToken, folderState.initialFiles);
        }
        if (arrayDbToken != -1) {
            searchTokens.put(arrayDbToken, folderState.searchResults);
        }

        super.onSaveInstanceState(outState);
    }

}
