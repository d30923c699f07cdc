/*
 * Runs when the download-options dialog is shown. It sets up the RecyclerView with a linear layout
 * and a fresh QualityAdapter built from the JSON array. It then hooks the Download button to a
 * QualityClickListener. The stored context and title are read later by that click listener.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

public class OptionsShowListener implements DialogInterface.OnShowListener {
        
    public final Context context;
    public final RecyclerView recycler;
    public final JSONArray array;
    public final AlertDialog dialog;
    public final String title;
    
    public OptionsShowListener(Context c, RecyclerView rv, JSONArray a, AlertDialog dia, String title) {
        context = c;
        recycler = rv;
        array = a;
        dialog = dia;
        this.title = title;
    }
        
        
    @Override
    public void onShow(DialogInterface shownDialog)
    {
        LinearLayoutManager lm = new LinearLayoutManager(context);
        recycler.setLayoutManager(lm);
        // A new adapter is built on every show, so each showing starts with no quality selected.
        DownloadOptionsDialog.QualityAdapter adapter = new DownloadOptionsDialog.QualityAdapter(array);
        recycler.setAdapter(adapter);
        
        // The button is fetched here because AlertDialog builds its buttons only when shown.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new QualityClickListener(this, adapter, shownDialog));
    }
        
        
}
