/*
 * Shows one news item, fetched from the server by the id passed in the "n_id" extra. onCreate
 * wires the views and calls loadNews, which sets the loading state, clears any earlier request
 * under this item's tag and hands the URL to requestDetail. requestDetail posts a small JSON body
 * through the shared Volley queue. A reply goes to showDetail, which fills the title, text and
 * large image, and a failure goes to showRequestError. The swipe-to-refresh gesture and the reload
 * view both rerun loadNews.
 */
package com.norrovik.school.ACTIVITIES;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.almaali.R;

import helpers.RequestQueueManager;

import org.json.JSONObject;

import utils.DimenUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class AC_NEWS_DETAIL extends BaseActivity {
    /**
     * Stays 0 when the "n_id" extra is missing, and the request then asks for id=0 under the tag
     * GET_NEWS_0.
     */
    private long newsId = 0;

    private ContentLoadingProgressBar progressBar;
    private TextView titleView, contentView;
    private ImageView imageView;
    private SwipeRefreshLayout swipeRefresh;
    private View reloadView, contentCard;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_news_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the title is in place while the base class's onCreate
        // runs.
        toolbarTitle = "الأنشطة والفعاليات المدرسية";
        super.onCreate(savedInstanceState);

        newsId = getIntent().getLongExtra("n_id", 0);
        progressBar = findViewById(R.id.PB);
        titleView = findViewById(R.id.TXT_TITLE);
        contentView = findViewById(R.id.TXT_CONTENT);
        imageView = findViewById(R.id.IMG1);
        swipeRefresh = findViewById(R.id.SRL);
        reloadView = findViewById(R.id.L_RELOAD);
        contentCard = findViewById(R.id.GC);

        reloadView.setOnClickListener(this::onReloadClick);
        swipeRefresh.setOnRefreshListener(this::loadNews);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Mirror the progress bar for right-to-left layouts
        if (DimenUtils.isRtl(this)) {
            progressBar.setRotationY(180);
        }

        loadNews();
    }

    private void onReloadClick(View v) {
        loadNews();
    }

    private void loadNews() {
        // A swipe refresh already shows its own spinner and keeps the old content, so only the
        // reload view and progress bar are hidden. Other loads hide the content card and show the
        // bar.
        if (swipeRefresh.isRefreshing()) {
            reloadView.setVisibility(View.GONE);
            progressBar.hide();
        } else {
            reloadView.setVisibility(View.GONE);
            contentCard.setVisibility(View.GONE);
            progressBar.show();
        }

        String url = getString(R.string.website_base) + "json/news_detail.php?id=" + newsId;
        // Same tag that requestDetail sets, so a request for this item still pending from an
        // earlier load is cleared before the new one is queued.
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("GET_NEWS_" + newsId);
        requestDetail(url);
    }

    private void showRequestError(VolleyError error) {
        progressBar.hide();
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

        // For every error type, a visible content card keeps its content and gets a snackbar,
        // while a hidden card gives way to the reload view.
        if (error instanceof NetworkError) {
            if (contentCard.getVisibility() == View.VISIBLE) {
                Snackbar.make(contentCard, "لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        } else if (error instanceof TimeoutError) {
            if (contentCard.getVisibility() == View.VISIBLE) {
                Snackbar.make(contentCard, "لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        } else {
            if (contentCard.getVisibility() == View.VISIBLE) {
                Snackbar.make(contentCard, "لا يمكن الاتصال بالسيرفر", Snackbar.LENGTH_LONG).show();
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestDetail(String url) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("na", "API_KEY_PLACEHOLDER");
            jsonBody.put("app_version", 9);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    this::showDetail, this::showRequestError);

            // 10,000 ms first timeout and one retry with backoff 1.0. The retry waits 20,000 ms,
            // so a server that never answers is reported after about 30 s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            jsonObjectRequest.setTag("GET_NEWS_" + newsId);
            jsonObjectRequest.setShouldCache(false);
            RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    private void showDetail(JSONObject response) {
        try {
            // Shown first, so a parse failure further down still leaves the card visible with
            // whatever was set before it.
            contentCard.setVisibility(View.VISIBLE);

            if (response.has("TITLE")) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(response.getString("TITLE"));
            }

            if (response.has("CONTENT")) {
                contentView.setText(response.getString("CONTENT"));
            }

            // Loaded only when B_IMG has more than three characters, so a value like "abc" is
            // skipped.
            if (response.has("B_IMG") && response.getString("B_IMG").length() > 3) {
                RequestOptions myOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .encodeFormat(Bitmap.CompressFormat.JPEG)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                imageView.setAdjustViewBounds(true);
                Glide.with(this)
                        .asBitmap()
                        .load(response.getString("B_IMG"))
                        .apply(myOptions)
                        .into(imageView);
            }
        } catch (Exception ignored) {
        }

        // Outside the try block, so both loading indicators stop even when parsing throws.
        swipeRefresh.setRefreshing(false);
        progressBar.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("GET_NEWS_" + newsId);
    }
}
