package com.norrovik.almaali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.norrovik.school.ACTIVITIES.AC_MAIN;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsThreeTabsOnHome() {
        AC_MAIN main = Robolectric.buildActivity(AC_MAIN.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager1);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> prefs.getString("REF_LAST_NEWS", "").length() > 0);
        settle();
        System.out.println(texts(main.getWindow().getDecorView()));
        assertTrue(texts(main.getWindow().getDecorView()).contains("الرئيسية"));
    }
}
