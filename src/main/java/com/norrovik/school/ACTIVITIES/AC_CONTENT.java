package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.HtmlCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import com.bumptech.glide.Glide;
import com.norrovik.almaali.R;
import com.norrovik.school.WORKERS.APP_CONTENT_WORKER;

import androidx.work.Constraints;
import androidx.work.WorkManager;

/**
 * Fills a content page from intent extras: an optional action bar title, an image card with the
 * manager name and description, a title and an HTML body. Each view is hidden when its extra is
 * absent. It then enqueues a one-off APP_CONTENT_WORKER job that requires a network connection,
 * with content_code as its input. The unique work name per code plus KEEP means a pending or
 * running job for the same code is not queued twice.
 */
public class AC_CONTENT extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.ac_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Glide.with(getBaseContext()).load(R.drawable.bg_template).into((ImageView) findViewById(R.id.bg_img));
        // Null when the extra is missing; string concatenation then makes the work name
        // "APP_CONTENT_WORKER_null".
        String content_code = intent.getStringExtra("content_code");

        Data.Builder taskData = new Data.Builder();
        taskData.putString("content_code", content_code);

        if (intent.hasExtra("ac_title")) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(intent.getStringExtra("ac_title"));
        }

        if (intent.hasExtra("img")) {
            // The image card and both manager lines appear only together, and their texts always
            // come from the manager string resources.
            findViewById(R.id.card_img).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.IMG)).setImageResource(intent.getIntExtra("img", 0));
            findViewById(R.id.txt_MANAGER1).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_MANAGER2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_MANAGER1)).setText(R.string.manager_name);
            ((TextView) findViewById(R.id.txt_MANAGER2)).setText(R.string.manager_desc);
        } else {
            findViewById(R.id.card_img).setVisibility(View.GONE);
            findViewById(R.id.txt_MANAGER1).setVisibility(View.GONE);
            findViewById(R.id.txt_MANAGER2).setVisibility(View.GONE);
        }

        if (intent.hasExtra("title")) {
            findViewById(R.id.txt_TITLE).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_TITLE)).setText(intent.getStringExtra("title"));
        } else {
            findViewById(R.id.txt_TITLE).setVisibility(View.GONE);
        }

        if (intent.hasExtra("content")) {
            findViewById(R.id.txt_CONTENT).setVisibility(View.VISIBLE);
            // The compact mode separates block elements with single line breaks.
            Spanned sp = HtmlCompat.fromHtml(intent.getStringExtra("content"), Html.FROM_HTML_MODE_COMPACT);
            ((TextView) findViewById(R.id.txt_CONTENT)).setText(sp);
        } else {
            findViewById(R.id.txt_CONTENT).setVisibility(View.GONE);
        }

        // The worker waits until a connected network is available.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        OneTimeWorkRequest contentWorkRequest = new OneTimeWorkRequest.Builder(APP_CONTENT_WORKER.class)
                .setConstraints(constraints)
                .setInputData(taskData.build())
                .build();

        // With KEEP, a new request is dropped while unfinished work of the same name exists:
        // opening the same content twice while offline leaves one queued job.
        WorkManager.getInstance(this.getApplicationContext()).beginUniqueWork("APP_CONTENT_WORKER_" + content_code, ExistingWorkPolicy.KEEP, contentWorkRequest).enqueue();
    }
}
