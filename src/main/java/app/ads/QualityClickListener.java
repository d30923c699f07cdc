/*
 * Handles Download: with no quality selected it shows an alert and keeps the dialog open.
 * Otherwise it closes the dialog and starts the chosen option's download under the video title.
 */
package app.ads;

import android.content.DialogInterface;
import android.view.View;

import brivelin.app.lee.DialogHelper;

public class QualityClickListener implements View.OnClickListener {
    public final OptionsShowListener optionsListener;
    public final DownloadOptionsDialog.QualityAdapter adapter;
    public final DialogInterface dialog;
    
    public QualityClickListener(OptionsShowListener ol, DownloadOptionsDialog.QualityAdapter a, DialogInterface dia) {
        optionsListener = ol;
        adapter = a;
        dialog = dia;
    }
    
    
    @Override
    public void onClick(View view) {
        if (adapter.selectedPosition == -1) {
            DialogHelper.showMessageDialog(optionsListener.context, "Alert", "Select a quality to begin downloading.");
            return;
        }
        dialog.dismiss();
        // selectedPosition indexes the adapter's options array, which is the same array the rows
        // were bound from.
        DownloadOptionsDialog.QualityOption opt = adapter.options[adapter.selectedPosition];
        VideoDetailFragment.startDownload(optionsListener.context, opt.name, opt.url, optionsListener.title, opt.extraUrl);
    }
	
}
