/*
 * Each subclass passes its title to the protected constructor. onCreate copies that title into
 * toolbarTitle before BaseActivity builds the action bar.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.widget.TextView;

import com.norrovik.almaali.R;

/**
 * A titled screen that shows the "user_id" it is given, if any. The parent's report screens and
 * AC_SEND_NOTES are this screen under their own titles.
 */
public class PlainScreen extends BaseActivity {
    /**
     * Fixed per subclass, so every launch of that screen shows the same title.
     */
    private final String screenTitle;

    protected PlainScreen(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_plain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        toolbarTitle = screenTitle;
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("user_id");
        // With no user_id extra, the info text keeps whatever the layout sets.
        if (userId != null)
            ((TextView) findViewById(R.id.TXT_INFO)).setText("رقم المستخدم: " + userId);
    }
}
