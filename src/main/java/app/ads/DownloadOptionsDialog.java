/*
 * Shows a dialog for picking one download quality from a JSON array, then starts the download.
 * show() builds the dialog with Cancel and Download buttons and hands setup to
 * OptionsShowListener, which runs once the dialog is shown. That listener attaches a
 * QualityAdapter to the RecyclerView and routes Download to QualityClickListener. The adapter
 * parses each entry into a QualityOption and tracks one selection across its radio buttons. The
 * click listener reads that selection to start the download, with videoTitle passed through.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import brivelin.app.lee.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOptionsDialog {
    
    public static void show(Context context, String videoTitle, JSONArray jarr) {
        View content = LayoutInflater.from(context).inflate(R.layout.instafb_dl_options_qw, null);
        RecyclerView rv = content.findViewById(R.id.dl_options_rv);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        DialogInterface.OnClickListener nlistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Download gets no listener here. Its handler is attached after show, replacing
        // AlertDialog's default handling that would close the dialog, so the dialog can stay open
        // when nothing is selected.
        builder.setNegativeButton("Cancel", nlistener)
            .setPositiveButton("Download", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new OptionsShowListener(context, rv, jarr, dialog, videoTitle));
        dialog.show();
    }

    /**
     * One parsed entry. quality is the radio label; name, url and extraUrl go to the download;
     * simpleHd controls whether the extra row view is shown.
     */
    public static class QualityOption {
        public String name;
        public String quality;
        public String url;
        public String extraUrl;
        public boolean simpleHd;
    }

    public static class QualityAdapter extends RecyclerView.Adapter {
        
        public QualityOption[] options;
        /**
         * -1 means nothing is selected yet, which QualityClickListener checks before downloading.
         */
        public int selectedPosition = -1;
        /**
         * The radios sit in separate rows with no RadioGroup, so the checked one is remembered
         * here and unchecked by hand when another is picked.
         */
        public RadioButton selectedRadio;
        
        public static class QualityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RadioButton radio;
            public TextView others;
            public QualityAdapter adapter;
            public QualityViewHolder(QualityAdapter a, View itemView) {
                super(itemView);
                adapter = a;
                radio = itemView.findViewById(R.id.dl_options_radio);
                radio.setOnClickListener(this);
                others = itemView.findViewById(R.id.dl_options_others);
            }
        
            

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // Tapping the already selected row is ignored.
                if (adapter.selectedPosition == position) return;
                if (adapter.selectedRadio != null) {
                    adapter.selectedRadio.setChecked(false);
                }
                adapter.selectedRadio = ((RadioButton) view);
                adapter.selectedPosition = position;
                
            }
            
            

        }
        
        public QualityAdapter(JSONArray jarr) {
            try {
                int length = jarr.length();
                // "name", "quality" and "url" are required. On the first failure the loop stops,
                // and only the options before it are kept.
                options = new QualityOption[length];
                for (int i=0; i < length; i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    QualityOption qo = new QualityOption();
                    qo.name = jobj.getString("name");
                    qo.quality = jobj.getString("quality");
                    qo.url = jobj.getString("url");
                    qo.extraUrl = jobj.optString("url_extra", null);
                    qo.simpleHd = jobj.optBoolean("simple_hd", false);
                    options[i] = qo;
                }
            }
            catch (JSONException e) {
                // Counts the leading filled slots. The failing index was never written, so the
                // scan stops there. For example, if entry 2 of 4 lacks "url", options shrinks to
                // length 2.
                int kept = 0;
                while (options[kept] != null) kept++;
                options = java.util.Arrays.copyOf(options, kept);
            }
            
        }
            

        
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QualityViewHolder qvh = (QualityViewHolder) holder;
            QualityOption opt = options[position];
            qvh.others.setVisibility(opt.simpleHd ? View.VISIBLE : View.GONE);
            qvh.radio.setText(opt.quality);
            // Rows are recycled, so each bind resets the check from selectedPosition. When the
            // selected row is bound, selectedRadio is pointed at its current view, which keeps a
            // reused radio from showing a stale check.
            qvh.radio.setChecked(position == selectedPosition);
            if (position == selectedPosition) selectedRadio = qvh.radio;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.instafb_dl_options_rv_qw, parent, false);
            return new QualityViewHolder(this, v);
        }

        @Override
        public int getItemCount() {
            // Counts only the options kept after parsing, which may be fewer than the JSON
            // entries.
            return options.length;
        }
        
    }
}
