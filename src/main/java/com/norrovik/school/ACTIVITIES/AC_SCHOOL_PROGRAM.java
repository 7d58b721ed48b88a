/*
 * Shows one program's detail from intent extras: an id, a drawable id, a title and six optional
 * text lines. The title becomes the toolbar title before super.onCreate, and then a background
 * image and the program image are loaded with Glide. Program id 3 gets a fixed square image
 * without cropping, and any other id gets a center-cropped one. Each text view is made visible
 * only when its string is non-empty.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrovik.almaali.R;

import utils.DimenUtils;

public class AC_SCHOOL_PROGRAM extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_school_program;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the title can be assigned first. A missing p_id
        // or p_res_id reads as 0.
        int progId = getIntent().getIntExtra("p_id", 0);
        int progResId = getIntent().getIntExtra("p_res_id", 0);
        String progTitle = getIntent().getStringExtra("p_title");
        String progTv11 = getIntent().getStringExtra("p_T11");
        String progTv12 = getIntent().getStringExtra("p_T12");
        String progTv21 = getIntent().getStringExtra("p_T21");
        String progTv22 = getIntent().getStringExtra("p_T22");
        String progTv31 = getIntent().getStringExtra("p_T31");
        String progTv32 = getIntent().getStringExtra("p_T32");

        toolbarTitle = progTitle;
        super.onCreate(savedInstanceState);

        try {
            ImageView bgImg = findViewById(R.id.bg_img);
            Glide.with(getBaseContext()).load(R.drawable.bg_template).into(bgImg);

            ImageView img = findViewById(R.id.img);

            // For id 3 the image view is forced to 200 × 200 dp with 20 px padding on each side,
            // because setPadding takes pixels, not dp. The layout params are changed here, before
            // the first layout pass.
            if (progId == 3) {
                Glide.with(this).asBitmap().load(progResId).into(img);

                img.getLayoutParams().height = DimenUtils.dpToPx(this, 200);
                img.getLayoutParams().width = DimenUtils.dpToPx(this, 200);
                img.setPadding(20, 20, 20, 20);
            } else {
                Glide.with(this).asBitmap().load(progResId)
                        .apply(new RequestOptions().centerCrop())
                        .into(img);
            }

            // A missing text extra is null and length() throws. The catch below then ends setup,
            // so this view and every later one keep their layout defaults.
            if (progTv11.length() > 0) {
                findViewById(R.id.tv11).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv11)).setText(progTv11);
            }
            if (progTv12.length() > 0) {
                findViewById(R.id.tv12).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv12)).setText(progTv12);
            }

            if (progTv21.length() > 0) {
                findViewById(R.id.tv21).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv21)).setText(progTv21);
            }
            if (progTv22.length() > 0) {
                findViewById(R.id.tv22).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv22)).setText(progTv22);
            }

            if (progTv31.length() > 0) {
                findViewById(R.id.tv31).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv31)).setText(progTv31);
            }
            if (progTv32.length() > 0) {
                findViewById(R.id.tv32).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv32)).setText(progTv32);
            }
        } catch (Exception ignored) {
        }
    }
}
