/*
 * Builds a description of the file off the UI thread, then back on the UI thread hides the
 * activity's progress view and shows the text in an "Info" dialog, unless the activity is
 * finishing.
 */
package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import brivelin.app.lee.fileqwert.FileAdapter;

public class InfoTask extends AsyncTask<Void, Void, String>
{
    public final String message;
    public final FileAdapter adapter;
    public final FileInfo item;
    
    public InfoTask(String message, FileAdapter adapter, FileInfo item)
    {
        this.message = message;
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public String doInBackground(Void[] p1)
    {
        // The returned string is passed to onPostExecute on the UI thread.
        return FileUtils.describeFile(message, adapter, item);
    }
    
    @Override
    public void onPostExecute(String formatted)
    {
        super.onPostExecute(formatted);
        // Skip the UI updates while the activity is closing, so no dialog is attached to a window
        // that is going away.
        if(adapter.activity.isFinishing())
        {
            return;
        }
        adapter.activity.loadProgress.setVisibility(View.GONE);
        FileUtils.showInfoDialog(adapter.activity, "Info", formatted);
    }
}
