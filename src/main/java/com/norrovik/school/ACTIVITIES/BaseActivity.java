/*
 * Sets up every screen in a fixed order. Preferences, remote config and the icon colour are
 * loaded, then the subclass layout is inflated, and its toolbar becomes the action bar with the
 * subclass's title and up button. The up button finishes the screen. Subclasses also get a
 * reusable blocking progress dialog and a way to open the message screen.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.almaali.R;

/**
 * Base of every screen but AC_OK. Fields a subclass sets before super.onCreate (toolbarTitle,
 * showBackButton) are read here; prefs and remoteConfig are ready right after it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Colours shared by the screens; iconColor tints the action-mode menu icons.
     */
    public static class Colors {
        public int iconColor;
    }

    protected SharedPreferences prefs;
    protected FirebaseRemoteConfig remoteConfig;
    protected final Colors colors = new Colors();
    protected String toolbarTitle = "";
    protected boolean showBackButton = true;
    protected ProgressDialog progressDialog;
    /**
     * Neither menu is assigned in this class; subclasses fill them.
     */
    protected Menu optionsMenu;
    protected Menu navMenu;

    /**
     * The returned layout must contain a Toolbar with id toolbar, because onCreate makes it the
     * action bar.
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        colors.iconColor = getResources().getColor(R.color.iconColor);
        setContentView(getLayoutId());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just run.
        // toolbarTitle defaults to empty when a subclass sets nothing.
        getSupportActionBar().setTitle(toolbarTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow, and finishing returns to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Built once and reused; each call only swaps the message.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key does not dismiss it; the caller has to dismiss it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Opens AC_OK with the message.
     */
    public void showMessage(Context context, String message) {
        // Starts from the given context rather than from this activity.
        Intent intent = new Intent(context, AC_OK.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }
}
