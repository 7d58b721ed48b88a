/*
 * Shows news items in one of two layouts, chosen once for the whole adapter by the type byte, each
 * with a thumbnail loaded through the given Glide RequestManager. Each bind sets a click handler
 * that captures that item's id and starts the detail screen. The context passed in is used only to
 * launch that screen.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.norrovik.almaali.R;
import com.norrovik.school.ACTIVITIES.AC_NEWS_DETAIL;

import java.util.List;

import models.NewsItem;

/**
 * News rows. type 1 is the home card (row_news_card), type 2 the list row (row_news).
 * A tap opens AC_NEWS_DETAIL with the item id in "n_id".
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private final RequestManager glide;
    private List<NewsItem> items;
    /**
     * A value of 1 selects the card layout; every other value gives the list row.
     */
    private final byte type;
    private final Context context;

    public NewsAdapter(RequestManager glide, List<NewsItem> items, byte type, Context context) {
        this.glide = glide;
        this.items = items;
        this.type = type;
        this.context = context;
    }

    /**
     * Replaces the list without notifying, so the caller must refresh the view.
     */
    public void setItems(List<NewsItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = type == 1 ? R.layout.row_news_card : R.layout.row_news;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final NewsItem item = items.get(position);
        holder.title.setText(item.title);
        holder.intro.setText(item.intro);
        // With no thumbnail, the view's Glide request is cleared so a recycled row stops showing
        // the previous item's image.
        if (item.smallImg != null && item.smallImg.length() > 0) {
            glide.load(item.smallImg).centerCrop().into(holder.img);
        } else {
            glide.clear(holder.img);
        }
        // The listener is replaced on every bind, so a recycled row always opens the item it now
        // shows.
        holder.itemView.setOnClickListener(v -> openDetail(item.id));
    }

    private void openDetail(long id) {
        Intent intent = new Intent(context, AC_NEWS_DETAIL.class);
        intent.putExtra("n_id", id);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, intro;
        final ImageView img;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.TXT_TITLE);
            intro = v.findViewById(R.id.TXT_INTRO);
            img = v.findViewById(R.id.IMG);
        }
    }
}
