package app.filebrowser;

import android.os.AsyncTask;
import android.view.View;

import brivelin.app.lee.fileqwert.FileAdapter;

/**
 * Builds the info text for one entry in the background, then shows it in a dialog.
 */
public class InfoTask extends AsyncTask<Void, Void, String>
{
    public final String path;
    public final FileAdapter holder;
    public final FileInfo item;
    
    public InfoTask(String path, FileAdapter holder, FileInfo item)
    {
        this.path = path;
        this.holder = holder;
        this.item = item;
    }
    
    @Override
    public String doInBackground(Void[] p1)
    {
        return FileUtils.describeFile(path, holder, item);
    }
    
    @Override
    public void onPostExecute(String formatted)
    {
        super.onPostExecute(formatted);
        // Skips showing the dialog once the activity is finishing, since showing one then could
        // fail.
        if(holder.activity.isFinishing())
        {
            return;
        }
        holder.activity.loadProgress.setVisibility(View.GONE);
        FileUtils.showInfoDialog(holder.activity, "Info", formatted);
    }
}
