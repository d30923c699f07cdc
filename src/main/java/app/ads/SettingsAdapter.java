/*
 * Backs the settings list: seven SettingsItem rows, each with an id that picks the action run when
 * it is tapped. The constructor builds the rows and fixes their display order, which is separate
 * from their ids. SettingsViewHolder.onClick reads the tapped row's id and opens the matching
 * dialog, fragment or browser page. Other code can change a row's text by id through
 * updateItemText, which finds the row with indexOfId and redraws only that row.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadQueue;
import app.filebrowser.FileFolderDialog;
import app.filebrowser.FileUtils;
import app.tracking.SettingsItem;

import brivelin.app.lee.App;
import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.InstafbAppSettingsActivityQw;
import brivelin.app.lee.R;
import brivelin.app.lee.SlowSpeedDialog;
import brivelin.app.lee.fileqwert.FileqwertFolderActivityQw;

import java.util.regex.Pattern;

public class SettingsAdapter extends RecyclerView.Adapter
{
    /**
     * The length must match the seven items set in the constructor, because getItemCount returns
     * the array length and every slot is bound.
     */
    public SettingsItem[] items = new SettingsItem[7];    
    public InstafbAppSettingsActivityQw activity;
    
    public static class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        public ImageView icon;
        public TextView text;
        public TextView title;
        public SettingsAdapter adapter;
        
        public SettingsViewHolder(View itemView, SettingsAdapter sa) {
            super(itemView);
            adapter = sa;
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.app_settings_rv_icon);
            title = itemView.findViewById(R.id.app_settings_rv_title);
            text = itemView.findViewById(R.id.app_settings_rv_text);
        
        }

        @Override
        public void onClick(View view)
        {
            InstafbAppSettingsActivityQw activity=adapter.activity;
            int pos=getAdapterPosition();
            // The position only locates the item; its id decides the action. Moving rows does not
            // change what a tap does.
            int id = adapter.items[pos].id;
            // The switch is keyed on the item id, not the position.
            switch (id) {
                case 1:
                    SlowSpeedDialog.showSlowSpeedDialog(activity);
                    return;
                case 2:
                    // A result other than -1 means a download is pending, and the save path stays
                    // locked until none are.
                    if (DownloadQueue.findPendingId() != -1) {
                        DialogHelper.showCustomTextDialog(activity, "Message", "You can't change the download destination path while some downloads are still ongoing.");
                        return;
                    }
                    // getStorageRoots is called only while rootPath is still null, before rootPath
                    // is passed to the storage dialog.
                    if (FileqwertFolderActivityQw.rootPath == null) {
                        FileUtils.getStorageRoots(activity);
                    }
                    FileFolderDialog dia = new FileFolderDialog(activity, null);
                    dia.showStorageDialog(FileqwertFolderActivityQw.rootPath, null, "Save to:");
                    return;
                case 3:
                    SettingsAdapter sa=adapter;
                    activity=sa.activity;
                
                    View dview = LayoutInflater.from(activity).inflate(R.layout.instafb_app_settings_media_dia_qw, null);
                    final CheckBox chk = dview.findViewById(R.id.app_settings_media_radio);
                    chk.toggle();
                    // This overrides the toggle above, so the box ends up checked only when
                    // mediaAutoScan is 1.
                    chk.setChecked(FileqwertFolderActivityQw.mediaAutoScan == 1);
                    DismissClickListener dismiss = new DismissClickListener();
                    // Confirm hands the checkbox, adapter and activity to MediaSettingListener;
                    // Cancel only dismisses.
                    MediaSettingListener media = new MediaSettingListener(sa, chk, activity);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setView(dview);
                    // negative and positive button texts and listeners
                    builder.setNegativeButton("Cancel", dismiss);
                    builder.setPositiveButton("Confirm", media);
                    builder.create().show();
                    return;
                case 4:
                    androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    // Replaces the settings fragment with the license list, which then stretches
                    // the container to full height. Adding it to the back stack lets Back return
                    // to the previous fragment.
                    transaction.replace(R.id.app_settings_fragment, new LicenseFragment.LicenseListFragment());
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return;
                case 5:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://vendor.example/static/hd_downloader_privacy.html"));
                    activity.startActivity(intent);
                    return;
                case 7:
                    View cache = LayoutInflater.from(activity).inflate(R.layout.instafb_clear_cache_qw, null);
                    // This dialog uses the platform AlertDialog. Its positive button has no
                    // listener here and is set up by DialogShowListener once the dialog is shown.
                    AlertDialog.Builder cbuild = new AlertDialog.Builder(activity).setView(cache)
                            .setPositiveButton("Clean up", null)
                            .setNegativeButton("Cancel", new DismissClickListener());
                    final AlertDialog cdia = cbuild.create();
                    cdia.setOnShowListener(new DialogShowListener(cdia, cache));
                    cdia.show();
                    // Cleanup starts right after show and is given the dialog and its inflated
                    // view.
                    CacheCleaner.runCleanup(cdia, cache, 1);
                    return;
                case 8:
                    Context context = view.getContext();
                    sa = adapter;
                    // If either reward setting is -1, only a notice is shown and no reward dialog
                    // opens.
                    if (App.rewardDuration == -1 || App.rewardMilestone == -1) {
                        String message = "This feature not available at the moment.";
                        DialogHelper.showCustomTextDialog(context, "ALERT", message);
                        return;
                    }
                    String state = RewardManager.readRewardState();
                    // Points are the integer before the first underscore, so a state of "12_x"
                    // gives 12. Negative values are shown as 0.
                    int points = Integer.parseInt(state.split(Pattern.quote("_"))[0]);
                    points = Math.max(points, 0);
                    View rview = LayoutInflater.from(context).inflate(R.layout.instafb_reward, null);
                    TextView rpoints = rview.findViewById(R.id.reward_text);
                    String message = "Total Rewards Accumulated : " + points;
                    rpoints.setText(message);
                    TextView rdetails = rview.findViewById(R.id.reward_details);
                    // The duration is divided by 60000 to get minutes, with integer division;
                    // 1800000 shows as 30 mins and 90000 as 1.
                    message = "What is a reward point?\n"
                        + "Everytime you watch a rewarded ads till to the end, you earn 1 reward point. You can use these reward points to remove ads.\n\n"
                        + App.rewardMilestone + " points = " + (App.rewardDuration / 60000) + " mins ads free"
                        + "\n\nClick REDEEM button to redeem your reward points now."; 
                    rdetails.setText(message);
                    // Redeem gets the clamped points, the context and this adapter.
                    new AlertDialog.Builder(context).setView(rview)
                        .setPositiveButton("Redeem", new RedeemClickListener(points, context, sa))
                        .setNegativeButton("Cancel", new DismissClickListener())
                        .create().show();
                    return;
            }
            
        }

        
    }
    
    /**
     * Ids 1 to 5, 7 and 8 are used, with no 6. The array order below is the list order, so the
     * cache row shows first even though its id is 7.
     */
    public SettingsAdapter(InstafbAppSettingsActivityQw ia) {
        activity = ia;
        SettingsItem slow = new SettingsItem(activity, 1);
        SettingsItem savepath = new SettingsItem(activity, 2);
        SettingsItem media = new SettingsItem(activity, 3);
        SettingsItem license = new SettingsItem(activity, 4);
        SettingsItem privacy = new SettingsItem(activity, 5);
        SettingsItem cache = new SettingsItem(activity, 7);
        SettingsItem adfree = new SettingsItem(activity, 8);
        items[0] = cache;
        items[1] = adfree;
        items[2] = slow;
        items[3] = savepath;
        items[4] = media;
        items[5] = license;
        items[6] = privacy;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SettingsViewHolder vh = (SettingsViewHolder) holder;
        SettingsItem item = items[position];
        vh.icon.setImageResource(item.iconRes);
        vh.title.setText((String) item.title);
        vh.text.setText((String) item.text);
    }
    

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Rows are inflated with the activity's context and attached to the parent only by the
        // RecyclerView.
        View v = LayoutInflater.from(activity).inflate(R.layout.instafb_app_settings_rv_qw, parent, false);
        return new SettingsViewHolder(v, this);
    }
    

    public void updateItemText(String text, int id) {
        // The id is mapped to a position; for example id 2 is at position 3. An unknown id shows
        // an error dialog and changes nothing.
        int pos = indexOfId(id);
        if (pos < 0) {
            DialogHelper.showMessageDialog(activity, "Error", "Invalid item position");
            return;
        }
        items[pos].text = text;
        // Only the changed row is rebound, which redraws it with the new text.
        notifyItemChanged(pos);
    }
    
    @Override
    public int getItemCount()
    {
        return items.length;
    }

    /**
     * A linear scan that returns the first position holding the id, or -1 if none does. For
     * example, id 7 returns 0.
     */
    public int indexOfId(int id) {
        for (int i=0, end=items.length; i < end; i++) {
            if (items[i].id==id) return i;
        }
        return -1;
    }
}
