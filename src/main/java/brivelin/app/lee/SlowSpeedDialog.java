package brivelin.app.lee;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * The download speed dialog: number of threads and chunk size (KB, -1 = whole file) of new downloads,
 * saved as "sp_slow_speed_threads" / "sp_slow_speed_chunks". The init config's "dl_settings" gives the
 * choices (speedLabels) and the defaults (speedSettings).
 */
public class SlowSpeedDialog {
    public static SpeedLabels speedLabels;
    public static SpeedSettings speedSettings;

    /** Comma-separated choices: thread counts ("dyn_thr") and chunk sizes in KB ("dyn_ch"). */
    public static class SpeedLabels {
        public String dynThr;
        public String dynCh;

        public SpeedLabels(String dynThr, String dynCh) {
            this.dynThr = dynThr;
            this.dynCh = dynCh;
        }
    }

    /** Remote defaults; chunkBytes is -1 for none. */
    public static class SpeedSettings {
        public int threads;
        public int chunkBytes;
        public boolean forced;

        public SpeedSettings(int threads, int partialRange, boolean forced) {
            this.threads = threads;
            // The config gives KB and the value is stored in bytes, so 512 becomes 524288; -1 is
            // kept as it is.
            this.chunkBytes = partialRange == -1 ? -1 : partialRange * 1024;
            this.forced = forced;
        }
    }

    /**
     * Entries that are not integers are dropped. The fallback applies only when list is null, so
     * an empty string gives an empty result.
     */
    static ArrayList<Integer> choices(String list, String fallback) {
        ArrayList<Integer> out = new ArrayList<>();
        for (String s : (list != null ? list : fallback).split(",")) {
            try {
                out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    public static void showSlowSpeedDialog(final Context ctx) {
        SpeedLabels labels = speedLabels;
        final ArrayList<Integer> threads = choices(labels == null ? null : labels.dynThr, "1,2,3,4,6,8");
        final ArrayList<Integer> chunks = choices(labels == null ? null : labels.dynCh, "-1,256,512,1024,2048,4096");

        int curThreads;
        int curChunks;
        if (speedSettings != null) {
            curThreads = speedSettings.threads;
            // The value goes back to KB to match the choice values, so 524288 gives 512.
            curChunks = speedSettings.chunkBytes == -1 ? -1 : speedSettings.chunkBytes / 1024;
        } else {
            // -1 means unset. Threads then default to 1, and chunks stay -1 (whole file).
            curThreads = DialogHelper.intPreference(ctx, "sp_slow_speed_threads", -1);
            if (curThreads == -1) curThreads = 1;
            curChunks = DialogHelper.intPreference(ctx, "sp_slow_speed_chunks", -1);
        }
        // A current value that is not among the choices is added, so indexOf below never returns
        // -1.
        if (!threads.contains(curThreads)) threads.add(curThreads);
        if (!chunks.contains(curChunks)) chunks.add(curChunks);

        ArrayList<String> threadTexts = new ArrayList<>();
        for (int t : threads) threadTexts.add(t + (t == 1 ? " thread" : " threads"));
        ArrayList<String> chunkTexts = new ArrayList<>();
        for (int c : chunks) chunkTexts.add(c == -1 ? "Whole file" : c + " KB");

        View v = LayoutInflater.from(ctx).inflate(R.layout.instafb_slow_speed_dia, null);
        final Spinner threadSpinner = v.findViewById(R.id.slow_speed_threads);
        final Spinner chunkSpinner = v.findViewById(R.id.slow_speed_chunks);
        threadSpinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, threadTexts));
        chunkSpinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, chunkTexts));
        threadSpinner.setSelection(threads.indexOf(curThreads));
        chunkSpinner.setSelection(chunks.indexOf(curChunks));

        new AlertDialog.Builder(ctx)
                .setTitle("Download speed")
                .setView(v)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Spinner positions index the same lists the texts were built from.
                        int t = threads.get(threadSpinner.getSelectedItemPosition());
                        int c = chunks.get(chunkSpinner.getSelectedItemPosition());
                        DialogHelper.intPreference(ctx, "sp_slow_speed_threads", t);
                        // -1 (whole file) is the read marker of intPreference: it is saved by removing the value
                        DialogHelper.intPreference(ctx, "sp_slow_speed_chunks", c == -1 ? -918383 : c);
                        // A non-forced remote default gives way once the user saves, so later
                        // reads fall back to the saved preferences. A forced one keeps overriding
                        // them.
                        if (speedSettings != null && !speedSettings.forced) {
                            speedSettings = null;
                        }
                    }
                })
                .create().show();
    }
}
