/*
 * Shows a title-less activity whose single text view displays the "intent_simple_dia_text" extra,
 * and closes itself when simple_dia_click is invoked.
 */
package brivelin.app.lee;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SimpleDia extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android rejects the
        // request.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instafb_simple_dia);
        String dialogText = getIntent().getStringExtra("intent_simple_dia_text");
        TextView text = findViewById(R.id.simple_dia_text);
        text.setText(dialogText);
    }

    public void simple_dia_click(View view) {
        finish();
    }
}
