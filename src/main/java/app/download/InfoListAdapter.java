/*
 * Shows a string of "label=value" entries joined by "<|>" as two-column list rows. The constructor
 * splits the string into lines, getCount and getItem serve those lines, and getView fills a label
 * view and a value view from each line, choosing between two row layouts by viewType.
 */
package app.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import brivelin.app.lee.R;

import java.util.regex.Pattern;

public class InfoListAdapter
extends BaseAdapter {

    public String[] lines;
    public final int viewType;

    public InfoListAdapter(String lines, int viewType) {
        this.viewType = viewType;
        // Pattern.quote is needed because "|" means alternation in a regex; "Name=a.zip<|>Size=2
        // MB" becomes two lines.
        this.lines = lines.split(Pattern.quote("<|>"));
    }

    @Override
    public int getCount() {

        switch (viewType) {
            case 0:
                return lines.length;
            default:
                return lines.length;
        }
    }

    @Override
    public Object getItem(int position) {

        switch (viewType) {
            case 0:
                switch (viewType) {
                    case 0:
                        return lines[position];
                    default:
                        return lines[position];
                }
            default:
                String ans = null;
                switch (viewType) {
                    case 0:
                        ans = lines[position];
                        break;
                    default:
                        ans = lines[position];
                        break;
                }
                return ans;
        }
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // viewType 0 uses the dialog row layout; any other value uses the file-info row layout
        // with its own view ids.
        switch (viewType) {

            case 0:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dlqwert_dia_info_lv_qw,
                                    null);
                }

                String text = (String)getItem(position);
                // Each line must contain "=", otherwise indexOf gives -1 and the substring call
                // fails. Text before the first "=" becomes the label and everything after it the
                // value, so "Size=10=MB" shows "Size" and "10=MB".
                int sepIndex = text.indexOf("=");
                TextView q = convertView.findViewById(R.id.fxdl_info_lv_q);
                TextView a = convertView.findViewById(R.id.fxdl_info_lv_a);
                q.setText(text.substring(0, sepIndex));
                a.setText(text.substring(sepIndex+1));

                return convertView;

            default:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fileqwert_info_lv_qw,
                                    null);
                }

                String text1 = (String)getItem(position);
                int sepIndex1 = text1.indexOf("=");
                TextView q1 =
                        convertView.findViewById(R.id.lxfm_fol_act_info_que);
                TextView a1 =
                        convertView.findViewById(R.id.lxfm_fol_act_info_ans);
                q1.setText(text1.substring(0, sepIndex1));
                a1.setText(text1.substring(sepIndex1+1));

                return convertView;
        }
    }

}
