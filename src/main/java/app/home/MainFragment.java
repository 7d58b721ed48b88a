/*
 * Builds the home screen: an auto-advancing, looping image slider, a horizontal list of the latest
 * news, and tiles and social buttons that open content, other screens, a dialog or an external
 * app. The slider URLs and the news array come from two tagged Volley POST requests and are kept
 * in default SharedPreferences. Each start first shows what was stored earlier. The network then
 * refreshes that store, and the news response also refreshes the list at once. The slider runs on
 * a Handler loop that setupSlider starts and onDestroyView stops, and both requests are cancelled
 * by tag before a new fetch and in onDestroy.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.almaali.R;
import com.norrovik.school.ACTIVITIES.AC_BRAN_DETAIL;
import com.norrovik.school.ACTIVITIES.AC_BRAN_MAIN;
import com.norrovik.school.ACTIVITIES.AC_CONTENT;
import com.norrovik.school.ACTIVITIES.AC_NEWS_LIST;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAMS;

import adapters.ImageSliderAdapter;
import adapters.NewsAdapter;

import helpers.FixedSpeedScroller;
import helpers.RequestQueueManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * Implements View.OnClickListener itself, so every tile and social button registered in
 * onCreateView is handled by the single onClick below.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    private ContentLoadingProgressBar loadingBar;
    private ViewPager sliderPager;
    /**
     * sliderPosition mirrors the page last reported by onPageSelected and is what the edge-jump
     * logic reads; modalIcon is a drawable id handed to ModalFragment.
     */
    private int sliderPosition = 0, modalIcon = 0;
    private CardView cardNoData;
    private SharedPreferences prefs;
    /**
     * These three strings, with modalIcon, are set by onClick just before showModal reads them.
     */
    private String modalTitle = "", modalDescription = "", modalType = "";
    /**
     * One list instance is shared with newsAdapter: both fetch paths clear and refill it in place,
     * then notify the adapter.
     */
    private final List<NewsItem> newsItems = new ArrayList<>();
    private NewsAdapter newsAdapter;
    /**
     * Held in a field so onDestroyView can remove exactly the callback that advanceSlider keeps
     * reposting.
     */
    private Runnable sliderRunnable = null;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private final Handler sliderHandler = new Handler();

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle b) {
        // prefs must be set before setupSlider and setupNewsList, which read the stored slider
        // URLs and news from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        View v = inflater.inflate(R.layout.fr_main, group, false);
        loadingBar = v.findViewById(R.id.PB);
        cardNoData = v.findViewById(R.id.card_no_data);
        v.findViewById(R.id.V_1).setOnClickListener(this);
        v.findViewById(R.id.V_2).setOnClickListener(this);
        v.findViewById(R.id.V_3).setOnClickListener(this);
        v.findViewById(R.id.V_4).setOnClickListener(this);
        v.findViewById(R.id.V_BRANS_ADDRESS).setOnClickListener(this);
        v.findViewById(R.id.V_6).setOnClickListener(this);
        v.findViewById(R.id.V_7).setOnClickListener(this);
        v.findViewById(R.id.V_ALL_NEWS).setOnClickListener(this);
        v.findViewById(R.id.SO_FACEBOOK).setOnClickListener(this);
        v.findViewById(R.id.SO_WEB).setOnClickListener(this);
        v.findViewById(R.id.SO_YOUTUBE).setOnClickListener(this);
        v.findViewById(R.id.SO_WHATSAPP).setOnClickListener(this);
        // The bool resource picks between two label strings for the address tile; onClick reads
        // the same flag to choose which screen that tile opens.
        if(getResources().getBoolean(R.bool.is_HAS_BRANS))
            ((TextView) v.findViewById(R.id.TXT_BRANS_ADDRESS)).setText("فروعنا");
        else
            ((TextView) v.findViewById(R.id.TXT_BRANS_ADDRESS)).setText("عنواننا");
        sliderPager = v.findViewById(R.id.pager);
        // Height is half of the shorter screen side, e.g. a 1080 by 1920 screen gives 1080 / 2 =
        // 540 pixels, so the slider keeps one size in both orientations.
        sliderPager.getLayoutParams().height =
                ((DimenUtils.getScreenHeight() < DimenUtils.getScreenWidth() ? DimenUtils.getScreenHeight() :
                        DimenUtils.getScreenWidth()) / 2);
        // setupSlider needs sliderPager and prefs assigned above; setupNewsList then fills the
        // list from the cache and starts the news fetch.
        setupSlider();
        setupNewsList(v);
        loadingBar.show();
        return v;
    }

    // region === Slider ================================================
    private void setupSlider() {
        // The request only refreshes the stored URL list; the adapter built below uses whatever
        // was stored before, so new URLs appear the next time the slider is set up.
        fetchSliderImages();
        String urls = prefs.getString("REF_MAIN_SLIDER_URLS", "");
        ImageSliderAdapter listAdapter;
        // The last item is copied to the front and the first to the end so the slider can loop endlessly
        if (urls.length() > 0) {
            // The stored value is split on commas: "A,B,C" becomes [C, A, B, C, A], five pages
            // with the real images at 1 to 3; a single URL "A" becomes [A, A, A].
            listAdapter = new ImageSliderAdapter(getActivity().getApplicationContext(), "str");
            final String[] strUrlArray = urls.split(",");
            final List<String> strUrlList = new ArrayList<>(Arrays.asList(strUrlArray));
            int last = strUrlList.size() - 1;
            String firstStr = strUrlList.get(0);
            strUrlList.add(0, strUrlList.get(last));
            strUrlList.add(firstStr);
            listAdapter.setImageUrls(strUrlList);
        } else {
            // With nothing stored, the seven bundled drawables are used, wrapped the same way into
            // nine pages.
            listAdapter = new ImageSliderAdapter(getActivity().getApplicationContext(), "int");
            final int[] imgIdArray = {R.drawable.r02, R.drawable.r03, R.drawable.r04, R.drawable.r05, R.drawable.r06, R.drawable.r07, R.drawable.r08};
            final List<Integer> imgIdList = new ArrayList<>();
            for (int id : imgIdArray) {
                imgIdList.add(id);
            }
            int last = imgIdList.size() - 1;
            int first = imgIdList.get(0);
            imgIdList.add(0, imgIdList.get(last));
            imgIdList.add(first);
            listAdapter.setImageResources(imgIdList);
        }
        sliderPager.setAdapter(listAdapter);
        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Jump from a copied edge page to the real page it duplicates
                int pagesCount = sliderPager.getAdapter().getCount() - 1;
                if (sliderPosition == 0) {
                    sliderPager.setCurrentItem(pagesCount - 1, false);
                } else if (sliderPosition == pagesCount) {
                    sliderPager.setCurrentItem(1, false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded here so onPageScrollStateChanged knows which page the scroll settled
                // on.
                sliderPosition = position;
            }
        });
        // Replace the pager's scroller to slow down page transitions
        try {
            Field mScroller;
            // The field is looked up by its private name on the runtime class; if the lookup or
            // the set fails, the exception is swallowed and the pager keeps its own scroller and
            // speed.
            mScroller = sliderPager.getClass().getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(sliderPager, new FixedSpeedScroller(getActivity(), 750));
        } catch (Exception ignore) {

        }
        // Starts on page 1, the first real image, since page 0 is the wrapped copy of the last
        // one.
        sliderPager.setCurrentItem(1);
        scheduleSlider();
    }

    private void scheduleSlider() {
        // Each call makes a new Runnable and replaces the field, so onDestroyView removes the one
        // now pending.
        sliderRunnable = () -> advanceSlider();
        sliderHandler.postDelayed(sliderRunnable, 5000);
    }

    private void fetchSliderImages() {
        String URL = getString(R.string.website_base) + "json/get_main_slider.php";
        // Cancelling by tag first drops a slider request still in flight from an earlier view, so
        // only the new one gets a response.
        RequestQueueManager.getInstance(getActivity().getApplicationContext())
                .cancelAll("GET_MAIN_SLIDER");
        try {
            final JSONObject j = new JSONObject();
            j.put("na", "API_KEY_PLACEHOLDER");
            j.put("app_version", 9);
            // No error listener is given, so a failed slider request leaves the stored URLs as
            // they were.
            Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST
                    , URL, j,
                    this::onSliderResponse, null);
            // Volley's DefaultRetryPolicy: 10000 ms initial timeout, one retry, and backoff
            // multiplier 1 so the retry keeps the same timeout.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1));
            // This tag is what the cancel calls here and in onDestroy match on.
            jsonObjReq.setTag("GET_MAIN_SLIDER");
            // With caching off, each call goes to the server instead of Volley's response cache.
            jsonObjReq.setShouldCache(false);
            RequestQueueManager.getInstance(requireActivity().getApplicationContext())
                    .addToRequestQueue(jsonObjReq);
        } catch (final Exception ignore) {
        }
    }

    private void onSliderResponse(JSONObject response) {
        try {
            // "ok" in any letter case counts as success; data is stored as given and later split
            // on commas by setupSlider. A missing key throws and is ignored, leaving prefs
            // untouched.
            if (response.getString("result").toUpperCase().equals("OK")) {
                String data = response.getString("data");
                prefs.edit().putString("REF_MAIN_SLIDER_URLS", data).apply();
            }
        } catch (Exception ignore) {
        }
    }
    // endregion Slider

    // region === News List ================================================

    private void onNewsError(VolleyError error) {
        // The no-data card shows only when the list is still empty, so items loaded from the cache
        // stay visible after a failed refresh.
        loadingBar.hide();
        if (error instanceof NetworkError) {
        } else if (error instanceof ServerError) {
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ParseError) {
        } else if (error instanceof TimeoutError) {
        }
        cardNoData.setVisibility(newsItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void onNewsResponse(JSONObject response) {
        try {
            // A result that is not a JSON array, or a missing result key, leaves the list, the
            // cache and the views as they were.
            if (response.get("result") instanceof JSONArray) {
                final JSONArray result = response.getJSONArray("result");
                // The raw array is stored before parsing, so loadCachedNews later applies the same
                // per-item rules to it.
                prefs.edit().putString("REF_LAST_NEWS", result.toString()).apply();
                // Cleared only once the response is known to hold an array, so cached items stay
                // on screen until they are replaced.
                newsItems.clear();
                // An item that lacks one of the seven keys, or whose N_ID doesn't parse as a long,
                // is left out; the others are still listed and the adapter told.
                for (int i = 0; i < result.length(); i++) try {
                    JSONObject item = result.getJSONObject(i);
                    String n_id, title, n_time, intro, content, simg, bimg;
                    n_id = item.getString("N_ID");
                    title = item.getString("TITLE");
                    n_time = item.getString("N_TIME");
                    intro = item.getString("INTRO");
                    content = item.getString("CONTENT");
                    simg = item.getString("S_IMG");
                    bimg = item.getString("B_IMG");
                    // N_TIME is converted by NewsItem.parseTime, and the other strings are passed
                    // on unchanged.
                    NewsItem newsItem = new NewsItem(Long.parseLong(n_id),
                            title,
                            NewsItem.parseTime(n_time),
                            intro,
                            content,
                            simg,
                            bimg
                    );
                    newsItems.add(newsItem);
                } catch (Exception skipped) {
                }
                newsAdapter.setItems(newsItems);
                newsAdapter.notifyDataSetChanged();
                loadingBar.hide();
                // The card shows when the array was empty or every item in it was skipped.
                cardNoData.setVisibility(newsItems.size() == 0 ? View.VISIBLE : View.GONE);
            }
        } catch (final Exception ignore) {
        }
    }

    private void fetchNews() {
        String URL = getString(R.string.website_base) + "json/news_list.php?key=last10";
        // Cancels a news request still pending from earlier, so only the newest response refills
        // the list.
        RequestQueueManager.getInstance(getContext().getApplicationContext())
                .cancelAll("GET_NEWS_FR");
        requestNews(URL);
    }

    /**
     * Built like the slider request but with an error listener, so a failure hides progress and
     * updates the no-data card; the GET_NEWS_FR tag matches the cancels in fetchNews and
     * onDestroy.
     */
    private void requestNews(String URL) {
        try {
            final JSONObject j = new JSONObject();
            j.put("na", "API_KEY_PLACEHOLDER");
            j.put("app_version", 9);
            Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST
                    , URL, j,
                    this::onNewsResponse
                    , this::onNewsError);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1));
            jsonObjReq.setTag("GET_NEWS_FR");
            jsonObjReq.setShouldCache(false);
            RequestQueueManager.getInstance(requireActivity().getApplicationContext())
                    .addToRequestQueue(jsonObjReq);
        } catch (final Exception ignore) {
        }
    }

    /**
     * Rebuilds the list from the array that onNewsResponse stored, skipping bad items the same
     * way.
     */
    private void loadCachedNews() {
        try {
            String savedNews = prefs.getString("REF_LAST_NEWS", "");
            // An empty stored value means nothing is cached yet, and the list is left unchanged.
            if (savedNews.length() > 0) {
                JSONArray result = new JSONArray(savedNews);
                newsItems.clear();
                for (int i = 0; i < result.length(); i++) try {
                    JSONObject item = result.getJSONObject(i);
                    String n_id, title, n_time, intro, content, simg, bimg;
                    n_id = item.getString("N_ID");
                    title = item.getString("TITLE");
                    n_time = item.getString("N_TIME");
                    intro = item.getString("INTRO");
                    content = item.getString("CONTENT");
                    simg = item.getString("S_IMG");
                    bimg = item.getString("B_IMG");
                    NewsItem newsItem = new NewsItem(Long.parseLong(n_id),
                            title,
                            NewsItem.parseTime(n_time),
                            intro,
                            content,
                            simg,
                            bimg
                    );
                    newsItems.add(newsItem);
                } catch (Exception skipped) {
                }
                newsAdapter.setItems(newsItems);
                newsAdapter.notifyDataSetChanged();
                // Progress stays visible when nothing parsed, so the network response or error is
                // what hides it.
                if (newsItems.size() > 0) {
                    loadingBar.hide();
                }
            }
        } catch (final Exception ignore) {
        }
    }

    private void setupNewsList(View view) {
        RecyclerView listView = view.findViewById(R.id.RV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal with reverse layout, so items fill the row from its end edge rather than its
        // start edge.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setReverseLayout(true);
        listView.setLayoutManager(layoutManager);
        // The adapter gets the same newsItems list that the fetch paths refill.
        newsAdapter = new NewsAdapter(Glide.with(this),
                newsItems, (byte) 1, getActivity());
        listView.setAdapter(newsAdapter);
        boolean hasCache;
        // The cache decides whether stored items appear at once or progress is shown; either way
        // fetchNews then asks for fresh data.
        hasCache = prefs.getString("REF_LAST_NEWS", "").length() > 0;
        if (hasCache) {
            loadCachedNews();
        } else {
            loadingBar.show();
        }
        // Runs after the adapter is set, because both response paths call newsAdapter.
        fetchNews();
    }
    // endregion News List

    // region === Social Media ================================================
    private void openAppOrBrowser(String app, String uri, String uri2) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // A package name longer than two characters that is installed gets an explicit intent
            // to that app with uri; otherwise uri2 is opened with no package, so the system picks
            // a handler.
            if (app.length() > 2 && isAppInstalled(app)) {
                intent.setPackage(app);
                intent.setData(Uri.parse(uri));
            } else {
                intent.setData(Uri.parse(uri2));
            }
            // Failures to start, such as no activity handling the URI, are swallowed, so the tap
            // does nothing.
            requireActivity().startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    private boolean isAppInstalled(String packageName) {
        try {
            // Presence is judged by getPackageInfo succeeding; NameNotFoundException means the
            // package is not found.
            requireContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openFacebook(String page_id) {
        String www = "https://www.facebook.com/" + page_id;
        String pag = "fb://page/" + page_id;
        try {
            // If the app is not installed, this throws, and the catch opens the web page instead.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent;
            // Version codes at or above this threshold get the facewebmodal URI wrapping the web
            // address; lower ones get the page URI with the raw id.
            if (info.versionCode >= 3002850) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + www);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pag));
            }
            startActivity(intent);
        } catch (Exception e) {
            // Also reached when starting the app intent throws.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(www)));
        }
    }
    // endregion Social Media

    // region === Modal ================================================
    private void showModal() {
        // DialogFragment.show commits this transaction itself, which is why the lint warning is
        // suppressed.
        @SuppressLint("CommitTransaction") FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        // An earlier dialog under the same tag is removed in this transaction, so only one modal
        // is shown.
        Fragment prev = getParentFragmentManager().findFragmentByTag("modal");
        if (prev != null) {
            ft.remove(prev);
        }
        // The back stack entry lets Back dismiss the dialog by popping this transaction.
        ft.addToBackStack(null);

        DialogFragment newFragment = ModalFragment.newInstance(modalType, modalIcon, modalTitle, modalDescription);
        newFragment.show(ft, "modal");
    }
    // endregion Modal

    @Override
    public void onDestroy() {
        // Both tags are cancelled so responses still pending are not delivered to this fragment.
        super.onDestroy();
        RequestQueueManager.getInstance(requireActivity().getApplicationContext())
                .cancelAll("GET_NEWS_FR");
        RequestQueueManager.getInstance(requireActivity().getApplicationContext())
                .cancelAll("GET_MAIN_SLIDER");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider stops with its view; the next onCreateView starts it again.
        sliderHandler.removeCallbacks(sliderRunnable);
    }

    private void advanceSlider() {
        // Moves one page forward with animation; on reaching a wrapped copy,
        // onPageScrollStateChanged jumps back to the real page, so the slider cycles without end.
        sliderPager.setCurrentItem(sliderPager.getCurrentItem() + 1, true);
        // Reposting the same Runnable every 5000 ms keeps the loop going until onDestroyView
        // removes it.
        sliderHandler.postDelayed(sliderRunnable, 5000);
    }

    // region === OnClick ================================================
    @Override
    public void onClick(View v) {
        Intent intent;
        // Branches that launch their own screen, dialog or app return early; the content tiles
        // fall through to the shared startActivity at the end.
        int id = v.getId();
        if (id == R.id.V_1) {
            intent = new Intent(getContext(), AC_CONTENT.class);
            // The title comes from the tile's child view tagged "txt", and content_code tells
            // AC_CONTENT which stored key the text belongs to.
            intent.putExtra("ac_title", ((TextView) v.findViewWithTag("txt")).getText().toString());
            intent.putExtra("content_code", "content_1");
            // The stored text for the key is used unless it is empty or the literal "default", in
            // which case the bundled string resource is used; V_2, V_3 and V_6 follow the same
            // rule.
            String content = prefs.getString("content_1", "");
            if (content.length() == 0 || content.equals("default"))
                content = getString(R.string.Content_1);
            intent.putExtra("content", content);
        } else if (id == R.id.V_2) {
            intent = new Intent(getContext(), AC_CONTENT.class);
            intent.putExtra("ac_title", ((TextView) v.findViewWithTag("txt")).getText().toString());
            intent.putExtra("content_code", "school_in_lines");
            String content = prefs.getString("school_in_lines", "");
            if (content.length() == 0 || content.equals("default"))
                content = getString(R.string.School_in_lines);
            intent.putExtra("content", content);
        } else if (id == R.id.V_3) {
            intent = new Intent(getContext(), AC_CONTENT.class);
            intent.putExtra("ac_title", ((TextView) v.findViewWithTag("txt")).getText().toString());
            intent.putExtra("content_code", "r_r");
            String content = prefs.getString("r_r", "");
            if (content.length() == 0 || content.equals("default"))
                content = getString(R.string.r_r);
            intent.putExtra("content", content);
        } else if (id == R.id.V_4) {
            intent = new Intent(getContext(), AC_SCHOOL_PROGRAMS.class);
            startActivity(intent);
            return;
        } else if (id == R.id.V_BRANS_ADDRESS) {
            // Without the branches flag it opens the detail screen for branch id 1; with it, the
            // branch list.
            if (!getResources().getBoolean(R.bool.is_HAS_BRANS)) {
                intent = new Intent(getContext(), AC_BRAN_DETAIL.class);
                intent.putExtra("id", 1);
            } else
                intent = new Intent(getContext(), AC_BRAN_MAIN.class);
            startActivity(intent);
            return;
        } else if (id == R.id.V_6) {
            intent = new Intent(getContext(), AC_CONTENT.class);
            intent.putExtra("ac_title", ((TextView) v.findViewWithTag("txt")).getText().toString());
            intent.putExtra("content_code", "features");
            String content = prefs.getString("features", "");
            if (content.length() == 0 || content.equals("default"))
                content = getString(R.string.Features);
            intent.putExtra("content", content);
        } else if (id == R.id.V_7) {
            // The modal fields are set first because showModal reads them rather than taking
            // arguments.
            modalType = "content";
            modalIcon = R.drawable.ico_smart;
            modalTitle = ((TextView) v.findViewWithTag("txt")).getText().toString();
            modalDescription = getString(R.string.Resalatona);
            showModal();
            return;
        } else if (id == R.id.V_ALL_NEWS) {
            intent = new Intent(getContext(), AC_NEWS_LIST.class);
            startActivity(intent);
            return;
        } else if (id == R.id.SO_WHATSAPP) {
            // The link comes from Remote Config; only links longer than five characters are
            // opened, and the same link serves both the app and the browser.
            String whatsAppLink = FirebaseRemoteConfig.getInstance().getString("RC_whatsApp_link");
            if (whatsAppLink.length() > 5)
                openAppOrBrowser("com.whatsapp", whatsAppLink, whatsAppLink);
            return;
        } else if (id == R.id.SO_YOUTUBE) {
            // The app URI is used when the app is installed; otherwise the browser URI is opened.
            openAppOrBrowser("com.google.android.youtube", getString(R.string.url_youtube_app), getString(R.string.url_youtube_brawser));
            return;
        } else if (id == R.id.SO_FACEBOOK) {
            // The page id from Remote Config is passed to openFacebook without any check.
            String remoteValue = FirebaseRemoteConfig.getInstance().getString("RC_facebook_page_id");
            openFacebook(remoteValue);
            return;
        } else if (id == R.id.SO_WEB) {
            // The empty package name skips the installed-app check, so the web URL opens in
            // whatever app handles it.
            openAppOrBrowser("", getString(R.string.url_web_app), getString(R.string.url_web_brawser));
            return;
        } else
            return;
        startActivity(intent);
    }
// endregion OnClick
}
