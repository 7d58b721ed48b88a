/*
 * Shows the text from the "message" extra in TV_MSG and ends the activity when button3 is tapped.
 * A missing extra leaves the text empty, since TextView treats null as empty text.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrovik.almaali.R;

public class AC_OK extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ok);

        String message = getIntent().getStringExtra("message");
        TextView textView = findViewById(R.id.TV_MSG);
        textView.setText(message);

        findViewById(R.id.button3).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        finish();
    }
}
