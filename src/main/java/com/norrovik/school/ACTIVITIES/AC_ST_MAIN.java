/*
 * Builds the detail text from four extras, and shows the picture only when an image URL is
 * present.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrovik.almaali.R;

/**
 * One student's details, from the extras the student list passes; titled with the name.
 */
public class AC_ST_MAIN extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_plain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Set before super.onCreate, because BaseActivity applies toolbarTitle to the action bar
        // there.
        toolbarTitle = intent.getStringExtra("stu_name");
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which has set the content view that findViewById searches.
        String details = "الفرع: " + intent.getStringExtra("bran_name")
                + "\nالقسم: " + intent.getStringExtra("dep_name")
                + "\nالصف: " + intent.getStringExtra("class_name")
                + "\nالشعبة: " + intent.getStringExtra("div_name");
        ((TextView) findViewById(R.id.TXT_INFO)).setText(details);

        String imgUrl = intent.getStringExtra("img_url");
        // With no URL, the image view keeps the visibility the layout gives it.
        if (imgUrl != null && imgUrl.length() > 0) {
            ImageView img = findViewById(R.id.IMG1);
            img.setVisibility(View.VISIBLE);
            Glide.with(this).load(imgUrl).into(img);
        }
    }
}
