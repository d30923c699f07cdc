package brivelin.app.lee.dlqwert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of a download notification's tap: opens the downloads list with that download
 * ("intent_dl_id") highlighted, then closes.
 */
public class DlqwertNotiActQw extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, DlqwertActivityQw.class);
        intent.putExtra("intent_dl_id", getIntent().getLongExtra("intent_dl_id", -1));
        // CLEAR_TOP together with SINGLE_TOP reuses a running downloads list, which then gets
        // onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
