package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.b_2;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.almaali.R;

import adapters.NewsAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import helpers.ItemSpacingDecoration;
import helpers.RequestQueueManager;

import models.NewsItem;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.DimenUtils;

import u1.j_2;
import u1.m_2;
import u1.n_2;
import u1.s_2;
import u1.t_2;
import u1.u_2;

import v1.l_2;

/**
 * News list that shows the copy cached under "REF_LAST_NEWS" first, then fetches a fresh list from
 * the server.
 */
public class AC_NEWS_LIST extends BaseActivity {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    private final List<NewsItem> items = new ArrayList<>();
    private ContentLoadingProgressBar progressBar;
    private CardView noDataCard;
    private View reloadView;

    /**
     * Set only by a swipe or a reload tap. Until then, errors that occur while items are listed
     * show no snackbar.
     */
    private boolean refreshRequested = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_news_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "الأنشطة والفعاليات المدرسية";
        super.onCreate(savedInstanceState);

        // Any exception here leaves the screen partly set up with no message shown.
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
            recyclerView.h(itemDecoration);

            adapter = new NewsAdapter(b_2.w(this), items, (byte) 2, this);
            recyclerView.setAdapter(adapter);

            progressBar = findViewById(R.id.PB);
            progressBar.c();

            setupListeners();

            // The cache is written by onNewsReceived. When a cached copy exists, the list is
            // filled from it and the spinner is hidden before the network call.
            String storedResponse = prefs.getString("REF_LAST_NEWS", "");
            if (storedResponse.length() > 0) {
                loadCachedNews();
                progressBar.a();
            } else {
                progressBar.c();
            }

            // Runs whether or not a cached copy was shown.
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
     * Every entry needs all the keys read below. A missing key makes getString throw, which stops
     * the loop and skips the adapter update.
     */
    private void loadCachedNews() {
        try {
            String storedResponse = prefs.getString("REF_LAST_NEWS", "");
            if (storedResponse.length() > 0) {
                JSONArray jsonArray = new JSONArray(storedResponse);
                items.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject newsObject = jsonArray.getJSONObject(i);
                    String newsId = newsObject.getString("N_ID");
                    String newsTitle = newsObject.getString("TITLE");
                    // The value is discarded, but the key is still required. Items get the current
                    // time via new Date().
                    newsObject.getString("N_TIME");
                    String newsContent = newsObject.getString("INTRO");
                    String newsLongContent = newsObject.getString("CONTENT");
                    String smallImg = newsObject.getString("S_IMG");
                    String bigImg = newsObject.getString("B_IMG");

                    // N_ID must parse as a long, or the remaining entries are skipped.
                    NewsItem newsItem = new NewsItem(
                            Long.parseLong(newsId), newsTitle, new Date(), newsContent, newsLongContent, smallImg, bigImg);
                    items.add(newsItem);
                }
                adapter.setItems(items);
                adapter.j();
            }
        } catch (Exception ignored) {
        }
    }

    private void fetchNews() {
        if (swipeRefresh.k()) {
            reloadView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            reloadView.setVisibility(View.GONE);
            // The spinner appears only when nothing is listed, so cached items are not hidden
            // behind it.
            if (items.size() == 0)
                progressBar.setVisibility(View.VISIBLE);
        }

        String url = getString(R.string.website_base) + "json/news_list.php?key=DSD";
        // Same tag as in requestNews and onDestroy, so a new fetch replaces any pending one.
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("GET_NEWS_AC");
        requestNews(url);
    }

    /**
     * With an empty list, a j_2 error shows the reload view. With items listed, j_2 and t_2 errors
     * show a snackbar only after a user refresh. The s_2, a_2 and m_2 branches, and any other
     * type, only hide the indicators.
     */
    private void showRequestError(u_2 error) {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        if (error instanceof j_2) {
            if (items.size() <= 0) {
                reloadView.setVisibility(View.VISIBLE);
            } else {
                if (!refreshRequested)
                    return;
                Snackbar.Z(recyclerView, "جهازك غير متصل بشبكة الانترنت", Snackbar.LENGTH_LONG).P();
            }
        } else if (error instanceof s_2) {
        } else if (error instanceof u1.a_2) {
        } else if (error instanceof m_2) {
        } else if (error instanceof t_2) {
            if (!refreshRequested)
                return;
            Snackbar.Z(recyclerView, "انتهى وقت الطلب يرجى إعادة المحاولة", Snackbar.LENGTH_LONG).P();
        }
    }

    private void requestNews(String url) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("na", "API_KEY_PLACEHOLDER");
            jsonBody.put("app_version", 9);

            n_2<JSONObject> jsonObjectRequest = new l_2(1, url, jsonBody,
                    this::onNewsReceived, this::showRequestError);

            jsonObjectRequest.N(new u1.e_2(10000, 1, 1.0f));
            jsonObjectRequest.Q("GET_NEWS_AC");
            jsonObjectRequest.P(false);
            RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * The cache and items change only when "result" is a JSONArray. Otherwise the adapter gets the
     * current items again.
     */
    private void onNewsReceived(JSONObject response) {
        try {
            Object result = response.get("result");
            if (result instanceof JSONArray) {
                JSONArray jsonArray = response.getJSONArray("result");
                // The raw array is stored before parsing, so loadCachedNews later sees exactly
                // what the server sent, including entries that fail to parse.
                prefs.edit().putString("REF_LAST_NEWS", jsonArray.toString()).apply();

                items.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject newsObject = jsonArray.getJSONObject(i);
                    String newsId = newsObject.getString("N_ID");
                    String newsTitle = newsObject.getString("TITLE");
                    newsObject.getString("N_TIME");
                    String newsContent = newsObject.getString("INTRO");
                    String newsLongContent = newsObject.getString("CONTENT");
                    String smallImg = newsObject.getString("S_IMG");
                    String bigImg = newsObject.getString("B_IMG");

                    NewsItem newsItem = new NewsItem(
                            Long.parseLong(newsId), newsTitle, new Date(), newsContent, newsLongContent, smallImg, bigImg);
                    items.add(newsItem);
                }
            }

            adapter.setItems(items);
            adapter.j();

            // An empty result shows the no-data card instead of the list.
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
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("GET_NEWS_AC");
    }
}
