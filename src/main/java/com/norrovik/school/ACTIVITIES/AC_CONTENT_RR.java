package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrovik.almaali.R;

/**
 * Static screen that shows three string resources in three text views under a fixed toolbar title,
 * with the shared background image loaded through Glide.
 */
public class AC_CONTENT_RR extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.ac_content_rr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, the same order AC_BRAN_MAIN and AC_CHAT use.
        toolbarTitle = "الرؤية والرسالة والأهداف";
        super.onCreate(savedInstanceState);
        Glide.with(getBaseContext()).load(R.drawable.bg_template).into((ImageView) findViewById(R.id.bg_img));



				((TextView)findViewById(R.id.txt_12)).setText(getString(R.string.Roeytona));
				((TextView)findViewById(R.id.txt_22)).setText(getString(R.string.Resalatona));
				((TextView)findViewById(R.id.txt_32)).setText(getString(R.string.Ahdafona));
    }
}
