/*
 * Holds the main tabs as three parallel lists of fragment, title and icon. addFragment fills them
 * in order, so index i describes tab i. The pager calls getItem only when it first creates a page,
 * and getTabView builds the custom tab view from the same index.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norrovik.almaali.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main tabs. replaceFragment only changes what getItem returns for a position; the page already on
 * screen stays, and AC_MAIN shows the new fragment in that page's par_sys_tab_container.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        // Only the visible page reaches RESUMED; its neighbours stay STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title, int iconRes) {
        fragments.add(fragment);
        titles.add(title);
        icons.add(iconRes);
    }

    public void replaceFragment(Fragment fragment, int position) {
        // The position must already exist, because set does not grow the list.
        fragments.set(position, fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabView(int position, Context context) {
        // Inflated with no parent, so the layout parameters on the tab_view root are dropped and
        // the caller sizes the view.
        View v = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
        TextView label = v.findViewById(R.id.tab_label);
        label.setText(titles.get(position));
        ImageView icon = v.findViewById(R.id.tab_icon);
        icon.setImageResource(icons.get(position));
        // The badge counter starts hidden on every tab.
        v.findViewById(R.id.badge_counter).setVisibility(View.GONE);
        return v;
    }
}
