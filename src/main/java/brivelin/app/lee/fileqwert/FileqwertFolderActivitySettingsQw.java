package brivelin.app.lee.fileqwert;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.filebrowser.FileUtils;
import brivelin.app.lee.R;

/**
 * The browser's own settings. Each option writes the static the browser reads and its preference
 * (the keys read in FileqwertFolderActivityQw.onCreate).
 */
public class FileqwertFolderActivitySettingsQw extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileqwert_settings_qw);
        setSupportActionBar(findViewById(R.id.lxfm_settings_toolbar));
        // Non-null because the toolbar was set as the action bar on the line before.
        getSupportActionBar().setTitle("File settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CheckBox hidden = findViewById(R.id.lxfm_settings_hidden);
        // The checked state is set before the listener is attached, so the initial state is not
        // written back. The same order holds for every option here.
        hidden.setChecked(FileqwertFolderActivityQw.showHidden == 1);
        hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                FileqwertFolderActivityQw.showHidden = checked ? 1 : 0;
                FileUtils.intPref(FileqwertFolderActivitySettingsQw.this, "show_hidden_key", FileqwertFolderActivityQw.showHidden);
            }
        });

        // 1 opens media in the app, 2 through other apps (as the app settings store it).
        CheckBox media = findViewById(R.id.lxfm_settings_media);
        // Unchecking stores 2, not 0, so any value other than 1 shows as unchecked.
        media.setChecked(FileqwertFolderActivityQw.mediaAutoScan == 1);
        media.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                FileqwertFolderActivityQw.mediaAutoScan = checked ? 1 : 2;
                FileUtils.intPref(FileqwertFolderActivitySettingsQw.this, "sp_media_auto", FileqwertFolderActivityQw.mediaAutoScan);
            }
        });

        // 0 replace, 1 keep both, 2 none; none checked (10) until one is chosen.
        RadioGroup conflict = findViewById(R.id.lxfm_settings_conflict);
        // The array index is the stored value, so this order must stay replace, keep both, none.
        final int[] ids = {R.id.lxfm_settings_replace, R.id.lxfm_settings_keep, R.id.lxfm_settings_none};
        int action = FileqwertFolderActivityQw.copyMoveAction;
        // Values outside 0..2, such as 10, leave the group unchecked and keep ids from being
        // indexed out of range.
        if (action >= 0 && action <= 2) conflict.check(ids[action]);
        conflict.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // RadioGroup reports -1 when cleared. That matches no id, so nothing is stored.
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == id) {
                        FileqwertFolderActivityQw.copyMoveAction = i;
                        FileUtils.intPref(FileqwertFolderActivitySettingsQw.this, "copy_move", i);
                    }
                }
            }
        });

        CheckBox ask = findViewById(R.id.lxfm_settings_ask);
        ask.setChecked(FileqwertFolderActivityQw.copyMoveAsk == 1);
        ask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                FileqwertFolderActivityQw.copyMoveAsk = checked ? 1 : 0;
                FileUtils.intPref(FileqwertFolderActivitySettingsQw.this, "copy_move_ask", FileqwertFolderActivityQw.copyMoveAsk);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
