/*
 * Feeds a ViewPager with full-size, centre-cropped images loaded through Glide, from either URL
 * strings or drawable resource ids. The type string given at construction decides which of the two
 * lists sets the page count and supplies the images; the other list is ignored. Each page is a
 * bare ImageView, added to the pager's container when instantiated and removed when destroyed.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Slider pages, one ImageView each. type "str" shows the URLs, "int" the drawable ids.
 */
public class ImageSliderAdapter extends PagerAdapter {
    private final Context context;
    private final String type;
    private List<String> imageUrls = new ArrayList<>();
    private List<Integer> imageResources = new ArrayList<>();

    public ImageSliderAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /**
     * These setters replace a list without calling notifyDataSetChanged, so the pager sees the new
     * size only once it is told.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setImageResources(List<Integer> imageResources) {
        this.imageResources = imageResources;
    }

    /**
     * Any type other than exactly "str", null included, falls back to drawable ids.
     */
    private boolean isUrlType() {
        return "str".equals(type);
    }

    @Override
    public int getCount() {
        return isUrlType() ? imageUrls.size() : imageResources.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the ImageView itself, as instantiateItem returns it.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isUrlType()) {
            Glide.with(context).load(imageUrls.get(position)).centerCrop().into(imageView);
        } else {
            Glide.with(context).load(imageResources.get(position)).centerCrop().into(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
