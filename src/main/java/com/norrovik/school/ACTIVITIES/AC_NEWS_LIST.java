/*
 * Lists news items, showing the last server reply saved in preferences under "REF_LAST_NEWS" while
 * a fresh copy is fetched. onCreate sets up the list, fills it from that saved copy through
 * loadCachedNews when one exists, and always calls fetchNews. fetchNews clears any pending request
 * tagged GET_NEWS_AC and has requestNews post to the server. onNewsReceived saves the new array,
 * rebuilds the items list and shows or hides the no-data card, while showRequestError handles
 * failures. The adapter, both parse loops and the visibility checks all share the one items list,
 * and its size decides whether errors show the reload view.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.almaali.R;

import adapters.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

import helpers.ItemSpacingDecoration;
import helpers.RequestQueueManager;

import models.NewsItem;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.DimenUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class AC_NEWS_LIST extends BaseActivity {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    /**
     * Handed to the adapter at construction and passed again to setItems. Both loaders clear and
     * refill this same list rather than building a new one.
     */
    private final List<NewsItem> items = new ArrayList<>();
    private ContentLoadingProgressBar progressBar;
    private CardView noDataCard;
    private View reloadView;

    /**
     * Set by a swipe refresh or a reload tap, and stays true from then on. showRequestError reads
     * it to keep snackbars off the first automatic load.
     */
    private boolean refreshRequested = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_news_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        toolbarTitle = "الأنشطة والفعاليات المدرسية";
        super.onCreate(savedInstanceState);

        try {
            noDataCard = findViewById(R.id.card_no_data);
            reloadView = findViewById(R.id.L_RELOAD);

            swipeRefresh = findViewById(R.id.swipeToRefresh);
            swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

            recyclerView = findViewById(R.id.RV);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            int spacingInPixels = DimenUtils.dpToPx(this, 5);
            ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(0, spacingInPixels);
            recyclerView.addItemDecoration(itemDecoration);

            adapter = new NewsAdapter(Glide.with(this), items, (byte) 2, this);
            recyclerView.setAdapter(adapter);

            progressBar = findViewById(R.id.PB);
            progressBar.show();

            setupListeners();

            String storedResponse = prefs.getString("REF_LAST_NEWS", "");
            if (storedResponse.length() > 0) {
                loadCachedNews();
                // ContentLoadingProgressBar.show only makes the bar appear after a short delay,
                // and a hide right after cancels that, so with a saved copy the bar never shows.
                progressBar.hide();
            } else {
                progressBar.show();
            }

            // Runs whether or not a saved copy was shown. loadCachedNews has already filled items
            // by now, so fetchNews sees the cached count.
            fetchNews();
        } catch (Exception ignored) {
        }
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        reloadView.setOnClickListener(this::onReloadClick);
    }

    private void onRefresh() {
        refreshRequested = true;
        fetchNews();
    }

    private void onReloadClick(View v) {
        refreshRequested = true;
        fetchNews();
    }

    /**
     * Every entry needs all the keys read below. An entry that lacks one is left out, and the
     * others are still listed.
     */
    private void loadCachedNews() {
        try {
            String storedResponse = prefs.getString("REF_LAST_NEWS", "");
            if (storedResponse.length() > 0) {
                // A saved string that is not a JSON array throws here, before items is cleared, so
                // the outer catch leaves the list and adapter as they were.
                JSONArray jsonArray = new JSONArray(storedResponse);
                items.clear();
                for (int i = 0; i < jsonArray.length(); i++) try {
                    JSONObject newsObject = jsonArray.getJSONObject(i);
                    String newsId = newsObject.getString("N_ID");
                    String newsTitle = newsObject.getString("TITLE");
                    // Each item keeps its own time.
                    String newsTime = newsObject.getString("N_TIME");
                    String newsContent = newsObject.getString("INTRO");
                    String newsLongContent = newsObject.getString("CONTENT");
                    String smallImg = newsObject.getString("S_IMG");
                    String bigImg = newsObject.getString("B_IMG");

                    // N_ID must parse as a long, or this entry is skipped.
                    NewsItem newsItem = new NewsItem(
                            Long.parseLong(newsId), newsTitle, NewsItem.parseTime(newsTime), newsContent, newsLongContent, smallImg, bigImg);
                    items.add(newsItem);
                } catch (Exception skipped) {
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    private void fetchNews() {
        // During a swipe refresh the swipe spinner stands in for the progress bar. Otherwise the
        // bar appears only while the list is empty, so saved items stay visible without a spinner
        // over them.
        if (swipeRefresh.isRefreshing()) {
            reloadView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            reloadView.setVisibility(View.GONE);
            if (items.size() == 0)
                progressBar.setVisibility(View.VISIBLE);
        }

        String url = getString(R.string.website_base) + "json/news_list.php?key=DSD";
        // Same tag that requestNews sets, so a request still pending from an earlier fetch is
        // cleared before the new one is queued.
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("GET_NEWS_AC");
        requestNews(url);
    }

    /**
     * With an empty list, every error shows the reload view. With items listed, NetworkError and TimeoutError
     * show a snackbar only after a user refresh. The ServerError, AuthFailureError and ParseError branches, and any other
     * type, add nothing more.
     */
    private void showRequestError(VolleyError error) {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // With nothing listed, the reload view is the only way to retry, so it is shown for every
        // error type before the checks below.
        if (items.size() <= 0) reloadView.setVisibility(View.VISIBLE);

        // Example: with a saved list shown, a NetworkError on the first automatic fetch returns
        // with no snackbar. After a swipe refresh, the same error shows the offline message.
        if (error instanceof NetworkError) {
            if (items.size() > 0) {
                if (!refreshRequested)
                    return;
                Snackbar.make(recyclerView, "جهازك غير متصل بشبكة الانترنت", Snackbar.LENGTH_LONG).show();
            }
        } else if (error instanceof ServerError) {
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ParseError) {
        } else if (error instanceof TimeoutError) {
            // This branch does not check the item count, so after a user refresh a timeout shows
            // the snackbar even over an empty list, beside the reload view.
            if (!refreshRequested)
                return;
            Snackbar.make(recyclerView, "انتهى وقت الطلب يرجى إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }
    }

    private void requestNews(String url) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("na", "API_KEY_PLACEHOLDER");
            jsonBody.put("app_version", 9);

            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    this::onNewsReceived, this::showRequestError);

            // 10,000 ms first timeout and one retry with backoff 1.0, so the retry waits 20,000 ms
            // before the error callback runs.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            jsonObjectRequest.setTag("GET_NEWS_AC");
            jsonObjectRequest.setShouldCache(false);
            RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * The cache and items change only when "result" is a JSONArray. Otherwise, a missing "result"
     * included, the adapter gets the current items again.
     */
    private void onNewsReceived(JSONObject response) {
        try {
            Object result = response.opt("result");
            if (result instanceof JSONArray) {
                JSONArray jsonArray = response.getJSONArray("result");
                // The raw array is saved before parsing, so entries that fail to parse stay in the
                // saved copy and are skipped again by loadCachedNews. Example: entries with N_ID
                // "7" and "x" are both saved, but only the first is listed, because Long.parseLong
                // throws on "x".
                prefs.edit().putString("REF_LAST_NEWS", jsonArray.toString()).apply();

                items.clear();
                for (int i = 0; i < jsonArray.length(); i++) try {
                    JSONObject newsObject = jsonArray.getJSONObject(i);
                    String newsId = newsObject.getString("N_ID");
                    String newsTitle = newsObject.getString("TITLE");
                    String newsTime = newsObject.getString("N_TIME");
                    String newsContent = newsObject.getString("INTRO");
                    String newsLongContent = newsObject.getString("CONTENT");
                    String smallImg = newsObject.getString("S_IMG");
                    String bigImg = newsObject.getString("B_IMG");

                    NewsItem newsItem = new NewsItem(
                            Long.parseLong(newsId), newsTitle, NewsItem.parseTime(newsTime), newsContent, newsLongContent, smallImg, bigImg);
                    items.add(newsItem);
                } catch (Exception skipped) {
                }
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            // An empty array, or no array while nothing was listed before, shows the no-data card.
            // Both branches hide the progress bar and the reload view.
            if (items.size() == 0) {
                noDataCard.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
            } else {
                noDataCard.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
            }

            swipeRefresh.setRefreshing(false);

        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any list request still pending under GET_NEWS_AC when the screen is destroyed.
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("GET_NEWS_AC");
    }
}
